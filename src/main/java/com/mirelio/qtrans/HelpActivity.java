/*
 * Hosts the help screen: onCreate hides the bars, turns off the StartApp splash and adds a
 * HelpFragment into my_layout as the first back stack entry. When respond is called with a topic
 * string, the list is replaced by a HelpView showing that string, pushed as a further entry. Back
 * and the home button pop one entry at a time until only the list is left, then close the
 * activity.
 */
package com.mirelio.qtrans;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mirelio.qtrans.fragments.HelpFragment;
import com.mirelio.qtrans.fragments.HelpView;
import com.startapp.sdk.adsbase.StartAppAd;

public class HelpActivity extends AppCompatActivity implements Communicatr {

    /**
     * Set in onCreate and used by onBackPressed and respond, so both rely on onCreate having run
     * first.
     */
    FragmentManager fm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hidestatusbar();
        setContentView(R.layout.activity_help);
        StartAppAd.disableSplash();

        HelpFragment helpFragment=new HelpFragment();
        fm=getSupportFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        ft.add(R.id.my_layout,helpFragment,"hlpfragment");
        // Putting the list on the back stack makes the entry count start at 1, the threshold that
        // onBackPressed tests.
        ft.addToBackStack("addhlpfragment");
        ft.commit();

    }

    public void hidestatusbar(){
        if (Build.VERSION.SDK_INT >= 19) {
            Window w = this.getWindow();
            // light status bar icons, layout drawn behind the system bars
            w.getDecorView().setSystemUiVisibility(8192);
            w.setFlags(512, 512);
        }
        getSupportActionBar().hide();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // The list itself is the first back stack entry, so back pops only what stands above it.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else{
            finish();
        }
    }

    @Override
    public void respond(String i) {
        HelpView helpView=new HelpView();
        helpView.setText(i,getApplicationContext());
        FragmentTransaction ft=fm.beginTransaction();
        ft.replace(R.id.my_layout,helpView,"helpview");
        ft.addToBackStack("replacefragment");
        ft.commit();

    }
}

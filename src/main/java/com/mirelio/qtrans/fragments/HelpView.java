/*
 * A single help page that shows whatever text was handed to it through setText before its view was
 * built. The text is stored in a field, and onCreateView copies it into the TextView. The
 * activity's inner drawer is locked closed while the page is shown.
 */
package com.mirelio.qtrans.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.mirelio.qtrans.R;

public class HelpView extends Fragment {


    DrawerLayout drawerLayout;
    /**
     * The literal string "null" is used as the marker for no text set yet, so passing that exact
     * string to setText shows the layout's default text.
     */
    String helpText;
    TextView hlp;

    public HelpView() {
        this.helpText = "null";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("tmp","onCreate called");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_help_view, container, false);

        Log.d("tmp","oncreateview called");

        hlp = view.findViewById(R.id.hlptv);

        // Text is applied only here, so setText must run before the view is created. A later
        // setText call changes the field but not the visible TextView until the view is rebuilt.
        if(!this.helpText.equals("null")){
            hlp.setText(this.helpText);
        }
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); // Enable Drawer navigation
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("tmp","onactivitycreated called");
        drawerLayout = getActivity().findViewById(R.id.drawer_layout_inner);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // Disable Drawer navigation
        }
    }

    /**
     * Only stores the text; the TextView is filled from this field in onCreateView.
     */
    public void setText(String text, Context ctx){
        Log.d("tmp","setText called");

        this.helpText = text;
    }
}

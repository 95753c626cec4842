/*
 * A back-navigable About screen that locks the activity's inner navigation drawer closed while it
 * is shown. Its layout's toolbar is installed as the activity's action bar. The toolbar's
 * navigation button acts as the back button. The drawer is looked up in onActivityCreated and
 * unlocked again in onDestroyView.
 */
package com.mirelio.qtrans.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.mirelio.qtrans.R;

public class About extends Fragment{

    /**
     * Found in the hosting activity, not in this fragment's layout, so it stays null if the
     * activity has no view with that id.
     */
    DrawerLayout drawerLayout;

    public About() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view =inflater.inflate(R.layout.fragment_about, container, false);

        //Initialize & setup toolbar
        Toolbar toolbar = view.findViewById(R.id.title_bar);

        // This replaces whatever action bar the activity had, so each fragment that does this must
        // install its own toolbar again.
        getActivity().setActionBar(toolbar);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);


        //Navigation Button OnClickListener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drawer lookup can fail when the host activity lacks the inner drawer, so both lock
        // changes are guarded.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); // Enable Drawer navigation
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawerLayout = getActivity().findViewById(R.id.drawer_layout_inner);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // Disable Drawer navigation
        }
    }
}

/*
 * A help topic list that shows a title and a description per row using HelpAdapter. A tapped title
 * is passed to the hosting activity through the Communicatr interface. Both string arrays are
 * loaded once in onCreate, before the view is built. The activity's inner drawer is locked closed
 * from onActivityCreated until onDestroyView.
 */
package com.mirelio.qtrans.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.mirelio.qtrans.Communicatr;
import com.mirelio.qtrans.HelpAdapter;
import com.mirelio.qtrans.R;

public class HelpFragment extends Fragment {

    /**
     * Parallel to description: index i of each array belongs to the same row, so the two resources
     * must list topics in the same order.
     */
    String[] maintitle;
    String[] description;
    ListView list;
    Communicatr comm;
    DrawerLayout drawerLayout;

    public HelpFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Loading String Array Resources
        maintitle = getResources().getStringArray(R.array.Title);
        // Loaded in onCreate so the arrays exist before onCreateView hands them to the adapter.
        description = getResources().getStringArray(R.array.descriptions);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_help, container, false);

        Toolbar toolbar = view.findViewById(R.id.title_bar);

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

        //Set up Custom ListView Adapter
        HelpAdapter adapter=new HelpAdapter(getActivity(), maintitle,description);
        // The adapter is built from the same arrays that the click handler indexes later, so pos
        // maps straight into maintitle.
        list=(ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // comm is only set in onActivityCreated, which runs before the user can tap a row.
                comm.respond(maintitle[pos]);
            }
        });
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement Communicatr.
        comm = (Communicatr) getActivity();
        drawerLayout = getActivity().findViewById(R.id.drawer_layout_inner);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // Disable Drawer navigation
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); // Enable Drawer navigation
        }
    }
}

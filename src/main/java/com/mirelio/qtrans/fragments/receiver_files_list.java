/*
 * A transfer progress list for one receiver, identified by ip, showing a row per file with its
 * name, status text and progress bar. The data lives in a static table keyed by ip, then by file
 * name, which the two-argument constructor fills. The layout, inflater and last created instance
 * are kept in static fields. Rows are tagged with the file name, so running received_files_list
 * again updates existing rows in place and adds rows only for new files.
 */
package com.mirelio.qtrans.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;

import com.mirelio.qtrans.R;
import com.mirelio.qtrans.utils.DataModel;

import java.util.ArrayList;
import java.util.Hashtable;

public class receiver_files_list extends Fragment {


    /**
     * The outer key is a receiver ip and the inner key is a file name, giving that file's
     * DataModel.
     */
    public static Hashtable<String, Hashtable<String,DataModel>> users_data;
    public static LinearLayout ll;
    public static String ip = "";

    /**
     * Set each time a view is created, so getInstance returns null until the first onCreateView
     * and afterwards the latest instance.
     */
    private static receiver_files_list instance;

    /**
     * Kept static with inflater_this so a refresh can reuse the current layout and inflater
     * outside onCreateView.
     */
    public static View view;
    public static LayoutInflater inflater_this;

    public receiver_files_list() {}


    public static receiver_files_list getInstance(){
        return instance;
    }

    /**
     * Writing static fields means creating a second instance changes the data and ip seen by every
     * instance.
     */
    public receiver_files_list(Hashtable<String, Hashtable<String, DataModel>> users_data, String ip) {
        receiver_files_list.users_data = users_data;
        receiver_files_list.ip = ip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        view=inflater.inflate(R.layout.fragment_receiver_files_list, container, false);
        instance = this;

        Toolbar toolbar = view.findViewById(R.id.title_bar);
        // Here ip serves as the title, so the screen names the receiver it shows.
        toolbar.setTitle(ip);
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

        // On a freshly inflated view no tagged rows exist yet, so every file gets a new row here.
        received_files_list(view, inflater);

        inflater_this = inflater;


        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void received_files_list(View view, LayoutInflater inflater){

        // The container is also stored statically, pointing at the latest created layout.
        ll = view.findViewById(R.id.item_layout2);

        // The entries of this receiver's table, one per file name
        ArrayList entries = new ArrayList<>();
        // users_data must hold an entry for ip; a missing key throws NullPointerException here,
        // outside the per-entry try.
        entries.addAll(users_data.get(ip).values());

        // Row order follows the Hashtable's iteration order for the first insertion, and later
        // calls never reorder rows.
        for(DataModel e : (ArrayList<DataModel>) entries){
            try {
                // The file name serves as the row key. Two entries with the same name would share
                // one row, but inner map keys are unique.
                View viewWithTag = view.findViewWithTag(e.getFilename());

                if (viewWithTag != null) {
                    ((TextView) viewWithTag.findViewById(R.id.testtv1)).setText(e.getFilename());
                    ((TextView) viewWithTag.findViewById(R.id.testtv2)).setText(e.getUpdatetext());
                    ((ProgressBar) viewWithTag.findViewById(R.id.progressbar)).setProgress(e.getProgress());
                } else {

                    // Inflated with no parent, so the layout's root parameters are not applied
                    // until addView attaches it.
                    View _itemView = inflater.inflate(R.layout.file_entry, null);
                    _itemView.setTag(e.getFilename());

                    ((TextView) _itemView.findViewById(R.id.testtv1)).setText(e.getFilename());
                    ((TextView) _itemView.findViewById(R.id.testtv2)).setText(e.getUpdatetext());
                    ((ProgressBar) _itemView.findViewById(R.id.progressbar)).setProgress(e.getProgress());

                    ll.addView(_itemView);
                }
            }catch (NullPointerException ex){

            }

        }
    }
}

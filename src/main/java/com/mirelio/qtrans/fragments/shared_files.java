/*
 * A list of files being shared, showing each file's name and size in megabytes. The paths come
 * from a static array that the one-argument constructor sets. A row is inflated per path each time
 * the view is created.
 */
package com.mirelio.qtrans.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;

import com.mirelio.qtrans.R;

import java.io.File;

public class shared_files extends Fragment {

    /**
     * Static, so the last constructor call decides what every instance lists; it must be non-null
     * before onCreateView runs.
     */
    public static String[] m_sharedFilePaths;
    public static LinearLayout ll_sh;

    Context context;



    public shared_files() {}

    /**
     * Storing the array statically lets it survive the fragment being recreated through the
     * no-argument constructor.
     */
    public shared_files(String[] m_sharedFilePaths) {

        shared_files.m_sharedFilePaths = m_sharedFilePaths;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        View view=inflater.inflate(R.layout.fragment_shared_files, container, false);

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

        sharedfiles(view,inflater);


        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    void sharedfiles(View view, LayoutInflater inflater){

        ll_sh=view.findViewById(R.id.item_layout_sh);

        // Rows are added in array order to a freshly inflated container, so repeated view creation
        // does not duplicate them.
        for(String path : m_sharedFilePaths) {

            View _itemView = inflater.inflate(R.layout.file_entry_sh, null);

            File file = new File(path);
            String name = file.getName();
            // The cast comes before the division, so it is float division. For example, 1572864
            // bytes gives 1572864 / 1048576 = 1.5, shown as "1.5 MB". A missing file reports
            // length 0, shown as "0.0 MB".
            String sizeText = (float) file.length() / (1024 * 1024) + " MB";

            ((TextView) _itemView.findViewById(R.id.testtv1_sh)).setText(name);
            ((TextView) _itemView.findViewById(R.id.tv_info1)).setText(sizeText);

            ll_sh.addView(_itemView);

        }
    }
}

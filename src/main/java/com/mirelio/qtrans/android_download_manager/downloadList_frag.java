/*
 * Shows file transfers kept by receiverService in a RecyclerView. The type given to the
 * constructor picks dmFiles (0) or dmFiles_sent (1) as the adapter's data. onCreateView builds the
 * list and registers mReceiver for the local uiIntent broadcast, which redraws the adapter;
 * onDestroy clears receiverService.isFragVisible and unregisters it. Separately,
 * received_files_list builds or refreshes rows by hand in a LinearLayout from dmFiles, matching
 * rows by view tag, and needs the static v and inflater_this to be set before it runs.
 */
package com.mirelio.qtrans.android_download_manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelio.qtrans.MyListAdapter;
import com.mirelio.qtrans.R;
import com.mirelio.qtrans.fragments.receiver_files_list;
import com.mirelio.qtrans.receiverService;
import com.mirelio.qtrans.utils.DataModel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Lists transfers. Most fields are static, so every instance shares them and the last one to
 * create its view owns recyclerView; each instance refreshes its own myListAdapter.
 */
public class downloadList_frag extends Fragment {
    private static receiver_files_list instance;
    static FragmentActivity activity;
    Context mcontext;
    /**
     * Action of the local broadcast that mReceiver listens for; a sender must use this exact
     * string for the list to redraw.
     */
    public static String uiIntent = "com.mirelio.qtrans_uiActive";
    public static RecyclerView recyclerView;
    public static boolean uiStatus = false;
    /**
     * Root view searched by received_files_list; nothing in this class assigns it, so it must be
     * set from outside before that method is called.
     */
    public static View v;
    /**
     * Static, yet written by an instance constructor, so the last such construction replaces it
     * for every instance.
     */
    public static Hashtable<String, DataModel> users_data;
    /**
     * Inflates the new rows in received_files_list; like v, it is not assigned within this class.
     */
    public static LayoutInflater inflater_this;
    /**
     * Reassigned on each received_files_list call to the item_layout2_dm container inside v.
     */
    public static LinearLayout ll;
    public static String dmIntent = "com.mirelio.qtrans_dmActive";
    public static boolean isTransferring = false;
    public static String fname = "";
    /**
     * Per instance, and null when type is neither 0 nor 1, which mReceiver checks before using it.
     */
    public MyListAdapter myListAdapter;
    int type = 0;

    /**
     * type 0 shows receiverService.dmFiles and type 1 shows dmFiles_sent. Any other value gets
     * no adapter. The type is kept in the arguments, which a recreated fragment gets back through
     * the empty constructor.
     */
    public downloadList_frag(int type) {
        super();
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    /**
     * Used when the system recreates the fragment; type stays 0 unless onCreate finds it in the
     * arguments.
     */
    public downloadList_frag() {
        super();
    }

    /**
     * Sets no arguments, so such a fragment keeps type 0 and shows dmFiles.
     */
    public downloadList_frag(Hashtable<String, DataModel> users_data) {
        super();
        // Writes the shared static field through this, so every instance sees the new table.
        this.users_data = users_data;
    }

    //Get update if the list item is changed:
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are not read: any matching broadcast triggers a full rebind, and
            // the null check covers a type with no adapter.
            if (myListAdapter != null)
                myListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments override the field, so a fragment made with type 1 and later recreated
        // through the empty constructor still shows dmFiles_sent.
        if (getArguments() != null) type = getArguments().getInt("type");
        Log.d("testm", "in fragment");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_download_list_frag, container, false);
        // Overwrites the shared static recyclerView, so any other instance's reference now points
        // to this view.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // With a type other than 0 or 1 neither line assigns an adapter, and setAdapter below
        // receives the current value, null on a first call.
        if(type == 0)  myListAdapter = new MyListAdapter(receiverService.dmFiles, getActivity().getApplicationContext());
        if(type == 1) myListAdapter = new MyListAdapter(receiverService.dmFiles_sent, getActivity().getApplicationContext());
        recyclerView.setAdapter(myListAdapter);

        //Get update if the list item is changed:
        IntentFilter  filter = new IntentFilter(uiIntent);
        // Registered on the application context's LocalBroadcastManager; onDestroy must unregister
        // this same mReceiver object, or it keeps receiving after the fragment is gone.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mReceiver, filter);
        return view;
    }



    /**
     * Syncs hand-built rows with dmFiles: each entry is looked up under v by the tag filename plus
     * transfer type. A row that is found gets its name, update text, progress and transfer text
     * rewritten. Otherwise a new row is inflated, filled, given an icon and a direction logo,
     * tagged and appended to ll.
     */
    public void received_files_list() {
        // This lookup sits outside the per-entry try, so a null v ends the whole call with a
        // NullPointerException.
        ll = v.findViewById(R.id.item_layout2_dm);

        Hashtable<String, DataModel> hashtable = receiverService.dmFiles;
        ArrayList<DataModel> arrayList = new ArrayList<DataModel>();
        // The values are copied into a list, so the loop walks a snapshot taken now rather than
        // the table's live view; Hashtable gives no set order, so new rows follow whatever order
        // it returns.
        arrayList.addAll(hashtable.values());

        for (DataModel obj : arrayList) {
            try {

                // An entry with filename "a.mp3" and transfer type "receiving" is looked up under
                // the tag "a.mp3receiving".
                View row = v.findViewWithTag(obj.getFilename() + obj.getTransferType());

                // An existing row only gets its texts and progress refreshed; its icon and logo
                // are set once, when it is created.
                if (row != null) {

                    TextView filename = (TextView) row.findViewById(R.id.testtv1_dm);
                    filename.setText(obj.getFilename());
                    TextView cur_uldata = (TextView) row.findViewById(R.id.testtv2_dm);
                    cur_uldata.setText(obj.getUpdatetext());
                    ProgressBar prg = (ProgressBar) row.findViewById(R.id.progressbar_dm);
                    prg.setProgress(obj.getProgress());
                    TextView img_text = (TextView) row.findViewById(R.id.img_text);
                    img_text.setText(obj.getTransferText());


                } else {
                    View newRow = inflater_this.inflate(R.layout.file_entry_dm, null);
                    // The same tag is set here, so the next call finds this row and updates it
                    // instead of adding a duplicate.
                    newRow.setTag(obj.getFilename() + obj.getTransferType());

                    TextView filename = (TextView) newRow.findViewById(R.id.testtv1_dm);
                    filename.setText(obj.getFilename());
                    TextView cur_uldata = (TextView) newRow.findViewById(R.id.testtv2_dm);
                    cur_uldata.setText(obj.getUpdatetext());
                    ProgressBar prg = (ProgressBar) newRow.findViewById(R.id.progressbar_dm);
                    prg.setProgress(obj.getProgress());
                    TextView img_text = (TextView) newRow.findViewById(R.id.img_text);
                    img_text.setText(obj.getTransferText());

                    ImageView img_icon = (ImageView) newRow.findViewById(R.id.img_icon);
                    // The icon comes from the last three characters, compared case-sensitively:
                    // "photo.jpeg" gives "peg" and "PIC.JPG" gives "JPG", both shown as unknown.
                    // A shorter name is taken whole.
                    String extension = obj.getFilename().substring(Math.max(0, obj.getFilename().length() - 3));

                    // Extensions fall into five icon groups, audio, photos, video, zip and docs,
                    // and any unlisted one falls to the unknown icon.
                    switch (extension) {
                        case "mp3":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.audio));
                            break;
                        case "wav":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.audio));
                            break;
                        case "aac":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.audio));
                            break;
                        case "amr":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.audio));
                            break;
                        case "jpg":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.photos));
                            ;
                            break;
                        case "png":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.photos));
                            ;
                            break;
                        case "gif":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.photos));
                            ;
                            break;
                        case "bmp":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.photos));
                            ;
                            break;
                        case "psd":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.photos));
                            ;
                            break;
                        case "mp4":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.video));
                            ;
                            break;
                        case "mkv":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.video));
                            ;
                            break;
                        case "flv":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.video));
                            ;
                            break;
                        case "avi":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.video));
                            ;
                            break;
                        case "wmv":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.video));
                            ;
                            break;
                        case "mpg":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.video));
                            ;
                            break;
                        case "3gp":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.video));
                            ;
                            break;
                        case "zip":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.zip));
                            ;
                            break;
                        case "arc":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.zip));
                            ;
                            break;
                        case "rar":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.zip));
                            ;
                            break;
                        case "tar":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.zip));
                            ;
                            break;
                        case "iso":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.zip));
                            ;
                            break;
                        case "doc":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.docs));
                            ;
                            break;
                        case "pdf":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.docs));
                            ;
                            break;
                        case "xls":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.docs));
                            ;
                            break;
                        case "ppt":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.docs));
                            ;
                            break;
                        case "txt":
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.docs));
                            ;
                            break;
                        default:
                            img_icon.setImageDrawable(getActivity().getDrawable(R.drawable.unknown));

                            break;
                    }


                    ImageView img_logo = (ImageView) newRow.findViewById(R.id.img_logo);
                    // Only the exact string "receiving" gets the receiving logo; any other value,
                    // including a different case, shows the sending one.
                    if (obj.getTransferType().equals("receiving")) {
                        img_logo.setBackground(getActivity().getDrawable(R.drawable.receiving));
                    } else {
                        img_logo.setBackground(getActivity().getDrawable(R.drawable.sending));
                    }


                    // Appended at the end of ll, so rows appear in the order the loop first meets
                    // each entry.
                    ll.addView(newRow);
                }


            } catch (NullPointerException e) {

            }

        }


    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // isFragVisible is a shared flag in receiverService, so destroying any instance of this
        // fragment sets it to false.
        receiverService.isFragVisible = false;
        //Unregister the list update receiver when the fragment is destroyed
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mReceiver);
    }
}

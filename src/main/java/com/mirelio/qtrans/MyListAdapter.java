package com.mirelio.qtrans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirelio.qtrans.utils.DataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Rows of downloadList_frag: one file_entry_dm per entry of the live table, read when a row is
 * bound, so notifyDataSetChanged shows the table's latest progress.
 */
public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {
    private final Hashtable<String, DataModel> files;
    private final Context context;

    public MyListAdapter(Hashtable<String, DataModel> files, Context context) {
        this.files = files;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.file_entry_dm, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        List<String> keys = new ArrayList<>(files.keySet());
        Collections.sort(keys);
        DataModel file = files.get(keys.get(position));
        holder.filename.setText(file.getFilename());
        holder.updateText.setText(file.getUpdatetext());
        holder.progress.setProgress(file.getProgress());
        holder.transferText.setText(file.getTransferText());
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView filename, updateText, transferText;
        final ProgressBar progress;

        ViewHolder(View itemView) {
            super(itemView);
            filename = itemView.findViewById(R.id.testtv1_dm);
            updateText = itemView.findViewById(R.id.testtv2_dm);
            progress = itemView.findViewById(R.id.progressbar_dm);
            transferText = itemView.findViewById(R.id.img_text);
        }
    }
}

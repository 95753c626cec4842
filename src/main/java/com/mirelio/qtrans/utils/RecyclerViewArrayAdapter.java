package com.mirelio.qtrans.utils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list; subclasses bind mObjects.get(position).
 */
public abstract class RecyclerViewArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mObjects;

    public RecyclerViewArrayAdapter(List<T> objects) {
        mObjects = objects;
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }
}

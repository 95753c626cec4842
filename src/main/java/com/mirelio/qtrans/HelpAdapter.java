/*
 * Builds the help list rows: each row inflates helplist and fills its ExpandableTextView with a
 * numbered title followed by its description.
 */
package com.mirelio.qtrans;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ms.square.android.expandabletextview.ExpandableTextView;

public class HelpAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] maintitle;
    private final String[] descriptions;
    /**
     * The row count follows maintitle, so descriptions needs at least as many entries or getView
     * hits a missing index.
     */
    public HelpAdapter(Activity context, String[] maintitle, String[] descriptions){
        super(context,R.layout.helplist,maintitle);
        this.context=context;
        this.maintitle=maintitle;
        this.descriptions=descriptions;
    }

    @Override
    public View getView(int position,View view, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.helplist, null,true);


        ExpandableTextView t = rowView.findViewById(R.id.expand_text_view);
        // For position 0, title "Setup" and description "Tap start", the text is "1. Setup", a
        // blank line, then "Tap start".
        t.setText((position+1)+". "+maintitle[position]+"\n\n"+descriptions[position]);

        return rowView;

    }
}

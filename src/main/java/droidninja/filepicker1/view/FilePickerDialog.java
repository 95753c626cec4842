package droidninja.filepicker1.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import droidninja.filepicker1.controller.DialogSelectionListener;

/**
 * A dialog listing the files of shared storage to tick; OK hands the ticked paths to the listener.
 */
public class FilePickerDialog {
    private final Context context;
    private DialogSelectionListener listener;

    public FilePickerDialog(Context context) {
        this.context = context;
    }

    public void setDialogSelectionListener(DialogSelectionListener listener) {
        this.listener = listener;
    }

    public void show() {
        File[] found = Environment.getExternalStorageDirectory().listFiles(File::isFile);
        final File[] files = found == null ? new File[0] : found;
        final boolean[] ticked = new boolean[files.length];
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        new AlertDialog.Builder(context)
                .setMultiChoiceItems(names, ticked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        ticked[which] = isChecked;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> paths = new ArrayList<>();
                        for (int i = 0; i < files.length; i++) {
                            if (ticked[i]) {
                                paths.add(files[i].getAbsolutePath());
                            }
                        }
                        listener.onSelectedFilePaths(paths.toArray(new String[0]));
                    }
                })
                .show();
    }
}

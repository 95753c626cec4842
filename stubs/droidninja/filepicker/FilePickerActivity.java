/*
 * Stand-in for the FilePicker library's picker screen (see FilePickerBuilder): the files of shared storage
 * sorted by name, the preselected ones ticked; Done returns the ticked ones.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FilePickerActivity extends Activity {
    final List<File> files = new ArrayList<>();
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(PickerManager.INSTANCE.title);
        // Lists every file of any type under shared storage, unlike the FilePicker library, whose
        // document picker shows only files of its registered document types.
        collect(Environment.getExternalStorageDirectory());
        files.sort(Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < files.size(); i++) {
            list.setItemChecked(i, PickerManager.INSTANCE.selectedFiles.contains(Uri.fromFile(files.get(i))));
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> ticked = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    if (list.isItemChecked(i)) {
                        ticked.add(Uri.fromFile(files.get(i)));
                    }
                }
                PickerManager.INSTANCE.selectedFiles.clear();
                PickerManager.INSTANCE.selectedFiles.addAll(ticked);
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", ticked));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    private void collect(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child);
            } else {
                files.add(child);
            }
        }
    }
}

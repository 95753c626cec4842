/*
 * Stand-in for the FilePicker library's selection holder (see FilePickerBuilder): the files ticked last.
 */
package droidninja.filepicker;

import android.net.Uri;

import java.util.ArrayList;

public class PickerManager {
    public static final PickerManager INSTANCE = new PickerManager();

    final ArrayList<Uri> selectedFiles = new ArrayList<>();
    String title = "";

    public ArrayList<Uri> getSelectedFiles() {
        return selectedFiles;
    }
}

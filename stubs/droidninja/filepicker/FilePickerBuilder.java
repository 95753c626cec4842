/*
 * Stand-in for the FilePicker library (droidninja.filepicker), which no registry here serves: a small
 * working replacement. pickFile opens FilePickerActivity, which lists the files of shared storage by name
 * and returns the ticked ones as file Uris under "SELECTED_DOCS". Camera, photo and orientation settings
 * are taken and not used: the replacement only picks documents.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import droidninja.filepicker.models.sort.SortingTypes;

public class FilePickerBuilder {
    public static final int REQUEST_CODE_DOC = 7002;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder reset() {
        PickerManager.INSTANCE.selectedFiles.clear();
        PickerManager.INSTANCE.title = "";
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enabled) {
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> files) {
        PickerManager.INSTANCE.selectedFiles.clear();
        PickerManager.INSTANCE.selectedFiles.addAll(files);
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        PickerManager.INSTANCE.title = title;
        return this;
    }

    public FilePickerBuilder enableDocSupport(boolean enabled) {
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean enabled) {
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        return this;
    }

    public FilePickerBuilder withOrientation(int orientation) {
        return this;
    }

    public void pickFile(Activity context) {
        context.startActivityForResult(new Intent(context, FilePickerActivity.class), REQUEST_CODE_DOC);
    }
}

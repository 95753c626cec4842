package droidninja.filepicker1.controller;

public interface DialogSelectionListener {
    void onSelectedFilePaths(String[] files);
}

package droidninja.filepicker1.model;

/**
 * Settings of a FilePickerDialog; none are read yet.
 */
public class DialogProperties {
}

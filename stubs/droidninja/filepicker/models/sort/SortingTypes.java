/*
 * Stand-in for the FilePicker library's sort orders (see FilePickerBuilder).
 */
package droidninja.filepicker.models.sort;

public enum SortingTypes {
    name
}

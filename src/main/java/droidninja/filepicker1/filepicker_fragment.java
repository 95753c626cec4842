package droidninja.filepicker1;

import androidx.fragment.app.Fragment;

/**
 * Holds the paths picked through this module; nothing shows the fragment itself yet.
 */
public class filepicker_fragment extends Fragment {
    static String[] selectedPaths = new String[0];

    public static String[] getSelectedPaths() {
        return selectedPaths;
    }
}

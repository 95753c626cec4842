package com.mirelio.qtrans.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.mirelio.qtrans.sender.QTransService;

import java.util.Locale;

public class Utils {

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Matches QTransService by class name among the running services, which from Android 8.0 are
     * only the caller's own.
     */
    public static boolean isShareServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (QTransService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: 1500000 bytes gives "1.5 MB" with si, "1.4 MiB" without.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * The number of humanReadableByteCount's text: 1500000 bytes gives 1.5.
     */
    public static float humanReadableByteCount2(long bytes, boolean si) {
        String text = humanReadableByteCount(bytes, si);
        return Float.parseFloat(text.substring(0, text.indexOf(' ')));
    }

    /**
     * Example: 3723000 gives "1 hour, 2 minutes, 3 seconds"; under a second gives "0 seconds".
     */
    public static String millisToLongDHMS(long duration) {
        long[] units = {86400000L, 3600000L, 60000L, 1000L};
        String[] names = {"day", "hour", "minute", "second"};
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < units.length; i++) {
            long count = duration / units[i];
            duration -= count * units[i];
            if (count > 0) {
                res.append(res.length() > 0 ? ", " : "").append(count).append(' ').append(names[i]).append(count > 1 ? "s" : "");
            }
        }
        return res.length() == 0 ? "0 seconds" : res.toString();
    }
}

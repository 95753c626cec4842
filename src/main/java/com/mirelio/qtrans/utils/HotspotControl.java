package com.mirelio.qtrans.utils;

import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mirelio.qtrans.sender.QTransService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Turns the hotspot that receivers join on and off. From Oreo on it is a local-only hotspot whose
 * reservation is kept while it runs; older releases go through WifiManager's hidden setWifiApEnabled.
 * Once the hotspot is on, QTransService.qrdata holds "ssid^password^ip^bssid" and a 1001
 * acknowledgement is sent.
 */
public class HotspotControl {
    private static final String TAG = "HotspotControl";
    private static HotspotControl instance;
    private final WifiManager wifiManager;
    private WifiManager.LocalOnlyHotspotReservation reservation;

    private HotspotControl(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized HotspotControl getInstance(Context context) {
        if (instance == null) {
            instance = new HotspotControl(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        if (Utils.isOreoOrAbove()) {
            return reservation != null;
        }
        return Boolean.TRUE.equals(invokeHidden("isWifiApEnabled", new Class<?>[0]));
    }

    public void disable() {
        if (reservation != null) {
            reservation.close();
            reservation = null;
        } else if (!Utils.isOreoOrAbove()) {
            invokeHidden("setWifiApEnabled", new Class<?>[]{WifiConfiguration.class, boolean.class}, null, false);
        }
    }

    public void turnOnOreoHotspot(int port) {
        wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation started) {
                reservation = started;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SoftApConfiguration config = started.getSoftApConfiguration();
                    hotspotOn(config.getSsid(), config.getPassphrase(), String.valueOf(config.getBssid()));
                } else {
                    WifiConfiguration config = started.getWifiConfiguration();
                    hotspotOn(config.SSID, config.preSharedKey, config.BSSID);
                }
            }

            @Override
            public void onStopped() {
                reservation = null;
            }

            @Override
            public void onFailed(int reason) {
                Log.e(TAG, "local only hotspot failed: " + reason);
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * An open network named ssid.
     */
    public void turnOnPreOreoHotspot(String ssid, int port) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiManager.setWifiEnabled(false);
        if (Boolean.TRUE.equals(invokeHidden("setWifiApEnabled", new Class<?>[]{WifiConfiguration.class, boolean.class}, config, true))) {
            hotspotOn(ssid, "", "");
        }
    }

    private void hotspotOn(String ssid, String password, String bssid) {
        QTransService.qrdata = ssid + "^" + password + "^" + localAddress() + "^" + bssid;
        QTransService service = QTransService.getInstance();
        if (service != null) {
            service.sendAcknowledgementBroadcast(1001);
        }
    }

    /**
     * This device's first IPv4 address that is not loopback: the one receivers reach it at.
     */
    private static String localAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "no network address: " + e);
        }
        return "";
    }

    private Object invokeHidden(String name, Class<?>[] types, Object... args) {
        try {
            return WifiManager.class.getMethod(name, types).invoke(wifiManager, args);
        } catch (Exception e) {
            Log.e(TAG, name + " failed: " + e);
            return null;
        }
    }
}

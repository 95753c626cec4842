package com.valdania.wificonnector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.valdania.wificonnector.interfaces.ConnectionResultListener;

/**
 * Joins a Wi-Fi network through WifiManager (below Android 10) and reports the supplicant's states
 * until the connection completes or authentication fails. The ssid is given already quoted.
 */
public class WifiConnector {
    private final Context context;
    private final WifiManager wifiManager;
    private final String ssid, bssid, security, password;

    public WifiConnector(Context context, String ssid, String bssid, String security, String password) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.ssid = ssid;
        this.bssid = bssid;
        this.security = security;
        this.password = password;
    }

    public void enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void connectToWifi(final ConnectionResultListener listener) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        if (bssid != null && !bssid.isEmpty()) {
            config.BSSID = bssid;
        }
        if (security == null || security.isEmpty() || password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                listener.onStateChange(state);
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    context.unregisterReceiver(this);
                    listener.errorConnect(WifiManager.ERROR_AUTHENTICATING);
                } else if (state == SupplicantState.COMPLETED && ssid.equals(wifiManager.getConnectionInfo().getSSID())) {
                    context.unregisterReceiver(this);
                    listener.successfulConnect(ssid);
                }
            }
        }, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        int networkId = wifiManager.addNetwork(config);
        wifiManager.disconnect();
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }
}

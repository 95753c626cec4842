package com.valdania.wificonnector.interfaces;

import android.net.wifi.SupplicantState;

public interface ConnectionResultListener {
    void successfulConnect(String ssid);

    void errorConnect(int code);

    void onStateChange(SupplicantState supplicantState);
}

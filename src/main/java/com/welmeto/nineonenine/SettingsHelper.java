/*
 * Turns mobile data on or off by reflection, reaching into the ConnectivityManager's internal
 * service object and calling its setMobileDataEnabled method.
 */
package com.welmeto.nineonenine;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * This is a helper class to handle various System Settings of smart phones.
 *
 */
public class SettingsHelper {
    /**
     * This method enables or disables Mobile Data programmatically
     *
     * @param context
     * @param enabled
     */
    public void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            ConnectivityManager conman = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Class conmanClass = Class.forName(conman.getClass().getName());
            // getDeclaredField only sees fields declared on that exact class, not inherited ones,
            // so the lookup needs the runtime class itself to declare mService.
            Field iConnectivityManagerField = conmanClass
                    .getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(conman);
            Class iConnectivityManagerClass = Class
                    .forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            // setAccessible lets the call skip Java access checks on the non-public method.
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

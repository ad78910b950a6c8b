package com.jalvavio.dera.utils;

import android.content.Context;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utils {

    private static final String TAG = Utils.class.getName();

    /**
     * The database key of an account: its email without dots and '@', or null for no email.
     */
    public static String getKey(String email) {
        if (email == null) {
            return null;
        }
        return email.replaceAll("\\.", "").replaceAll("@", "");
    }

    /**
     * Great-circle distance between two coordinates, in kilometres.
     */
    public static float distanceinKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /**
     * Turns a "hh:mm aa" time such as "09:30 PM" into "HH:mm" ("21:30"); null when it can't be read.
     */
    public static String convertTimeFormat(String time) {
        if (time == null) {
            return null;
        }
        try {
            Date date = new SimpleDateFormat("hh:mm aa", Locale.US).parse(time.trim());
            return new SimpleDateFormat("HH:mm", Locale.US).format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True when now lies between the "HH:mm" open and close times; a close time before the open
     * time runs past midnight.
     */
    public static boolean checkTime(String openTime, String closeTime) {
        if (openTime == null || closeTime == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        String current = String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        if (openTime.compareTo(closeTime) <= 0) {
            return current.compareTo(openTime) >= 0 && current.compareTo(closeTime) < 0;
        }
        return current.compareTo(openTime) >= 0 || current.compareTo(closeTime) < 0;
    }

    /**
     * The device's Android id, or an id made once and kept in the preferences where it has none.
     */
    public String getDeviceUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = PreferenceStorage.getStringPref(context, "device_id");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                PreferenceStorage.saveStringPref(context, "device_id", id);
            }
        }
        return id;
    }
}

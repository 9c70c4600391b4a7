/*
 * Joins the manufacturer, model, build fingerprint and device id with '|', hashes the UTF-8 bytes
 * with SHA-256 and returns the digest as lowercase hex.
 */
package com.lanravo.util;

import android.content.Context;
import android.os.Build;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A digest of the device's build values and id.
 */
public class Fingerprint {

    public static String fingerprint(Context context) {
        String values = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT + "|" + new DeviceUtils(context).getDeviceId();
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(values.getBytes(Charset.forName("UTF-8")))) {
                // %02x pads each byte to two digits and prints negative bytes as 80 to ff, so the
                // result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run; the
            // checked exception is wrapped as unchecked.
            throw new IllegalStateException(e);
        }
    }
}

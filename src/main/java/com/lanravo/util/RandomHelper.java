/*
 * Returns fresh random UUID strings; the password form drops the hyphens and keeps 32 hex
 * characters.
 */
package com.lanravo.util;

import java.util.UUID;

public class RandomHelper {

    public static String generateRandomDeviceUUID() {
        return UUID.randomUUID().toString();
    }

    public static String generateRandomPassword() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

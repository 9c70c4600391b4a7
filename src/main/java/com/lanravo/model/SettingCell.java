/*
 * A key and its value, both strings, read through getters.
 */
package com.lanravo.model;

public class SettingCell {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

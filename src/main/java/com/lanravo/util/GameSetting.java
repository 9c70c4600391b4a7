package com.lanravo.util;

/**
 * Game settings that the server sends, with the value used while the server sent none.
 */
public enum GameSetting {
    HEARTBEAT_STATUS("HEARTBEAT_STATUS", "ON"),
    HEARTBEAT_SECONDS("HEARTBEAT_SECONDS", "30");

    private final String key;
    private final String defaultValue;

    GameSetting(String aKey, String aDefaultValue) {
        key = aKey;
        defaultValue = aDefaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}

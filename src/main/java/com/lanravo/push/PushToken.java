/*
 * A push token plus an id, which the constructor leaves unset.
 */
package com.lanravo.push;

public class PushToken {
    public String id;
    public String token;

    public PushToken(String aToken) {
        token = aToken;
    }
}

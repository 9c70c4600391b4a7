/*
 * A push's title and message, kept as public fields.
 */
package com.lanravo.push;

public class PushMessage {
    public String title;
    public String message;
}

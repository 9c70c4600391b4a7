/*
 * Carries an id and a score, both kept as strings.
 */
package com.lanravo.model;

public class Heartbeat {
    private String id;
    private String score;
}

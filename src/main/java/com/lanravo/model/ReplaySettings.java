/*
 * Holds one flag for whether replays are enabled, with no accessors.
 */
package com.lanravo.model;

public class ReplaySettings {
    private boolean enabled;
}

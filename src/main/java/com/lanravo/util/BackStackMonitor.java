package com.lanravo.util;

/**
 * A fragment that handles back itself: true when it consumed the press.
 */
public interface BackStackMonitor {
    boolean onBackPressed();
}

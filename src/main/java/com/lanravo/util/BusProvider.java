package com.lanravo.util;

import com.squareup.otto.Bus;

/**
 * The SDK's one event bus.
 */
public class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}

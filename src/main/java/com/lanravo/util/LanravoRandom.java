package com.lanravo.util;

import java.util.Random;

/**
 * A random sequence seeded from a match, so both players of one match draw the same numbers.
 */
public class LanravoRandom extends Random {

    LanravoRandom(long seed) {
        super(seed);
    }
}

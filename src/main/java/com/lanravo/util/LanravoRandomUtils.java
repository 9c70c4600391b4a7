/*
 * Keeps one seeded random for the current match id. getInstance returns the cached holder while
 * the id stays the same and replaces it when another id arrives. The seed is the high 64 bits of
 * the name-based UUID of the id's UTF-8 bytes, so equal ids always start equal sequences.
 */
package com.lanravo.util;

import com.lanravo.model.Match;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Holds one LanravoRandom for the match being played; another match gets a new one.
 */
public class LanravoRandomUtils {
    private static LanravoRandomUtils sInstance;

    private final String matchId;
    private final LanravoRandom random;

    private LanravoRandomUtils(Match match) {
        matchId = match.getId();
        random = new LanravoRandom(UUID.nameUUIDFromBytes(matchId.getBytes(Charset.forName("UTF-8"))).getMostSignificantBits());
    }

    public static synchronized LanravoRandomUtils getInstance(Match match) {
        // Ids are compared rather than Match objects, so a new Match object with the same id keeps
        // the running sequence instead of restarting it.
        if (sInstance == null || !sInstance.matchId.equals(match.getId())) {
            sInstance = new LanravoRandomUtils(match);
        }
        return sInstance;
    }

    public LanravoRandom getRandom() {
        return random;
    }
}

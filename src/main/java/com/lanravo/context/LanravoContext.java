package com.lanravo.context;

import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;

/**
 * The match being played and its tournament. The match is also kept in the database, so it is
 * found again when memory has lost it.
 */
public class LanravoContext {
    private static final String CURRENT_MATCH = "current_match";

    private static Match sMatch;
    private static Tournament sTournament;

    public static synchronized void setCurrentMatch(Tournament aTournament, Match aMatch) {
        sTournament = aTournament;
        sMatch = aMatch;
        LanravoDBHelper db = LanravoDBHelper.getInstance();
        if (db != null) {
            db.save(CURRENT_MATCH, aMatch);
        }
    }

    public static synchronized Match getCurrentMatch() {
        LanravoDBHelper db = LanravoDBHelper.getInstance();
        if (sMatch == null && db != null) {
            sMatch = db.load(CURRENT_MATCH, Match.class);
        }
        return sMatch;
    }

    public static synchronized Tournament getCurrentTournament() {
        return sTournament;
    }

    public static synchronized void clearCurrentMatch() {
        sMatch = null;
        sTournament = null;
        LanravoDBHelper db = LanravoDBHelper.getInstance();
        if (db != null) {
            db.delete(CURRENT_MATCH, Match.class);
        }
    }
}

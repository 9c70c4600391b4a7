package com.lanravo.util;

import android.app.Activity;

import com.lanravo.model.Match;
import com.lanravo.model.Tournament;

/**
 * Keeps the state of the current match's replay. The screen recorder is a device and is not
 * here: this only records which match is being recorded and when the recording started.
 */
public class ReplayUtil {
    private static Match sMatch;
    private static Tournament sTournament;
    private static long sStartedAt;

    public static void startReplay(Activity activity, Match match, Tournament tournament) {
        sMatch = match;
        sTournament = tournament;
        sStartedAt = System.currentTimeMillis();
        Timber.d("Replay started for match %s", match == null ? null : match.getId());
    }

    public static void stopReplay() {
        if (sMatch != null) {
            Timber.d("Replay of match %s stopped after %d ms", sMatch.getId(), System.currentTimeMillis() - sStartedAt);
        }
        sMatch = null;
        sTournament = null;
    }

    public static boolean isRecording() {
        return sMatch != null;
    }
}

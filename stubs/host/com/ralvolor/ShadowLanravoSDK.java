// Stand-in for the game's native (C++) code on the receiving side: a Robolectric shadow of
// LanravoSDK's native_* callbacks that records each call, as the game would receive it.
package com.ralvolor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.ralvolor.LanravoSDK")
public class ShadowLanravoSDK {
    /** Each callback the game received, as "name" or "name:argument". */
    public static final List<String> CALLS = new ArrayList<>();

    @Implementation
    protected static void native_lanravoDidLaunch() {
        CALLS.add("native_lanravoDidLaunch");
    }

    @Implementation
    protected static void native_lanravoWillExit() {
        CALLS.add("native_lanravoWillExit");
    }

    @Implementation
    protected static void native_tournamentWillStartCallback(String matchRules) {
        CALLS.add("native_tournamentWillStartCallback:" + matchRules);
    }

    @Implementation
    protected static void native_notifyAbortHasCompleted() {
        CALLS.add("native_notifyAbortHasCompleted");
    }

    @Implementation
    protected static void native_reportScoreHasCompleted() {
        CALLS.add("native_reportScoreHasCompleted");
    }
}

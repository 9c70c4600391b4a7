package com.lanravo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.util.AppUtils;
import com.lanravo.util.DateUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.LanravoPrefs;
import com.lanravo.util.LanravoRandom;
import com.lanravo.util.LanravoRandomUtils;
import com.lanravo.util.Timber;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Lanravo {
    static {
        // Runs once when the class loads, so the model classes are registered before any static
        // method here touches the database.
        LanravoDBHelper.register(Match.class, Player.class);
    }

    public static final String TAG = "LANRAVO";
    public static final int START_LANRAVO_CODE = 2455;

    private static final String METADATA_SERVER_URL = ".server_url";
    private static HeartbeatPreferences heartbeatPreferences;

    /**
     * Maps Java field names to snake case, e.g. reportedAt is sent as "reported_at".
     */
    public static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    Lanravo() {
        // Throwing here keeps the class usable only through its static members.
        throw new RuntimeException("Lanravo is intended to be used statically");
    }

    /**
     * Launches the Lanravo SDK by pushing the appropriate activity onto the activity stack.
     *
     * @param activity the activity that is launching the Lanravo SDK
     */
    public static void launch(Activity activity) {
        // An empty list means the manifest setup passed, and only then are the environment and app
        // code version checked.
        ArrayList<String> list = AppUtils.checkVariables(activity);
        if (list.size() == 0) {
            AppUtils.checkEnvironment(activity);
            AppUtils.checkAppCodeVersion(activity);
        }

        Class activityClazz = HomeActivity.class;
        LanravoPrefs prefs = LanravoPrefs.instance(activity);
        // Any startup error, a first launch or a missing grant sends the user to the welcome
        // screen instead of home.
        if (list.size() > 0 || prefs.isFirstLaunch() || prefs.getGrant() == null) {
            activityClazz = WelcomeActivity.class;
        }

        // Records the values in use at this launch before the SDK screens start.
        prefs.setLastKnownServerUrl(prefs.getServerUrl());
        prefs.setLastKnownGameId(prefs.getGameId());
        prefs.setLastKnownVersionCode(BuildConfig.VERSION_NAME);

        Intent intent = new Intent(activity, activityClazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (list.size() > 0) {
            intent.putStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS, list);
        }
        // Every screen this class opens uses the same request code, so the caller's
        // onActivityResult can pick out Lanravo results with one check.
        activity.startActivityForResult(intent, START_LANRAVO_CODE);
    }

    /**
     * Starts the replay for the current match and tournament.
     *
     * @param activity the activity that is calling startMatch
     */
    public static void startMatch(Activity activity) {
        ReplayUtil.startReplay(activity, LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
    }

    /**
     * Aborts a match by opening the PLOW screen in abort mode and finalizing the current match.
     *
     * @param activity the activity that is calling abortMatch
     */
    public static void abortMatch(Activity activity) {
        Intent intent = new Intent(activity, PLOWActivity.class);
        // Differs from the value reportScore passes, which is how the PLOW screen tells the two
        // flows apart.
        intent.putExtra("plow_type", PLOWActivity.TYPE_ABORT);
        intent.putExtra("plow_match", LanravoContext.getCurrentMatch());
        activity.startActivityForResult(intent, START_LANRAVO_CODE);
        // Must come after the extra is filled, since finalizeMatch clears the current match.
        finalizeMatch();
    }

    /**
     * Hands the final score to the PLOW screen and finalizes the current match.
     *
     * @param activity the activity that is calling reportScore
     * @param score    the final score for the player of the match that just ended
     */
    public static void reportScore(Activity activity, BigDecimal score) {
        Intent plowIntent = new Intent(activity, PLOWActivity.class);
        // Set so the Match parcelable in the extras can be rebuilt with the right class loader.
        plowIntent.setExtrasClassLoader(Match.class.getClassLoader());
        plowIntent.putExtra("plow_type", PLOWActivity.TYPE_SCORE);
        plowIntent.putExtra("score", score.toString());
        plowIntent.putExtra("plow_match", LanravoContext.getCurrentMatch());
        activity.startActivityForResult(plowIntent, START_LANRAVO_CODE);
        // Same order as abortMatch: read the match into the intent first, then clear it.
        finalizeMatch();
    }

    /**
     * Returns a boolean indicating whether or not the Lanravo SDK has an active match in progress.
     */
    public static boolean isMatchInProgress() {
        return LanravoContext.getCurrentMatch() != null;
    }

    /**
     * Returns a LanravoRandom within the context of the current match
     */
    public static LanravoRandom getRandom() {
        return LanravoRandomUtils.getInstance(LanravoContext.getCurrentMatch()).getRandom();
    }

    /**
     * Registers a push token
     *
     * @param context the context for which you are registering
     * @param token   a push token
     */
    public static void registerPushToken(Context context, String token) {
        PushRegistrationService.register(context, token);
    }

    /**
     * Updates a player's current score by sending a heartbeat when one is due.
     *
     * @param activity the activity that is calling updatePlayersCurrentScore
     * @param score    the score of the player for this match
     */
    public static void updatePlayersCurrentScore(Activity activity, BigDecimal score) {
        // Built lazily on the first score of a match and dropped in finalizeMatch, so each match
        // reads fresh settings and starts with a zero timestamp.
        if (heartbeatPreferences == null) {
            heartbeatPreferences = new HeartbeatPreferences(activity);
        }

        if (!heartbeatPreferences.enabled) {
            return;
        }

        long now = new Date().getTime();
        // The timestamp starts at 0, so the first score of a match is always sent.
        if (heartbeatPreferences.shouldSendHeartbeat(now)) {
            ApiClient apiClient = ApiClient.getInstance(activity);
            UserApi.HeartbeatScore heartbeatRequest = new UserApi.HeartbeatScore();
            heartbeatRequest.score = score;
            heartbeatRequest.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();
            LanravoPrefs prefs = LanravoPrefs.instance(activity);
            apiClient.user().createHeartbeatScore(prefs.getUser().getId(), LanravoContext.getCurrentMatch().getId(), LanravoContext.getCurrentMatch().getPlayerByUser(prefs.getUser()).getId(), heartbeatRequest, new Callback<Heartbeat>() {
                @Override
                public void success(Heartbeat heartbeat, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            // Updated as soon as the request is queued, and the callbacks ignore the outcome, so a
            // failed send still waits a full interval.
            heartbeatPreferences.heartbeatTimestamp = now;
        }
    }

    public static Map<String, String> getMatchRules() {
        Map<String, String> map = new HashMap<>();
        // Requires a current match. If two rules share a name, the later value replaces the
        // earlier one.
        for (Tournament.Rule rule : LanravoContext.getCurrentMatch().getRules()) {
            map.put(rule.getName(), rule.getValue());
        }
        return map;
    }

    /**
     * Gets the value of of a meta-data element inside the {@code application} element in the
     * AndroidManifest.xml
     *
     * @param name    meta-data element name
     * @param context context to use for the package manager lookup
     * @return the value of the meta-data element, or null if not found
     */
    private static String getMetadata(String name, Activity context) {
        String value = null;
        try {
            int flags = PackageManager.GET_META_DATA;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), flags);
            if (ai.metaData != null) {
                Object object = ai.metaData.get(name);
                if (object != null) {
                    // Non-string values come back as text, so a boolean true becomes "true".
                    value = String.valueOf(object);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and treated like a missing key.
            Timber.e(e, "Could not get metadata with name " + name);
        }

        return value;
    }

    /**
     * Retrieve the server URL from the AndroidManifest.xml in the {@code application} element under
     * a metadata tag before Lanravo gets initialized.
     *
     * @param context context to be used
     * @return server URL (String)
     */
    private static String getServerUrl(final Activity context) {
        String serverUrl = getMetadata(METADATA_SERVER_URL, context);

        if (serverUrl == null || "".equals(serverUrl)) {
            // if we can't find a server url from metadata, default to this item "lanravo_production".
            // it will default "false" (meaning sandbox) in case nothing is found
            final String sandboxServer = "https://sandbox.lanravo.com";
            final String prodServer = "https://ts.lanravo.com";
            // Only a value of "true", in any case, picks production; a missing key parses as
            // false.
            boolean isProductionServer = Boolean.parseBoolean(getMetadata(LanravoPrefs.METADATA_PRODUCTION, context));

            if (isProductionServer) {
                serverUrl = prodServer;
            } else {
                serverUrl = sandboxServer;
            }
        }

        return serverUrl;
    }

    /**
     * Whether the configured server is the production server.
     */
    private static boolean shouldBlockDevice(final Activity context) {
        String serverUrl = getServerUrl(context);
        String prodServer = "https://ts.lanravo.com";
        // An exact string match, so the same host with a trailing slash does not count as
        // production.
        return serverUrl.equals(prodServer);
    }

    private static void finalizeMatch() {
        // Stops the replay before clearing the match it belongs to, and drops the heartbeat cache
        // so the next match rebuilds it.
        ReplayUtil.stopReplay();
        LanravoContext.clearCurrentMatch();
        heartbeatPreferences = null;
    }

    private static class HeartbeatPreferences {
        String heartbeatStatus;
        boolean enabled;
        Integer heartbeatSeconds;
        long heartbeatTimestamp;

        HeartbeatPreferences(Activity activity) {
            LanravoPrefs prefs = LanravoPrefs.instance(activity);
            heartbeatStatus = prefs.getSetting(GameSetting.HEARTBEAT_STATUS);
            // "CASH" enables heartbeats only in cash tournaments, "OFF" disables them, and any
            // other value, null included, leaves them on.
            enabled = !"CASH".equals(heartbeatStatus) || LanravoContext.getCurrentTournament().isCash();
            enabled = enabled && !"OFF".equals(heartbeatStatus);
            // The setting must parse as an integer, or the constructor throws.
            heartbeatSeconds = Integer.parseInt(prefs.getSetting(GameSetting.HEARTBEAT_SECONDS));
            heartbeatTimestamp = 0;
        }

        boolean shouldSendHeartbeat(long now) {
            // Seconds are turned into milliseconds here, so 30 means 30000 ms since the last send.
            return now - heartbeatTimestamp >= heartbeatSeconds * 1000;
        }
    }
}

/*
 * Keeps the app's persistent state in one private SharedPreferences file: the cached user, OAuth
 * grant, replay settings, tutorial and "seen" flags, push tokens and queued push messages, the
 * friend invitation and game settings. Objects are stored as Gson JSON strings and read back into
 * new objects on each get. Configuration values such as server URL, game id and orientation are
 * read from a stored override first and then from the app manifest's meta-data. Callers normally
 * share the single instance from instance(); the two refresh methods fetch data through ApiClient
 * and write the result back through that same instance. clearPrefs and clearPrefsExceptGrantInfo
 * wipe the file but write a few chosen keys back.
 */
package com.lanravo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.Lanravo;
import com.lanravo.activity.LanravoActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.OAuthApi;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.model.events.FooterUpdateEvent;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRoutingService;
import com.lanravo.push.PushToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LanravoPrefs {

	/**
	 * Keys into the "lanravo" preferences file; each key holds one value type, so its getter and
	 * setter must use the same type.
	 */
	static final String CURRENT_USER = "current_user";
	static final String OAUTH_GRANT = "oauth_grant";
	static final String GRANT_TIMESTAMP = "grant_timestamp";
	private static final String CURRENT_REPLAY_SETTING = "current_replay_settings";

    private static final String SYSTEM_DATE_FORMAT = "SYSTEM_DATE_FORMAT";

	static final String DEVICE_UUID = "device_uuid";
	static final String GENERATED_PASSWORD = "generated_password";
	static final String FIRST_LAUNCH = "first_launch";
	static final String BIRTH_DATE = "birth_date";
	static final String SEEN_MAIN_TUTORIAL = "seen_main_tutorial";
	static final String SEEN_PENDING_TUTORIAL = "seen_pending_tutorial";
	static final String SEEN_LEADERBOARDS = "seen_leaderboards";
	static final String SEEN_TABS = "seen_tabs";
	static final String SEEN_LIVE_EVENTS = "seen_live_events";
	static final String SEEN_FIRST_MATCH = "seen_first_match";
	static final String RATE_APP_REMINDER = "rate_app_reminder";
    static final String LEADERBOARD_COMPLETE = "leaderboard_complete";
	static final String SEEN_CASH_TUTORIAL = "seen_cash_tutorial";
	static final String SEEN_TICKETZ = "seen_ticketz";
	static final String SEEN_TROPHIES = "seen_trophies";
	static final String SERVER_URL = "server_url";
	static final String GAME_ID = "game_id";
	static final String ORIENTATION = "orientation";
	static final String PUSH_TOKEN = "push_token";
	static final String PUSH_TOKEN_IDS = "registered_push_token_ids";
	static final String PUSH_MESSAGES = "push_messages";
	static final String FRIEND_INVITATION = "friend_invitation";
	static final String PUSH_TOKEN_IS_SAVED = "push_token_is_saved";
	static final String LAST_KNOWN_GAME_ID = "last_known_game_id";
	static final String LAST_KNOWN_CODE_VERSION = "last_known_code_version";
	private static final String LAST_KNOWN_SERVER_URL = "last_known_server_url";

	private static final String SETTINGS = "settings";

	/**
	 * Names of application meta-data entries in the manifest, read through getMetadata or
	 * getReferencedMetadata.
	 */
	public static final String METADATA_PRODUCTION = "lanravo_production";
	private static final String METADATA_SERVER_URL = "lanravo_server_url";
	private static final String METADATA_GAME_ID = "lanravo_game_id";
	private static final String METADATA_GAME_ACTIVITY = "lanravo_game_activity";
	private static final String METADATA_GCM_SENDER_ID = "lanravo_gcm_sender_id";
	private static final String METADATA_ORIENTATION = "lanravo_orientation";
	private static final String METADATA_ALLOW_EXIT = "lanravo_allow_exit";
	private static final String METADATA_IS_UNITY = "lanravo_is_unity";
	private static final String METADATA_EXIT_ACTIVITY = "lanravo_exit_activity";
	private static final String METADATA_DISABLE_CHECKS = "lanravo_disable_checks";

	public static final String LANRAVO_GAMES_URL = "http://games.service.example/game/";

	private static final String LANRAVO_PRODUCTION_NAME = "Production";
	private static final String LANRAVO_SANDBOX_NAME = "Sandbox";
	private static final String LANRAVO_STAGING_NAME = "Staging";
	private static final String LANRAVO_CUSTOM_NAME = "Custom";

	public static final String LANRAVO_PRODUCTION_URL = "https://ts.service.example";
	public static final String LANRAVO_SANDBOX_URL = "https://sandbox.service.example";
	public static final String LANRAVO_STAGING_URL = "https://staging.service.example";

	private static final String LANRAVO_ORIENTATION_LANDSCAPE = "landscape";
	private static final String LANRAVO_ORIENTATION_PORTRAIT = "portrait";
	/**
	 * Context used for the preferences file, the PackageManager and resource lookups; for the
	 * singleton it is whichever context first called instance().
	 */
	Context context;

	private SharedPreferences prefs;

	private static LanravoPrefs sInstance;

	private static final Object TRANSACTION_LOCK = new Object();

	public LanravoPrefs(Context aContext) {
		context = aContext;
		prefs = context.getSharedPreferences("lanravo", Context.MODE_PRIVATE);
	}

	/**
	 *  Returns true if the user has already made a choice about push notifications
	 */
	public boolean notificationSettingChosen() {
		return prefs.contains(PUSH_TOKEN_IS_SAVED);
	}

	/**
	 * The first caller's context creates the shared instance and later contexts are ignored for
	 * it. The lifecycle monitor is registered on every call, not only the first.
	 */
	public static synchronized LanravoPrefs instance (Context aContext) {
		if (sInstance == null)
			sInstance = new LanravoPrefs (aContext);

		PushRoutingService.registerLifeCycleMonitor(aContext);

		return sInstance;
	}

	/**
	 * This does work only when a user is already stored and the context is a LanravoActivity.
	 * Failures are ignored and leave the cached user as it was. A null birth date never replaces a
	 * stored one.
	 */
	public void initLanravoPref(){
		if (sInstance.getUser() != null && context instanceof LanravoActivity) {
			UserApi userApi = ApiClient.getInstance(context)
					.user();
			userApi.getUser(new Callback<User>() {
				@Override
				public void success(User user, Response response) {
					sInstance.updateUser(user);
				}

				@Override
				public void failure(RetrofitError retrofitError) {

				}
			});

			// Uses the id of the user already cached, not the one the getUser call above may store
			// later, because both requests are sent without waiting for each other.
			userApi.getUserPersonalInfo(sInstance
					.getUser().getId(), new Callback<UserPersonalInfo>() {
						@Override
						public void success(UserPersonalInfo userPersonalInfo, Response response) {
							if (userPersonalInfo.getBirthDate() != null) sInstance.setBirthDate(userPersonalInfo.getBirthDate());
						}

						@Override
						public void failure(RetrofitError error) {
						}
					});
		}
	}

	/**
	 * On success the fetched user replaces the one cached in the shared instance, and a
	 * FooterUpdateEvent is posted so listeners can redraw. On failure nothing changes and nothing
	 * is posted.
	 */
	public void updateUser(Context aContext){
		UserApi userApi = ApiClient.getInstance(aContext)
				.user();
		userApi.getUser(new Callback<User>() {
			@Override
			public void success(User user, Response response) {
				sInstance.updateUser(user);
				BusProvider.getInstance().post(new FooterUpdateEvent());
			}

			@Override
			public void failure(RetrofitError retrofitError) {

			}
		});
	}

	public boolean isFirstLaunch() {
		// True when no user is cached even if the flag was set to false, so a launch after
		// removeUser or clearPrefs counts as first again.
		return getUser() == null || prefs.getBoolean(FIRST_LAUNCH, true);
	}

	public void setFirstLaunch(boolean aIsFirstLaunch) {
		prefs.edit().putBoolean(FIRST_LAUNCH, aIsFirstLaunch).apply();
	}

	public boolean hasSeenMainTutorial() {
		return prefs.getBoolean(SEEN_MAIN_TUTORIAL, false);
	}

	public void setSeenMainTutorial(boolean aHasSeen) {
		prefs.edit().putBoolean(SEEN_MAIN_TUTORIAL, aHasSeen).apply();
	}

	public boolean hasSeenPendingTutorial() {
		return prefs.getBoolean(SEEN_PENDING_TUTORIAL, false);
	}

	public void setSeenPendingTutorial(boolean aHasSeen) {
		prefs.edit().putBoolean(SEEN_PENDING_TUTORIAL, aHasSeen).apply();
	}

	public boolean hasSeenLeaderboard() {
		return prefs.getBoolean(SEEN_LEADERBOARDS, false);
	}

	public void setSeenLeaderboards(boolean aHasSeen) {
		prefs.edit().putBoolean(SEEN_LEADERBOARDS, aHasSeen).apply();
	}

	/**
	 * Only one leaderboard id is kept, so marking "B" after "A" makes
	 * hasSeenLeaderboardComplete("A") false again. A missing key always gives false.
	 */
	public boolean hasSeenLeaderboardComplete(String aLeaderboardId){
		return prefs.contains(LEADERBOARD_COMPLETE) && prefs.getString(LEADERBOARD_COMPLETE, "").equals(aLeaderboardId);
	}

	public void setSeenLeaderboardComplete(String aLeaderboardId){
		prefs.edit().putString(LEADERBOARD_COMPLETE, aLeaderboardId).apply();
	}

	public boolean hasSeenCashTutorial() {
		return prefs.getBoolean(SEEN_CASH_TUTORIAL, false);
	}

	public void setSeenCashTutorial(boolean aSeen) {
		prefs.edit().putBoolean(SEEN_CASH_TUTORIAL, aSeen).apply();
	}

	public boolean hasSeenTicketz() {
		return prefs.getBoolean(SEEN_TICKETZ, false);
	}

	public void setSeenTicketz(boolean aSeen) {
		prefs.edit().putBoolean(SEEN_TICKETZ, aSeen).apply();
	}

	public boolean hasSeenTrophies() {
		return prefs.getBoolean(SEEN_TROPHIES, false);
	}

	public void setSeenTrophies(boolean aSeen) {
		prefs.edit().putBoolean(SEEN_TROPHIES, aSeen).apply();
	}

	/**
	 * Tabs are recorded by their enum name(), so renaming an enum constant makes it unseen again.
	 */
	public boolean hasSeenTab(HomeFragment.Tab aTab) {
		Set<String> tabs = prefs.getStringSet(SEEN_TABS, null);
		return tabs != null && tabs.contains(aTab.name());
	}

	public void setSeenTab(HomeFragment.Tab aTab) {
		Set<String> tabs;
		if (prefs.contains(SEEN_TABS)) {
			// The set returned by getStringSet must not be changed in place, so it is copied into
			// a new HashSet before the new name is added and the copy is written back.
			tabs = new HashSet<>(prefs.getStringSet(SEEN_TABS, new HashSet<String>()));
		} else {
			tabs = new HashSet<>();
		}
		if (tabs != null) {
			tabs.add(aTab.name());
		}
		prefs.edit().putStringSet(SEEN_TABS, tabs).apply();
	}

	public boolean hasSeenLiveEvent(String tournamentId) {
		Set<String> events = prefs.getStringSet(SEEN_LIVE_EVENTS, null);
		return events != null && events.contains(tournamentId);
	}

	/**
	 * Adds the tournament id to the stored set, using the same copy-then-write step as setSeenTab;
	 * adding an id twice leaves the set unchanged.
	 */
	public void setSeenLiveEvents(String tournamentId) {
		Set<String> events = null;
		if (prefs.contains(SEEN_LIVE_EVENTS)) {
			events = new HashSet<>(prefs.getStringSet(SEEN_LIVE_EVENTS, new HashSet<String>()));
		}
		if (events == null) {
			events = new HashSet<>();
		}
		events.add(tournamentId);
		prefs.edit().putStringSet(SEEN_LIVE_EVENTS, events).apply();
	}

	/**
	 * The grant time is in milliseconds and expiresIn is in seconds, so a grant stored at
	 * 1,000,000 ms with expiresIn 3600 is valid up to 4,600,000 ms. The long cast comes before the
	 * multiply. With no grant this is false, and with no timestamp the time counts as 0.
	 */
	public boolean isLoggedIn() {
		long time = getGrantTime();
		OAuthApi.Grant grant = getGrant();
		return grant != null &&
		       System.currentTimeMillis() <= time + ((long) grant.expiresIn * 1000L);
	}

	public void removeUser() {
		prefs.edit().remove(CURRENT_USER).apply();
	}

	/**
	 * Replaces the whole cached user with the JSON form of aUser and logs that JSON.
	 */
	public void updateUser(User aUser) {
		String json = Lanravo.GSON.toJson(aUser);
		prefs.edit()
		     .putString(CURRENT_USER, json)
		     .apply();
		Timber.d("User updated: %s", json);
	}

	public User getUser() {
		String data = prefs.getString(CURRENT_USER, null);
		return data != null ? Lanravo.GSON
		                            .fromJson(data, User.class) : null;
	}

	public void updateReplaySettings(ReplaySettings aReplaySettings) {
		String json = Lanravo.GSON
		                    .toJson(aReplaySettings);
		prefs.edit()
		     .putString(CURRENT_REPLAY_SETTING, json)
		     .apply();
		Timber.d("Replay settings updated");
	}

	public ReplaySettings getReplaySetting() {
		String data = prefs.getString(CURRENT_REPLAY_SETTING, null);
		return data != null ? Lanravo.GSON
		                            .fromJson(data, ReplaySettings.class) : null;
	}

	public OAuthApi.Grant getGrant() {
		String data = prefs.getString(OAUTH_GRANT, null);
		return data != null ? Lanravo.GSON
		                            .fromJson(data, OAuthApi.Grant.class) : null;
	}

	public long getGrantTime() {
		return prefs.getLong(GRANT_TIMESTAMP, 0L);
	}

	/**
	 * Unlike most setters here, the grant is removed and written with commit(), which writes to
	 * disk before returning, so the grant and its timestamp change together.
	 */
	public void clearGrant() {
		prefs.edit()
		     .remove(OAUTH_GRANT)
		     .remove(GRANT_TIMESTAMP)
		     .commit();
	}

	public void updateGrant(OAuthApi.Grant aGrant, long aTime) {
		String json = Lanravo.GSON
		                    .toJson(aGrant);
		prefs.edit()
		     .putString(OAUTH_GRANT, json)
		     .putLong(GRANT_TIMESTAMP, aTime)
		     .commit();
	}

	/**
	 * The id is made once, stored and returned on every later call. Because clearPrefs does not
	 * keep DEVICE_UUID, the next call after a clear generates and stores a new id.
	 */
	public String getDeviceUUID() {

		String uuid;

		if (prefs.contains(DEVICE_UUID)) {
			uuid = prefs.getString(DEVICE_UUID, "");
		} else {
			uuid = RandomHelper.generateRandomDeviceUUID();
			prefs.edit().putString(DEVICE_UUID, uuid).apply();
		}

		return uuid;
	}

	public void setGeneratedPassword(String aGeneratedPassword) {
		prefs.edit().putString(GENERATED_PASSWORD, aGeneratedPassword).apply();
	}

	/**
	 * Returns an empty string, not null, when no password is stored.
	 */
	public String getGeneratedPassword() {
		return prefs.getString(GENERATED_PASSWORD, "");
	}

	public void removeGeneratedPassword() {
		prefs.edit().remove(GENERATED_PASSWORD).apply();
	}

	public void setBirthDate(String abirthDate) {
		prefs.edit().putString(BIRTH_DATE, abirthDate).apply();
	}

	/**
	 * Checks only that a birth date was stored; the value itself has no getter here.
	 */
	public boolean hasSetBirthDate() {
		return prefs.contains(BIRTH_DATE);
	}

	public void setRateAppReminder(boolean aReminder) {
		prefs.edit()
		     .putBoolean(RATE_APP_REMINDER, aReminder)
		     .apply();
	}

	public boolean hasRateAppReminder() {
		// Defaults to true, so the reminder is on until setRateAppReminder(false) is called.
		return prefs.getBoolean(RATE_APP_REMINDER, true);
	}

	public void setServerUrl(String aServerUrl) {
		prefs.edit().putString(SERVER_URL, aServerUrl).apply();
	}

	/**
	 * The URL is resolved in order: the stored value, then the lanravo_server_url meta-data, then
	 * the lanravo_production flag. An empty string counts as unset. The flag selects production
	 * only when it reads "true" in any case; a missing flag selects sandbox.
	 */
	public String getServerUrl() {
		String url = prefs.getString(SERVER_URL, null);
		if (url == null || "".equals(url)) {
			url = getMetadata(METADATA_SERVER_URL);
			if (url == null || "".equals(url)) {
				boolean prod = Boolean.parseBoolean(getMetadata(METADATA_PRODUCTION));
				if (prod) {
					url = LANRAVO_PRODUCTION_URL;
				} else {
					url = LANRAVO_SANDBOX_URL;
				}
			}
		}
		return url;
	}

	public String getPaymentServerUrl() {
		String url = getServerUrl();
		if (!LANRAVO_SANDBOX_URL.equalsIgnoreCase(url)) {
			try {
				url = "https://payment." + new URI(url).getHost();
			} catch (URISyntaxException e) {
				Timber.e("Could not parse " + url, e);
				url = null;
			}
		}
		return url;
	}

	/**
	 * Hosts are compared by suffix, in lower case and in the order production, sandbox, staging,
	 * so a subdomain of a known host gets that host's name. Any other host, or a URL that cannot
	 * be parsed, gives "Custom".
	 */
	public String getEnvironmentName() {
		try {
			String host = new URL(getServerUrl()).getHost().toLowerCase();
			if (host.endsWith(new URL(LANRAVO_PRODUCTION_URL).getHost().toLowerCase()))
				return LANRAVO_PRODUCTION_NAME;
			if (host.endsWith(new URL(LANRAVO_SANDBOX_URL).getHost().toLowerCase()))
				return LANRAVO_SANDBOX_NAME;
			if (host.endsWith(new URL(LANRAVO_STAGING_URL).getHost().toLowerCase()))
				return LANRAVO_STAGING_NAME;
		} catch (MalformedURLException e) {
			Timber.e("Could not determine environment name", e);
		}
		return LANRAVO_CUSTOM_NAME;
	}

	public String getApplicationVersion() {
		String version = "";
		try {
			// The versionName of this app's own package; an empty string is returned if the lookup
			// fails.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return version;
	}

	public String getAcceptLanguage() {
		// Returns only the language code of the default locale, without country or script.
		return Locale.getDefault().getLanguage();
	}

	public void setGameId(String aGameId) {
		prefs.edit().putString(GAME_ID, aGameId).apply();
	}

	/**
	 * An empty stored id counts as unset and falls back to the manifest value, which may itself be
	 * null.
	 */
	public String getGameId() {
		String id = prefs.getString(GAME_ID, null);
		if (id == null || "".equals(id)) {
			id = getMetadata(METADATA_GAME_ID);
		}
		return id;
	}

	public Boolean isExitAllowed() {
		// A missing entry gives null, and Boolean.parseBoolean(null) is false, so these flags are
		// off unless the meta-data reads "true" in any case.
		return Boolean.parseBoolean(getMetadata(METADATA_ALLOW_EXIT));
	}

	public Boolean isUnity() {
		return Boolean.parseBoolean(getMetadata(METADATA_IS_UNITY));
	}

	public boolean checksDisabled() {
		return Boolean.parseBoolean(getMetadata(METADATA_DISABLE_CHECKS));
	}

	public String getManifestGameId() {
		return getMetadata(METADATA_GAME_ID);
	}

	public String getProductionValue() {
		return getMetadata(METADATA_PRODUCTION);
	}

	public String getExitActivityClassName() {
		return getMetadata(METADATA_EXIT_ACTIVITY);
	}

	public String getGameActivityClassName() {
		return getMetadata(METADATA_GAME_ACTIVITY);
	}

	public String getGameActivityPackageName() {
		return context.getPackageName();
	}

	/**
	 * The meta-data entry holds a string resource id, not the text itself, and the text is read
	 * through context.getString.
	 */
	public String getSenderId() {
		return getReferencedMetadata(METADATA_GCM_SENDER_ID);
	}

	public void setOrientation(String aOrientation) {
		prefs.edit().putString(ORIENTATION, aOrientation).apply();
	}

	/**
	 * Resolved like getGameId: a stored non-empty value wins over the manifest entry, and the
	 * result may be null.
	 */
	public String getOrientation() {
		String orientation = prefs.getString(ORIENTATION, null);
		if (orientation == null || "".equals(orientation)) {
			orientation = getMetadata(METADATA_ORIENTATION);
		}
		return orientation;
	}

	/**
	 * Matches "landscape" or "portrait" in any case; any other value, or null, leaves the
	 * activity's requested orientation as it was.
	 */
	public void applyOrientation(Activity aActivity) {
		String orientation = getOrientation();
		if (LANRAVO_ORIENTATION_LANDSCAPE.equalsIgnoreCase(orientation)) {
			aActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (LANRAVO_ORIENTATION_PORTRAIT.equalsIgnoreCase(orientation)) {
			aActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public boolean isPortraitOrientation() {
		return LANRAVO_ORIENTATION_PORTRAIT.equalsIgnoreCase(getOrientation());
	}

	/**
	 * Turns any meta-data value into a string with String.valueOf, so an integer 5 gives "5" and a
	 * boolean gives "true" or "false". Gives null if the entry or the whole meta-data bundle is
	 * missing, or if the package lookup fails.
	 */
	private String getMetadata(String aName) {
		String value = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
			                                 .getApplicationInfo(context.getPackageName(),
					                                 PackageManager.GET_META_DATA);
			if(appInfo.metaData != null) {
				Object valueObj = appInfo.metaData.get(aName);
				if (valueObj != null)
					value = String.valueOf(valueObj);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Timber.e(e, "Could not get metadata with name " + aName);
		}
		return value;
	}

	private String getReferencedMetadata(String aName) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
			                                 .getApplicationInfo(context.getPackageName(),
					                                 PackageManager.GET_META_DATA);
			if(appInfo.metaData != null) {
				int resId = appInfo.metaData.getInt(aName);
				return context.getString(resId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Timber.e(e, "Could not get metadata with name " + aName);
		}
		return null;
	}

	public void clearPushToken() {
		prefs.edit().remove(PUSH_TOKEN).apply();
	}

	/**
	 * Stores the token as JSON and, when it has an id, adds that id to the set of registered ids.
	 * Ids build up across tokens until removeRegisteredPushID removes them.
	 */
	public void savePushToken(PushToken aToken) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PUSH_TOKEN, Lanravo.GSON.toJson(aToken)).apply();
		if (aToken.id != null) {
			Set<String> tokens = new HashSet<>(prefs.getStringSet(PUSH_TOKEN_IDS, new HashSet<String>()));
			tokens.add(aToken.id);
			editor.putStringSet(PUSH_TOKEN_IDS, tokens);
		}
		editor.apply();
	}

	public PushToken getPushToken() {
		String data = prefs.getString(PUSH_TOKEN, null);
		return data != null ? Lanravo.GSON.fromJson(data, PushToken.class) : null;
	}

	public Set<String> getRegisteredPushIDS() {
		// Returns the set from SharedPreferences itself; callers must copy it before changing it,
		// as removeRegisteredPushID does.
		return prefs.getStringSet(PUSH_TOKEN_IDS, new HashSet<String>());
	}

	public void removeRegisteredPushID(String aID) {
		Set<String> tokenIds = new HashSet<>(prefs.getStringSet(PUSH_TOKEN_IDS, new HashSet<String>()));
		tokenIds.remove(aID);
		prefs.edit().putStringSet(PUSH_TOKEN_IDS, tokenIds).apply();
	}

	/**
	 * Appends one message to the JSON array kept under PUSH_MESSAGES by reading the whole array,
	 * copying it into an array one longer and writing it back. With no key stored, the empty array
	 * "[]" is used.
	 */
	public void savePushMessage(PushMessage aPush) {
		String data = prefs.getString(PUSH_MESSAGES, "[]");
		PushMessage[] array = Lanravo.GSON.fromJson(data, PushMessage[].class);
		PushMessage[] newArray = new PushMessage[array.length + 1];
		for (int i=0; i<array.length; i++) {
			newArray[i] = array[i];
		}
		newArray[array.length] = aPush;
		prefs.edit().putString(PUSH_MESSAGES, Lanravo.GSON.toJson(newArray)).apply();
	}

	/**
	 * Reading empties the queue: saving two messages and then calling this returns both, and a
	 * second call returns an empty array.
	 */
	public PushMessage[] getPushMessages() {
		String data = prefs.getString(PUSH_MESSAGES, "[]");
		PushMessage[] array = Lanravo.GSON.fromJson(data, PushMessage[].class);
		prefs.edit().remove(PUSH_MESSAGES).apply();
		return array;
	}

	/**
	 * Only one invitation is kept; each save replaces the previous one, and reading does not
	 * remove it.
	 */
	public void saveFriendInvitation(FriendInvitation aFriendInvitation) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(FRIEND_INVITATION, Lanravo.GSON.toJson(aFriendInvitation)).apply();
		editor.apply();
	}

	public FriendInvitation getFriendInvitation() {
		String data = prefs.getString(FRIEND_INVITATION, null);
		return data != null ? Lanravo.GSON.fromJson(data, FriendInvitation.class) : null;
	}

	/**
	 * A null argument writes nothing, so notificationSettingChosen stays false until a real true
	 * or false is stored.
	 */
	public void savePushTokenState(Boolean aSaved){
		if (aSaved != null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PUSH_TOKEN_IS_SAVED, aSaved).apply();
		}
	}

	public Boolean getPushTokenState(){
		return prefs.getBoolean(PUSH_TOKEN_IS_SAVED, false);
	}

	public boolean getfirstMatchPlayed() {
		return prefs.getBoolean(SEEN_FIRST_MATCH, false);
	}

	public void setFirstMatchPlayed(boolean aFirstMatchPlayed) {
		prefs.edit().putBoolean(SEEN_FIRST_MATCH, aFirstMatchPlayed).apply();
	}

	@SuppressLint("CommitPrefEdits")
	public void clearPrefs() {

		String server_url = prefs.getString(SERVER_URL, null);
		String game_id = prefs.getString(GAME_ID, null);
		String orientation = prefs.getString(ORIENTATION, null);

		prefs.edit().clear().commit();

		prefs.edit()
				.putString(SERVER_URL, server_url)
				.putString(GAME_ID, game_id)
				.putString(ORIENTATION, orientation)
				.commit();
	}

	@SuppressLint("CommitPrefEdits")
	public void clearPrefsExceptGrantInfo() {

		String grant = prefs.getString(OAUTH_GRANT, "");
		long timestamp = prefs.getLong(GRANT_TIMESTAMP, 0);

		clearPrefs();

		prefs.edit()
				.putString(OAUTH_GRANT, grant)
				.putLong(GRANT_TIMESTAMP, timestamp)
				.commit();
	}
	public boolean isProductionEnvironment(){
		return getEnvironmentName().equals(LANRAVO_PRODUCTION_NAME);
	}

	public boolean isCustomEnvironment(){
		return getEnvironmentName().equals(LANRAVO_CUSTOM_NAME);
	}

	/**
	 * Reads the device's date format as a localized pattern and stores it; it must run before
	 * getDateFormat reflects the system setting.
	 */
	public void updateDateFormat() {
		Format f = DateFormat.getDateFormat(context.getApplicationContext());
        String format = ((SimpleDateFormat) f).toLocalizedPattern();
        prefs.edit().putString(SYSTEM_DATE_FORMAT, format).apply();
	}

	public String getDateFormat(){
		// Falls back to "dd/MM/yyyy" until updateDateFormat has stored a pattern.
		return prefs.getString(SYSTEM_DATE_FORMAT, "dd/MM/yyyy");
	}

	/**
	 * Replaces the whole stored map with the given cells. When two cells share a key, the later
	 * cell's value wins.
	 */
	public void updateSettings(SettingCell[] aSettings) {
		HashMap<String, String> settings = new HashMap<>();
		for (SettingCell cell : aSettings) {
			settings.put(cell.getKey(), cell.getValue());
		}
		Gson gson = new Gson();
		prefs.edit().putString(SETTINGS, gson.toJson(settings)).apply();
	}

	public Map<String, String> getSettings() {
		// A missing key is parsed from "{}", giving an empty map rather than null.
		String data = prefs.getString(SETTINGS, "{}");
		Type type = new TypeToken<HashMap<String, String>>(){}.getType();

		Gson gson = new Gson();
		Map<String, String> settings = gson.fromJson(data, type);
		return settings;
	}

	/**
	 * Uses the setting's own default when its key is not in the stored map.
	 */
	public String getSetting(GameSetting aSetting) {
		String value = getSettings().get(aSetting.getKey());
		if (value == null) {
			value = aSetting.getDefaultValue();
		}
		return value;
	}

	/**
	 * Plain stored values with no manifest fallback; each getter returns null until its setter has
	 * been called.
	 */
	public void setLastKnownServerUrl(String serverUrl){
		prefs.edit().putString(LAST_KNOWN_SERVER_URL, serverUrl).apply();
	}

	public String getLastKnownServerUrl(){
		return prefs.getString(LAST_KNOWN_SERVER_URL, null);
	}

	public void setLastKnownGameId(String gameId){
		prefs.edit().putString(LAST_KNOWN_GAME_ID, gameId).apply();
	}

	public String getLastKnownGameId(){
		return prefs.getString(LAST_KNOWN_GAME_ID, null);
	}

	public String getLastKnownCodeVersion() {
		return prefs.getString(LAST_KNOWN_CODE_VERSION, null);
	}

	/**
	 * Writes the same key that getLastKnownCodeVersion reads.
	 */
	public void setLastKnownVersionCode(String versionCode) {
		prefs.edit().putString(LAST_KNOWN_CODE_VERSION, versionCode).apply();
	}

}

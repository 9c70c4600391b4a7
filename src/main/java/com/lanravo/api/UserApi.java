/*
 * Calls for the signed-in user: profile, personal info, settings, matches and scores,
 * subscriptions and push tokens. Most paths carry the user id; getUser, updateUser and getSettings
 * identify the user only through the Bearer header that ApiClient adds. The nested classes are
 * request bodies that GSON serializes from their fields. JoinMatch and AcceptRematch read the game
 * id from the preferences when they are built, so a body carries the game id of that moment.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.push.PushToken;
import com.lanravo.util.LanravoPrefs;

import java.math.BigDecimal;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * The user's part of the Lanravo server API.
 */
public interface UserApi {

    @GET("/api/v1/user")
    void getUser(Callback<User> callback);

    /**
     * CaptureEmailFragment sends the body from User.updateEmail here and stores the user that
     * comes back.
     */
    @PUT("/api/v1/user")
    void updateUser(@Body User user, Callback<User> callback);

    @GET("/api/v1/users/{user_id}/personal_info")
    void getUserPersonalInfo(@Path("user_id") String userId, Callback<UserPersonalInfo> callback);

    @GET("/api/v1/settings")
    void getSettings(Callback<SettingCell[]> callback);

    /**
     * A heartbeat is addressed like a score report, by user, match and player.
     */
    @POST("/api/v1/users/{user_id}/matches/{match_id}/players/{player_id}/heartbeats")
    void createHeartbeatScore(@Path("user_id") String userId, @Path("match_id") String matchId,
                              @Path("player_id") String playerId, @Body HeartbeatScore heartbeat,
                              Callback<Heartbeat> callback);

    /**
     * The body names the tournament and game; the transaction-id header matches the one
     * PaymentApi.createNewTransaction takes.
     */
    @POST("/api/v1/users/{user_id}/matches")
    void joinMatch(@Path("user_id") String userId, @Header("X-Lanravo-Transaction-Id") String transactionId,
                   @Body JoinMatch join, Callback<Match> callback);

    /**
     * Rematch extends JoinMatch, so the body carries tournamentId and gameId plus matchId.
     */
    @POST("/api/v1/users/{user_id}/rematches")
    void createRematch(@Path("user_id") String userId, @Body Rematch rematch, Callback<Match> callback);

    @POST("/api/v1/users/{user_id}/matches/{match_id}/accept")
    void acceptMatch(@Path("user_id") String userId, @Path("match_id") String matchId,
                     @Body AcceptRematch accept, Callback<Match> callback);

    @PUT("/api/v1/users/{user_id}/matches/{match_id}/players/{player_id}")
    void reportScore(@Path("user_id") String userId, @Path("match_id") String matchId,
                     @Path("player_id") String playerId, @Body ScoreReport report, Callback<Match> callback);

    /**
     * Reuses the JoinMatch body but answers with the Tournament.
     */
    @POST("/api/v1/users/{user_id}/subscriptions")
    void subscribe(@Path("user_id") String userId, @Body JoinMatch subscription, Callback<Tournament> callback);

    @POST("/api/v1/users/{user_id}/push_tokens")
    void registerPushToken(@Path("user_id") String userId, @Body PushToken token, Callback<PushToken> callback);

    class HeartbeatScore {
        /**
         * BigDecimal keeps a decimal score exact when it is serialized.
         */
        public BigDecimal score;
        public String reportedAt;
    }

    class ScoreReport {
        /**
         * The fields have no getters; GSON reads them directly. The score stays the string the
         * caller passed.
         */
        String score;
        boolean aborted;

        public ScoreReport(String aScore, boolean aAborted) {
            score = aScore;
            aborted = aAborted;
        }
    }

    class JoinMatch {
        String tournamentId;
        String gameId;

        /**
         * The context is needed only to reach the preferences for the game id.
         */
        public JoinMatch(Context context, Tournament tournament) {
            tournamentId = tournament.getId();
            gameId = LanravoPrefs.instance(context).getGameId();
        }
    }

    class Rematch extends JoinMatch {
        String matchId;

        public Rematch(Context context, Tournament tournament, Match match) {
            super(context, tournament);
            matchId = match.getId();
        }
    }

    class AcceptRematch {
        String gameId;

        /**
         * Carries only the game id; the match to accept comes from the path.
         */
        public AcceptRematch(Context context) {
            gameId = LanravoPrefs.instance(context).getGameId();
        }
    }
}

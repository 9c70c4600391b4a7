/*
 * Three GETs on the main server, reached through ApiClient.api(): all tournaments, one tournament
 * by id, and the store.
 */
package com.lanravo.api;

import com.lanravo.model.Store;
import com.lanravo.model.Tournament;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The tournaments and the store on the Lanravo server.
 */
public interface TournamentApi {

    @GET("/api/v1/tournaments")
    void getTournaments(Callback<Tournament[]> callback);

    /**
     * PLOWActivity fetches a match's tournament here to decide whether its result goes to a
     * leaderboard.
     */
    @GET("/api/v1/tournaments/{tournament_id}")
    void getTournament(@Path("tournament_id") String tournamentId, Callback<Tournament> callback);

    @GET("/api/v1/store")
    void getStore(Callback<Store> callback);
}

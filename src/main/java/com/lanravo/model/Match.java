/*
 * A match as the server's JSON describes it: its players and rules, plus a look-up of the player
 * that belongs to a user. It parcels through JsonParcelable.
 */
package com.lanravo.model;

import java.util.ArrayList;
import java.util.List;

public class Match extends JsonParcelable {
    private String id;
    private String tournamentId;
    private String name;
    /**
     * The lists start empty rather than null, so a match built without them loops over nothing.
     */
    private List<Player> players = new ArrayList<>();
    private List<Tournament.Rule> rules = new ArrayList<>();
    private boolean rematch;
    private String category;

    public String getId() {
        return id;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public List<Tournament.Rule> getRules() {
        return rules;
    }

    public boolean isRematch() {
        return rematch;
    }

    public String getCategory() {
        return category;
    }

    /**
     * The player whose user id matches the user's, ignoring case; null when there is none.
     */
    public Player getPlayerByUser(User aUser) {
        for (Player player : players) {
            // Players without a user id are skipped. For example, user id "ab" matches a player
            // whose user id is "AB".
            if (player.getUserId() != null && player.getUserId().equalsIgnoreCase(aUser.getId())) {
                return player;
            }
        }
        return null;
    }

    public static final Creator<Match> CREATOR = creator(Match.class);
}

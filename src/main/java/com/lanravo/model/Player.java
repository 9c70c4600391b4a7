/*
 * A match player whose natural order is by position, lowest first, so sorting a list of players
 * ranks them.
 */
package com.lanravo.model;

public class Player extends JsonParcelable implements Comparable<Player> {
    private String id;
    private String userId;
    private String name;
    private int position;
    private String score;
    private String avatarUrl;
    private String flagUrl;
    private String state;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getScore() {
        return score;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getState() {
        return state;
    }

    @Override
    public int compareTo(Player another) {
        // Integer.compare avoids the overflow that subtracting positions could cause. For example,
        // positions 1 and 3 give a negative result, which puts position 1 first.
        return Integer.compare(position, another.position);
    }

    public static final Creator<Player> CREATOR = creator(Player.class);
}

/*
 * Holds the logged-in user's profile, balances and two nested summaries, filled by Gson for the
 * fields marked @Expose and carried between Android components as a Parcelable. The balances and
 * the email-verified flag are nullable wrappers, so the getters for balances turn a missing value
 * into zero. writeToParcel and the Parcel constructor must read and write the same fields in the
 * same order, with a marker byte before each nullable value. The two nested types follow the same
 * pattern with only primitive fields.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Class housing information about the logged in user.
 */
public class User implements Parcelable {
    @Expose
    private String id;
    @Expose
    private String username;
    @Expose
    private boolean canUpdateUsername;
    @Expose
    private String avatarUrl;
    @Expose
    private String flagUrl;
    @Expose
    private String email;
    @Expose
    private Double cashBalance;
    @Expose
    private Double bonusBalance;
    @Expose
    private Integer zBalance;
    @Expose
    private Boolean emailVerified;
    @Expose
    private TicketzInfo ticketz;
    @Expose
    private LeaderboardInfo leaderboards;

    public User() {
    }

    /**
     * Builds a User carrying only the given email: id, names, URLs and nested objects stay null,
     * canUpdateUsername is false and every balance getter returns 0.
     */
    public static User updateEmail(String aEmail) {
        User user = new User();
        user.email = aEmail;

        return user;
    }


    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public boolean getCanUpdateUsername() {
        return canUpdateUsername;
    }

    /**
     * A null balance, for example one absent from the parsed data, reads as 0.0 rather than
     * failing on unboxing; the bonus and zBalance getters below work the same way.
     */
    public double getCashBalance() {
        return cashBalance == null ? 0 : cashBalance.doubleValue();
    }

    public double getBonusBalance() {
        return bonusBalance == null ? 0 : bonusBalance.doubleValue();
    }

    public int getZBalance() {
        return zBalance == null ? 0 : zBalance.intValue();
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public TicketzInfo getTicketzInfo() {
        return ticketz;
    }

    public LeaderboardInfo getLeaderboardInfo() {
        return leaderboards;
    }

    @Override
    public String toString() {
        // Leaves out avatarUrl, flagUrl, canUpdateUsername and the nested objects, so two users
        // that differ only there print alike.
        return "User{" +
                "id=" + id +
                ",username=" + username +
                ",cashBalance=" + cashBalance +
                ",bonusBalance=" + bonusBalance +
                ",zBalance=" + zBalance +
                ",email=" + email +
                ",emailVerified=" + emailVerified +
                "}";
    }

    ////////////////////////////////////////////
    // Parcelable
    ////////////////////////////////////////////

    protected User(Parcel in) {
        // Reads must mirror writeToParcel field for field; moving or dropping one read shifts
        // every later value onto the wrong field.
        id = in.readString();
        username = in.readString();
        // Booleans travel as one byte, and any non-zero byte reads back as true.
        canUpdateUsername = in.readByte() != 0;
        avatarUrl = in.readString();
        flagUrl = in.readString();
        email = in.readString();
        // A leading byte says whether a value follows: 0 means null and nothing more is read, so
        // cashBalance 12.5 arrives as byte 1 then 12.5, while null arrives as byte 0 alone.
        cashBalance = in.readByte() == 0 ? null : in.readDouble();
        bonusBalance = in.readByte() == 0 ? null : in.readDouble();
        zBalance = in.readByte() == 0 ? null : in.readInt();
        byte emailVerifiedVal = in.readByte();
        // Three-state byte: 2 restores null, 0 restores false and any other value restores true,
        // so an unknown verification state is not turned into false.
        emailVerified = (emailVerifiedVal == 2) ? null : emailVerifiedVal != 0;
        // readValue needs the nested type's class loader to rebuild it from what writeValue
        // stored, and returns null when null was written.
        ticketz = (TicketzInfo) in.readValue(TicketzInfo.class.getClassLoader());
        leaderboards = (LeaderboardInfo) in.readValue(LeaderboardInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields carry file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeByte((byte) (canUpdateUsername ? 1 : 0));
        dest.writeString(avatarUrl);
        dest.writeString(flagUrl);
        dest.writeString(email);
        // Writes only the marker 0 for null, so the constructor must not attempt to read a double
        // after it.
        if (cashBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(cashBalance);
        }
        if (bonusBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(bonusBalance);
        }
        if (zBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(zBalance);
        }
        if (emailVerified == null) {
            // Uses 2 rather than 0 so that null stays distinct from false on the way back.
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (emailVerified ? 1 : 0));
        }
        dest.writeValue(ticketz);
        dest.writeValue(leaderboards);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Nested summary whose five primitive fields default to zero when absent from parsed data; its
     * parcel form is those fields in declaration order, with no markers because none can be null.
     */
    public static class TicketzInfo implements Parcelable {
        @Expose
        private long balance;
        @Expose
        private int multiplier;
        @Expose
        private int nextMultiplier;
        @Expose
        private long progress;
        @Expose
        private long goal;

        public long getBalance() {
            return balance;
        }

        public int getMultiplier() {
            return multiplier;
        }

        public int getNextMultiplier() {
            return nextMultiplier;
        }

        public long getProgress() {
            return progress;
        }

        public long getGoal() {
            return goal;
        }

        ////////////////////////////////////////////
        // Parcelable
        ////////////////////////////////////////////

        protected TicketzInfo(Parcel in) {
            // Two longs, two ints and a long, in exactly the order writeToParcel uses.
            balance = in.readLong();
            multiplier = in.readInt();
            nextMultiplier = in.readInt();
            progress = in.readLong();
            goal = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(balance);
            dest.writeInt(multiplier);
            dest.writeInt(nextMultiplier);
            dest.writeLong(progress);
            dest.writeLong(goal);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<TicketzInfo> CREATOR = new Parcelable.Creator<TicketzInfo>() {
            @Override
            public TicketzInfo createFromParcel(Parcel in) {
                return new TicketzInfo(in);
            }

            @Override
            public TicketzInfo[] newArray(int size) {
                return new TicketzInfo[size];
            }
        };
    }

    /**
     * Nested summary of two ranks and two winnings; like TicketzInfo it has no nullable fields, so
     * each field is parceled directly.
     */
    public static class LeaderboardInfo implements Parcelable {
        @Expose
        private int cashRank;
        @Expose
        private double cashWinnings;
        @Expose
        private int zRank;
        @Expose
        private int zWinnings;

        public int getCashRank() {
            return cashRank;
        }

        public double getCashWinnings() {
            return cashWinnings;
        }

        public int getZRank() {
            return zRank;
        }

        public int getZWinnings() {
            return zWinnings;
        }

        ////////////////////////////////////////////
        // Parcelable
        ////////////////////////////////////////////

        protected LeaderboardInfo(Parcel in) {
            // Int, double, int, int: must stay in the same order and types as writeToParcel, or
            // later fields read garbage.
            cashRank = in.readInt();
            cashWinnings = in.readDouble();
            zRank = in.readInt();
            zWinnings = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(cashRank);
            dest.writeDouble(cashWinnings);
            dest.writeInt(zRank);
            dest.writeInt(zWinnings);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<LeaderboardInfo> CREATOR = new Parcelable.Creator<LeaderboardInfo>() {
            @Override
            public LeaderboardInfo createFromParcel(Parcel in) {
                return new LeaderboardInfo(in);
            }

            @Override
            public LeaderboardInfo[] newArray(int size) {
                return new LeaderboardInfo[size];
            }
        };
    }
}

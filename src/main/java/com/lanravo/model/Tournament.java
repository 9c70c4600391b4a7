/*
 * A tournament as the server describes it, with nested types for its rules, its prize lists, its
 * optional live event and that event's ticket offers. The list rows read the subscription flag,
 * the entries required and the live event to decide what they offer. Of these types, only the
 * tournament and its ticket offers parcel themselves, through their JSON form.
 */
package com.lanravo.model;

import java.util.ArrayList;
import java.util.List;

public class Tournament extends JsonParcelable {
    private String id;
    private String name;
    private boolean cash;
    private boolean subscribed;
    /**
     * Read through getEntries_required. A value above zero, together with a live event that has
     * offers, makes a row show the offers button.
     */
    private int entriesRequired;
    private double totalCashPrize;
    private int totalZPrize;
    /**
     * Has no initial value, so it stays null when the tournament has no live event.
     * TournamentViewHolder checks for this before reading offers.
     */
    private LiveEvent liveEvent;
    /**
     * The prize lists start empty, so a tournament built without them reads them as empty.
     */
    private List<CustomPrize> customPrizes = new ArrayList<>();
    private List<Prize> prizes = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCash() {
        return cash;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public int getEntries_required() {
        return entriesRequired;
    }

    public double getTotalCashPrize() {
        return totalCashPrize;
    }

    public int getTotalZPrize() {
        return totalZPrize;
    }

    public LiveEvent getLiveEvent() {
        return liveEvent;
    }

    public List<CustomPrize> getCustomPrizes() {
        return customPrizes;
    }

    public List<Prize> getPrizes() {
        return prizes;
    }

    public static final Creator<Tournament> CREATOR = creator(Tournament.class);

    public static class Rule {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public static class CustomPrize {
        private int position;
        private String name;

        public int getPosition() {
            return position;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Pairs a position with an amount and has no getters.
     */
    public static class Prize {
        private int position;
        private double amount;
    }

    public static class LiveEvent {
        private String name;
        private String end;
        private String streamUrl;
        private String shareMessage;
        private String rules;
        /**
         * Starts empty, so the offers check and showTicketOffers can call isEmpty and size on it
         * directly.
         */
        private List<TicketOffer> ticketOffers = new ArrayList<>();

        public String getName() {
            return name;
        }

        public String getEnd() {
            return end;
        }

        public String getStream_url() {
            return streamUrl;
        }

        public String getShare_message() {
            return shareMessage;
        }

        public String getRules() {
            return rules;
        }

        public List<TicketOffer> getTicketOffers() {
            return ticketOffers;
        }

        public static class TicketOffer extends JsonParcelable {
            private String id;
            private String title;
            private int entries;
            /**
             * Kept as a string and shown as given in the offer's label.
             */
            private String price;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getEntries() {
                return entries;
            }

            public String getPrice() {
                return price;
            }

            public static final Creator<TicketOffer> CREATOR = creator(TicketOffer.class);
        }
    }
}

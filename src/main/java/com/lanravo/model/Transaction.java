/*
 * The two factories fill in the type and the ids that each kind needs. No code here sets id, and a
 * claim leaves tournamentId null.
 */
package com.lanravo.model;

/**
 * A payment transaction: a Ticketz prize claim or an entry purchase.
 */
public class Transaction {
    public static final String TYPE_CLAIM_TICKETZ_PRIZE = "CLAIM_TICKETZ_PRIZE";
    public static final String TYPE_PURCHASE_ENTRIES = "PURCHASE_ENTRIES";

    private String id;
    private String type;
    private String itemId;
    private String tournamentId;

    public static Transaction createClaimTicketzPrize(TicketzPrize aPrize) {
        Transaction transaction = new Transaction();
        transaction.type = TYPE_CLAIM_TICKETZ_PRIZE;
        transaction.itemId = aPrize.getId();
        return transaction;
    }

    public static Transaction createPurchaseEntries(Tournament aTournament, Tournament.LiveEvent.TicketOffer aOffer) {
        Transaction transaction = new Transaction();
        transaction.type = TYPE_PURCHASE_ENTRIES;
        // A purchase names the offer as its item and also names the tournament it belongs to. For
        // example, offer o1 in tournament t1 gives itemId o1 and tournamentId t1.
        transaction.itemId = aOffer.getId();
        transaction.tournamentId = aTournament.getId();
        return transaction;
    }
}

/*
 * Carries the number of entries left after a purchase and parcels through its JSON form.
 */
package com.lanravo.model;

public class PurchaseEntriesResponse extends JsonParcelable {
    private int entriesRemaining;

    public int getEntriesRemaining() {
        return entriesRemaining;
    }

    public static final Creator<PurchaseEntriesResponse> CREATOR = creator(PurchaseEntriesResponse.class);
}

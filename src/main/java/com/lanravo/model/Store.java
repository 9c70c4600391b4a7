/*
 * Holds a stored card and PayPal credentials. Each of these parcels through JSON and has a
 * toString for display.
 */
package com.lanravo.model;

public class Store {
    private StoredCard storedCard;
    private PayPalCredentials payPalCredentials;

    public StoredCard getStoredCard() {
        return storedCard;
    }

    public PayPalCredentials getPayPalCredentials() {
        return payPalCredentials;
    }

    public static class StoredCard extends JsonParcelable {
        private String brand;
        private String lastFour;

        @Override
        public String toString() {
            // For example, brand X with lastFour 1234 reads "X •••• 1234". A null field prints as
            // null.
            return brand + " •••• " + lastFour;
        }

        public static final Creator<StoredCard> CREATOR = creator(StoredCard.class);
    }

    public static class PayPalCredentials extends JsonParcelable {
        private String email;

        @Override
        public String toString() {
            // Shows the account's email after the word PayPal.
            return "PayPal " + email;
        }

        public static final Creator<PayPalCredentials> CREATOR = creator(PayPalCredentials.class);
    }
}

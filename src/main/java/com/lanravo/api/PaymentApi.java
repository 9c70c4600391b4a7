/*
 * Two POSTs for a user id on the payment server, reached through ApiTransactions.payment(): one
 * creates a transaction under a transaction-id header and returns an array of transactions, and
 * one buys entries with a Transaction body.
 */
package com.lanravo.api;

import com.lanravo.model.PurchaseEntriesResponse;
import com.lanravo.model.Transaction;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Transactions and entry purchases on the payment server.
 */
public interface PaymentApi {

    /**
     * The X-Lanravo-Transaction-Id header is the same one joinMatch sends to the main server.
     */
    @POST("/api/v1/users/{user_id}/transactions")
    void createNewTransaction(@Path("user_id") String userId, @Header("X-Lanravo-Transaction-Id") String transactionId,
                              @Body Transaction transaction, Callback<Transaction[]> callback);

    @POST("/api/v1/users/{user_id}/entries")
    void purchaseEntries(@Path("user_id") String userId, @Body Transaction purchase,
                         Callback<PurchaseEntriesResponse> callback);
}

/*
 * Runs API calls against the local server and checks what reaches it and what comes back. await
 * passes a LanravoCallback that stores either the success value or the error in result, then runs
 * the main looper until one arrives. The first test checks the auth, game, SDK-version and device
 * headers, and that a claimed prize updates the user's balance. The second checks that a 404 and a
 * stopped server each reach failure with the expected kind and status, and that the error dialog's
 * positive button calls the registered GeneralAlertDialog listener.
 */
package com.lanravo.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.lanravo.Lanravo;
import com.lanravo.LanravoTestCase;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.TicketzPrize;
import com.lanravo.model.Tournament;
import com.lanravo.model.Transaction;
import com.lanravo.model.User;
import com.lanravo.stub.LanravoServer;
import com.lanravo.util.DeviceUtils;
import com.ralvolor.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import retrofit.RetrofitError;
import retrofit.SkillzError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApiClientTest extends LanravoTestCase {
    /**
     * Shared between the callback and await; it is reset before each call so an earlier value
     * cannot end the wait.
     */
    private Object result;

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Object await(Activity activity, Consumer<LanravoCallback> call) throws Exception {
        result = null;
        call.accept(new LanravoCallback(activity) {
            public void success(Object o) {
                result = o;
            }

            public void failure(SkillzError e) {
                result = e;
            }
        });
        Host.waitFor(() -> result != null);
        return result;
    }

    @Test
    public void callsReachTheServerWithTheSdkHeaders() throws Exception {
        signIn();
        ApiClient client = ApiClient.getInstance(main);
        assertEquals("u1", ((User) await(main, cb -> client.user().getUser(cb))).getId());
        assertEquals("Winter Live", ((Tournament) await(main, cb -> client.api().getTournament("t3", cb)))
                .getLiveEvent().getName());
        // The user request is read back from the server so its headers can be compared.
        LanravoServer.Request r = server.last("GET", "/api/v1/user");
        assertEquals("Bearer tok-test", r.headers.get("authorization"));
        assertEquals("cubis-for-cash", r.headers.get("x-lanravo-game"));
        assertEquals("2.1.1.86", r.headers.get("x-lanravo-sdk-version"));
        // The device id is computed the same way on the test side, so both must agree.
        assertEquals(new DeviceUtils(main).getDeviceId(), r.headers.get("x-lanravo-device-id"));

        // The claim is built from a prize that has only an id.
        Transaction claim = Transaction.createClaimTicketzPrize(
                Lanravo.GSON.fromJson("{\"id\":\"z1\"}", TicketzPrize.class));
        await(main, cb -> ApiTransactions.getInstance(main).payment().createNewTransaction("u1", "tx-1", claim, cb));
        // The transaction id passed to the call comes back as the request's transaction-id header.
        assertEquals("tx-1", server.last("POST", "/api/v1/users/u1/transactions").headers.get("x-lanravo-transaction-id"));
        assertEquals(200, server.user().getAsJsonObject("ticketz").get("balance").getAsInt());
    }

    @Test
    public void aRefusedCallReachesFailureAndOffersTheRegisteredRetry() throws Exception {
        signIn();
        // The error dialog needs a screen to appear on; Host.follow starts the home screen that
        // the launch asked for.
        Host.sdk("LanravoLaunch", 0);
        FragmentActivity home = (FragmentActivity) Host.follow();
        boolean[] retried = {false};
        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
            public void onDialogPositiveClick(DialogFragment dialog) {
                retried[0] = true;
            }

            public void onDialogNegativeClick(DialogFragment dialog) {
            }
        });
        // t9 is unknown to the server, so the call fails with HTTP 404 and the server's message.
        SkillzError error = (SkillzError) await(home, cb -> ApiClient.getInstance(home).api().getTournament("t9", cb));
        assertEquals(RetrofitError.Kind.HTTP, error.getKind());
        assertEquals(404, error.getStatus());
        assertEquals("Tournament not found", error.getMessage());
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Tournament not found"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> retried[0]);

        // With the server stopped no response arrives, so the error kind is NETWORK and the status
        // is 0; restarting it leaves the server running for the rest of the test.
        server.stop();
        error = (SkillzError) await(main, cb -> ApiClient.getInstance(main).user().getUser(cb));
        assertEquals(RetrofitError.Kind.NETWORK, error.getKind());
        assertEquals(0, error.getStatus());
        server.restart();
    }
}

/*
 * Tests buying entries for a live event. The PLAY row's offers button opens a list of offers, the
 * chosen offer opens a purchase screen, and Buy posts the purchase and then shows either the
 * server's error or a confirmation. After the first successful purchase with no stored email, OK
 * asks for an email, saves it to the user and returns home with an empty back stack; once an email
 * is stored, OK goes straight home.
 */
package com.lanravo;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.CaptureEmailFragment;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.fragment.PurchaseEntriesConfrimFragment;
import com.lanravo.fragment.PurchaseEntriesFragment;
import com.lanravo.util.LanravoPrefs;
import com.ralvolor.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;

public class PurchaseEntriesTest extends LanravoTestCase {
    private HomeActivity home;

    private Fragment top() {
        // The screen's fragment sits in android.R.id.content, so the one found there is the one on
        // top.
        return home.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private String topTexts() {
        return Host.texts(top().getView());
    }

    /** Taps "Get entries" on the live event's row of the PLAY list and picks an offer. */
    private void pick(int offer) throws Exception {
        View[] row = new View[1];
        // The array carries the found row out of the lambda used for waiting.
        Host.waitFor(() -> (row[0] = row(home.getWindow().getDecorView(), "Winter Live")) != null);
        row[0].findViewById(R.id.skz_tournament_offers).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, offer, offer);
        // The purchase screen opens after the offer click, so the test waits for it.
        Host.waitFor(() -> top() instanceof PurchaseEntriesFragment);
    }

    private void buy() throws Exception {
        top().getView().findViewById(R.id.skz_purchase_buy).performClick();
        // Buy ends either on the confirmation screen or in the general alert, so the wait covers
        // both outcomes.
        Host.waitFor(() -> top() instanceof PurchaseEntriesConfrimFragment || home.getSupportFragmentManager().findFragmentByTag("general_alert") != null);
    }

    @Test
    public void liveEventOfferIsBoughtOnlyWhenBillingPaysThenAsksForEmail() throws Exception {
        signIn();
        Host.sdk("LanravoLaunch", 0);
        home = (HomeActivity) Host.follow();
        server.tournament("t3").addProperty("entries_remaining", 3);
        Host.waitFor(() -> row(home.getWindow().getDecorView(), "Cash Cup") != null);
        // Cash Cup's row has no "Get entries" button; only the live event's row offers entries.
        assertFalse(Host.texts(row(home.getWindow().getDecorView(), "Cash Cup")).contains("Get entries"));
        // Offer index 1 is picked, and the purchase screen lists its name, entry count, price,
        // card and Buy button.
        pick(1);
        assertEquals("Buy entries", home.getTitle());
        assertEquals("Pro Pack\n20\n$2.99\nVISA •••• 4242\nBuy\n", topTexts());

        buy();
        // The first purchase is refused: the error shows, one entries post was made, no purchase
        // is recorded and the purchase screen stays up.
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Payment declined"));
        assertEquals(1, server.count("POST", "/api/v1/users/u1/entries"));
        assertTrue(server.purchases.isEmpty());
        assertTrue(top() instanceof PurchaseEntriesFragment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // paid makes the test server accept the next purchase.
        server.paid = true;
        buy();
        // The confirmation lists the event, the offer, the 20 entries bought and the new count: 3
        // remaining plus 20 gives 23.
        assertEquals("Winter Live\nPro Pack\n20\n20\n23\nOK\n", topTexts());
        // Offer index 1 was o2.
        assertEquals(Arrays.asList("o2"), server.purchases);

        top().getView().findViewById(R.id.confirm_button).performClick();
        Host.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("CaptureEmailFragment") != null);
        Fragment capture = home.getSupportFragmentManager().findFragmentByTag("CaptureEmailFragment");
        assertTrue(Host.texts(capture.getView()).startsWith("Enter your email to receive your receipts."));
        EditText input = capture.getView().findViewById(R.id.skz_prompt_input);
        capture.getView().findViewById(R.id.skz_prompt_button).performClick();
        // An empty input is refused with an error on the field.
        assertEquals("Enter a valid email address.", String.valueOf(input.getError()));
        input.setText("cubis@example.com");
        capture.getView().findViewById(R.id.skz_prompt_button).performClick();
        // Saving the email returns home, and the wait on the Free Play row lets the list finish
        // loading.
        Host.waitFor(() -> top() instanceof HomeFragment && row(home.getWindow().getDecorView(), "Free Play") != null);
        assertEquals("cubis@example.com", server.user().get("email").getAsString());
        assertEquals("cubis@example.com", LanravoPrefs.instance(home).getUser().getEmail());
        assertFalse(capture.isAdded());
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        // Only the valid email led to a PUT of the user.
        assertEquals(1, server.count("PUT", "/api/v1/user"));

        // With an email now stored, OK on the next purchase goes straight home.
        pick(0);
        buy();
        top().getView().findViewById(R.id.confirm_button).performClick();
        Host.waitFor(() -> top() instanceof HomeFragment);
        // Offer index 0 is o1, recorded after o2.
        assertEquals(Arrays.asList("o2", "o1"), server.purchases);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("CaptureEmailFragment"));
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }
}

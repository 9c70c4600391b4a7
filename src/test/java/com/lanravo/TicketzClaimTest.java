/*
 * Tests claiming a Ticketz prize from its details screen, with a target fragment that records each
 * claimed prize id. The first claim asks for a birth date and refuses anyone one day short of 18,
 * then asks for an email and its verification, which the test server grants once its verify link
 * is posted. A second claim is refused by the server and retried from the alert. In the other test
 * the stored balance is below the prize cost, so the SDK shows the not-enough alert and sends no
 * transaction.
 */
package com.lanravo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.TicketzDetailsFragment;
import com.lanravo.model.TicketzPrize;
import com.lanravo.util.LanravoPrefs;
import com.ralvolor.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TicketzClaimTest extends LanravoTestCase {
    private HomeActivity home;

    /**
     * The class is public and static so that the fragment manager can create it again; it hears
     * claims as the details fragment's target.
     */
    public static class Target extends Fragment implements TicketzDetailsFragment.TicketzDetailListener {
        final List<String> claimed = new ArrayList<>();

        @Override
        public void onTicketzPrizeClaimed(TicketzPrize aPrize) {
            claimed.add(aPrize.getId());
        }
    }

    /** Launches home and shows the stand-in's prize z1 there, for a target that hears the claim. */
    private Target show() throws Exception {
        Host.sdk("LanravoLaunch", 0);
        home = (HomeActivity) Host.follow();
        Target target = new Target();
        // commitNow adds the target at once, so it exists before the details fragment names it as
        // its target.
        home.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        TicketzDetailsFragment details = TicketzDetailsFragment.newInstance(Lanravo.GSON.fromJson("{\"id\": \"z1\", "
                + "\"title\": \"Gift Card\", \"subtitle\": \"A $5 gift card\", \"description\": \"Redeem online.\", "
                + "\"image_url\": \"" + server.url() + "/img/gift.png\", \"ticketz_cost\": 300}", TicketzPrize.class));
        // The claim result reaches the listener through this target fragment.
        details.setTargetFragment(target, 0);
        home.navigateTo(details);
        // The test waits until the details fragment is resumed, so later clicks land on a live
        // view.
        Host.waitFor(details::isResumed);
        return target;
    }

    private void confirm() {
        home.findViewById(R.id.skz_ticketz_confirm_btn).performClick();
    }

    private Fragment shown(String tag) throws Exception {
        Host.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String texts(Dialog dialog) {
        return Host.texts(dialog.getWindow().getDecorView());
    }

    private void pickDate(View age, Calendar date) {
        age.findViewById(R.id.skz_prompt_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker takes a zero-based month, the same as Calendar.MONTH, so the date passes
        // through unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the picker's OK posted, such as the toast or the next
        // fragment.
        shadowOf(getMainLooper()).idle();
    }

    private int balance() {
        // The balance is read from the test server's user, not from the stored user.
        return server.user().getAsJsonObject("ticketz").get("balance").getAsInt();
    }

    @Test
    public void claimAsksBirthDateEmailAndVerificationAndRetriesARefusedClaim() throws Exception {
        signIn();
        Target target = show();
        assertEquals("Gift Card\n300 Ticketz\nA $5 gift card\nRedeem online.\nClose\nClaim\n",
                Host.texts(home.findViewById(android.R.id.content)));

        confirm();
        View age = shown("CaptureAgeFragment").getView();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -18);
        // A birth date one day after the date 18 years ago is one day too young.
        date.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(age, date);
        assertEquals("You must be 18 or older to claim prizes.", ShadowToast.getTextOfLatestToast());
        // The refused date is not saved.
        assertFalse(home.getSharedPreferences("lanravo", 0).contains("birth_date"));
        // One day earlier, exactly 18 years ago, is accepted.
        date.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(age, date);
        // %tF formats the calendar as year-month-day, the form in which the preference stores it.
        assertEquals(String.format("%tF", date), home.getSharedPreferences("lanravo", 0).getString("birth_date", null));

        View email = shown("CaptureEmailFragment").getView();
        assertTrue(Host.texts(email).startsWith("Enter your email to save your account."));
        ((EditText) email.findViewById(R.id.skz_prompt_input)).setText("cubis@example.com");
        email.findViewById(R.id.skz_prompt_button).performClick();
        View verify = shown("VerifyEmailDialog").getView();
        assertTrue(Host.texts(verify).contains("cubis@example.com"));
        verify.findViewById(R.id.skz_prompt_button).performClick();
        // Before the link is posted, the server still reports the email as unverified.
        Host.waitFor(() -> "Your email is not verified yet.".equals(ShadowToast.getTextOfLatestToast()));
        // Posting the server's verify link marks the email as verified.
        HttpURLConnection link = (HttpURLConnection) new URL(server.url() + "/verify_email").openConnection();
        link.setRequestMethod("POST");
        assertEquals(200, link.getResponseCode());
        verify.findViewById(R.id.skz_prompt_button).performClick();
        // The second press finds the email verified, so the claim goes through and the target
        // hears it.
        Host.waitFor(() -> target.claimed.size() == 1);
        // The starting balance of 500 minus the cost of 300 leaves 200.
        assertEquals(200, balance());

        // The stored user still shows 500, so the claim goes out and the server refuses it.
        confirm();
        Dialog refused = ((DialogFragment) shown("general_alert")).getDialog();
        assertTrue(texts(refused).contains("Not enough Ticketz"));
        // Raising the server balance to 1000 lets the retry succeed.
        server.user().getAsJsonObject("ticketz").addProperty("balance", 1000);
        ((AlertDialog) refused).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> target.claimed.size() == 2);
        // 1000 minus 300 leaves 700.
        assertEquals(700, balance());
        // There are three transaction posts: the first claim, the refused claim and the retry.
        assertEquals(3, server.count("POST", "/api/v1/users/u1/transactions"));
    }

    @Test
    public void claimBeyondTheStoredBalanceShowsNotEnoughAndSendsNothing() throws Exception {
        // The email is already verified and the balance of 299 is one below the cost of 300, so
        // the claim stops at the balance check.
        server.user().addProperty("email", "cubis@example.com");
        server.user().addProperty("email_verified", true);
        server.user().getAsJsonObject("ticketz").addProperty("balance", 299);
        signIn();
        LanravoPrefs.instance(main).setBirthDate("1990-01-01");
        show();
        // The details screen shows the stored email.
        assertTrue(Host.texts(home.findViewById(android.R.id.content)).contains("cubis@example.com"));
        confirm();
        Dialog alert = ((DialogFragment) shown("general_alert")).getDialog();
        assertTrue(texts(alert).contains("You do not have enough Ticketz for this prize."));
        // No transaction is posted, because the stored balance alone refuses the claim.
        assertEquals(0, server.count("POST", "/api/v1/users/u1/transactions"));
    }
}

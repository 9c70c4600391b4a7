/*
 * Shows the startup errors passed in the intent, one line each, and hides the sign-in button so
 * there is no way forward. Without errors the button signs in anonymously in this order: a new
 * password is stored, the device UUID and password are traded for a grant, the grant is stored,
 * the user is fetched and stored, the first-launch flag is cleared, and HomeActivity replaces this
 * screen.
 */
package com.lanravo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.OAuthApi;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPrefs;
import com.lanravo.util.RandomHelper;

import java.util.ArrayList;

import retrofit.SkillzError;

/**
 * Lists the startup errors, or signs the player in anonymously and goes home.
 */
public class WelcomeActivity extends LanravoActivity {
    public static final String STARTUP_ERRORS = "startup_errors";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skz_activity_welcome);
        ArrayList<String> errors = getIntent().getStringArrayListExtra(STARTUP_ERRORS);
        Button signIn = findViewById(R.id.skz_welcome_sign_in);
        // A null list and an empty list both count as no errors.
        if (errors != null && !errors.isEmpty()) {
            LinearLayout list = findViewById(R.id.skz_welcome_content);
            for (String error : errors) {
                TextView line = new TextView(this);
                line.setText(error);
                list.addView(line);
            }
            signIn.setVisibility(View.GONE);
        } else {
            signIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signInAnonymously();
                }
            });
        }
    }

    private void signInAnonymously() {
        final LanravoPrefs prefs = LanravoPrefs.instance(this);
        final ApiClient apiClient = ApiClient.getInstance(this);
        String password = RandomHelper.generateRandomPassword();
        // Each click makes a new password and overwrites the stored one before the request goes
        // out.
        prefs.setGeneratedPassword(password);
        // "password" is the grant_type field; the device UUID is sent as the username.
        apiClient.oauth().anonymousGrant("password", prefs.getDeviceUUID(), password, new LanravoCallback<OAuthApi.Grant>(this) {
            @Override
            public void success(OAuthApi.Grant grant) {
                prefs.updateGrant(grant, System.currentTimeMillis());
                // getUser runs only after the grant is stored, because ApiClient's interceptor
                // reads the grant from the preferences to build each request's Bearer header.
                apiClient.user().getUser(new LanravoCallback<User>(WelcomeActivity.this) {
                    @Override
                    public void success(User user) {
                        prefs.updateUser(user);
                        // The first-launch flag is cleared only once the user is stored; a failure
                        // at either request leaves it set.
                        prefs.setFirstLaunch(false);
                        startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
                        // Finishing keeps Back on the home screen from returning here.
                        finish();
                    }

                    @Override
                    public void failure(SkillzError error) {
                    }
                });
            }

            @Override
            public void failure(SkillzError error) {
            }
        });
    }
}

/*
 * Shows a debug screen listing build, environment, user, push token and device details, with one
 * button to close it and one to force push registration. updateDebugText reads LanravoPrefs and
 * DeviceUtils and fills a single text view from two formatted string resources joined together. It
 * runs once when the view is created and again after the register button, so the shown push token
 * state is read again.
 */
package com.lanravo.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravo.BuildConfig;
import com.lanravo.R;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.model.User;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.Fingerprint;
import com.lanravo.util.LanravoPrefs;

public class DebugMenuFragment extends BaseLanravoFragment {

    public DebugMenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built fresh here, and the debug text is filled before the view is returned.
        View view = inflater.inflate(R.layout.fragment_debug_menu, container, false);

        updateDebugText(view);

        byIdWithClick(view, R.id.debug_menu_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the activity's back handling, so the host decides what
                // closing means.
                getActivity().onBackPressed();
            }
        });

        byIdWithClick(view, R.id.debug_menu_register, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The push token state is saved before registration is started.
                LanravoPrefs.instance(getActivity()).savePushTokenState(true);
                PushRegistrationService.register(getActivity().getApplicationContext());
                Toast.makeText(getActivity(),
                        "Registered Push",
                        Toast.LENGTH_SHORT).show();
                // Uses getView() because this click comes after onCreateView, once the returned
                // view has become the fragment's view.
                updateDebugText(getView());
            }
        });

        return view;
    }

    private void updateDebugText(View aDebugMenu) {
        LanravoPrefs prefs = LanravoPrefs.instance(getActivity().getApplicationContext());
        DeviceUtils deviceUtils = new DeviceUtils(getActivity().getApplicationContext());

        TextView debugText = byId(aDebugMenu, R.id.debug_menu_text);
        User user = prefs.getUser();
        // With no stored user, the name and id show as empty strings instead of failing.
        String showUsername = user == null ? "" : user.getUsername();
        String showUserid = user == null ? "" : user.getId();

        // The first template takes nine arguments and the second takes three; a missing push token
        // shows as "(NONE)".
        String strDebugContent =
                getString(R.string.skz_debug_menu_message_1,
                        BuildConfig.VERSION_NAME,
                        prefs.getApplicationVersion(),
                        prefs.getEnvironmentName(),
                        prefs.getGameId(),
                        showUsername,
                        showUserid,
                        prefs.getPushToken() == null ? "(NONE)" : prefs.getPushToken().token,
                        Fingerprint.fingerprint(aDebugMenu.getContext()),
                        Build.MANUFACTURER
                ) +
                        getString(R.string.skz_debug_menu_message_2,
                                Build.MODEL,
                                Build.VERSION.RELEASE,
                                deviceUtils.getDeviceId());
        debugText.setText(strDebugContent);
    }
}

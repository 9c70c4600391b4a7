// The README's start: does the host's part and no more. It starts the server stand-in and the game,
// lets the game open Lanravo (LanravoSDK.LanravoLaunch(0)), and prints the screen that opened and
// the callbacks that the game received. Run with: mvn test -Dtest=StartApp
package com.ralvolor;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startGame();
        Host.sdk("LanravoLaunch", 0);
        final Activity[] opened = new Activity[1];
        Host.waitFor(() -> (opened[0] = opened[0] != null ? opened[0] : Host.follow()) != null);
        Host.waitFor(() -> true);
        System.out.println("== " + opened[0].getClass().getSimpleName() + " ==");
        System.out.print(Host.texts(opened[0].getWindow().getDecorView()));
        System.out.println("== callbacks the game received: " + ShadowLanravoSDK.CALLS);
        Host.server.stop();
    }
}

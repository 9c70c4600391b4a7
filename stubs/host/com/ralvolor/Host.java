// Stand-in for the host's part (the Marmalade engine and the game's native code): it starts the
// game's Main activity, calls the LanravoSDK bridge as the engine's native code would (the class is
// package-private: reflection, as JNI does), runs the main looper and reads what the screens show.
package com.ralvolor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.stub.LanravoServer;
import com.lanravo.util.LanravoPrefs;
import com.ralvolor.cubisforcash.Main;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public final class Host {
    public static LanravoServer server;
    public static Activity main;
    private static Object sdk;

    /** Starts the server stand-in, the game's Main activity, and points the app at the server. */
    public static Activity startGame() {
        server = LanravoServer.start();
        main = Robolectric.buildActivity(Main.class).setup().get();
        LanravoPrefs.instance(main).setServerUrl(server.url());
        sdk = null;
        return main;
    }

    /** Calls a LanravoSDK method as the engine's native code does. */
    public static Object sdk(String method, Object... args) throws Exception {
        Class<?> type = Class.forName("com.ralvolor.LanravoSDK");
        if (sdk == null) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            sdk = constructor.newInstance();
        }
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(sdk, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Runs the main looper (moving its clock a little) until the condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not met in 20 s");
    }

    /** Starts the next activity that the app asked for, as Android would, or returns null. */
    public static Activity follow() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible texts of a view tree, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}

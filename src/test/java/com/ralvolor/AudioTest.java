/*
 * Creates the audio bridge through its private constructor, as the engine does, and drives its
 * methods by name. createAudio gives every data source a 1000 ms length and collects each
 * MediaPlayer shadow, set to assert on calls in an invalid state. a calls s3eAudioNative_<name>
 * with the given arguments, and run moves the main looper clock and returns the newest player. The
 * tests cover playing, finishing, looping, volume clamping to 0..255, muting and removal for
 * sounds and music.
 */
package com.ralvolor;

import com.lanravo.LanravoTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's part: it makes s3eAudioNative and calls its methods (package-private: reflection, as JNI). */
public class AudioTest extends LanravoTestCase {
    /**
     * Players in creation order, so the newest is always the last.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Object audio;

    @Before
    public void createAudio() throws Exception {
        // Each source lasts 1000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // as a device: a released player throws
            players.add(shadow);
        });
        Constructor<?> c = Class.forName("s3eAudioNative").getDeclaredConstructor();
        c.setAccessible(true);
        audio = c.newInstance();
    }

    private Object a(String name, Object... args) throws Exception {
        for (Method m : audio.getClass().getDeclaredMethods()) {
            // The first declared method with that name and argument count is used; parameter types
            // are not compared.
            if (m.getName().equals("s3eAudioNative_" + name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(audio, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private ShadowMediaPlayer run(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        return players.get(players.size() - 1);
    }

    @Test
    public void sounds() throws Exception {
        int click = (int) a("addSoundFile", "", "silence.wav");
        int beep = (int) a("addSoundFile", null, "silence.wav");
        a("playSound", click);
        assertEquals(true, a("isSoundPlaying", click));
        assertEquals(State.STARTED, run(100).getState());
        // 1100 ms in all is past the 1000 ms length, so the click has ended.
        run(1000);
        assertEquals(false, a("isSoundPlaying", click));
        a("setSoundVolume", click, 128); // its player finished and was released on its own
        a("playSoundLooped", beep, 2);
        // Still playing at 2600 ms, longer than one play, and stopped by 3600 ms.
        run(2600);
        assertEquals(true, a("isSoundPlaying", beep));
        run(1000);
        assertEquals(false, a("isSoundPlaying", beep));

        // Volumes clamp to 0..255: 300 reads 255 and -3 reads 0.
        a("setSoundVolume", beep, 300);
        assertEquals(255, a("getSoundVolume", beep));
        a("setSoundVolume", beep, -3);
        assertEquals(0, a("getSoundVolume", beep));
        a("setSoundVolume", beep, 51);
        a("playSound", beep);
        // 51 / 255 gives a player volume of 0.2.
        assertEquals(0.2f, run(10).getLeftVolume(), 0.001f);
        a("setSoundVolumeAll", 999);
        assertEquals(255, a("getSoundVolumeAll"));
        a("stopSound", beep);
        assertEquals(false, a("isSoundPlaying", beep));

        // Neither the muted play nor the play after removal may create a player.
        int made = players.size();
        a("setSoundMutedAll", true);
        a("playSound", click);
        a("setSoundMutedAll", false);
        a("removeSound", click);
        a("playSound", click);
        assertEquals(made, players.size());
        assertEquals(false, a("isSoundPlaying", click));
    }

    @Test
    public void music() throws Exception {
        // 400 ms of play passes before the pause, so the resumed position shows whether playback
        // kept its place.
        int song = (int) a("addMusicFile", "", "silence.wav");
        a("playMusic", song);
        run(400);
        a("pauseMusic", song);
        assertEquals(false, a("isMusicPlaying", song));
        a("resumeMusic", song);
        ShadowMediaPlayer resumed = run(10);
        assertEquals(true, a("isMusicPlaying", song));
        assertEquals(State.STARTED, resumed.getState());
        assertTrue(resumed.getCurrentPositionRaw() >= 400);
        a("stopMusic", song);
        assertEquals(false, a("isMusicPlaying", song));
        a("playMusic", song);
        // After a stop, playing again starts from the beginning, below 400 ms.
        assertTrue(run(10).getCurrentPositionRaw() < 400);

        a("setMusicVolume", song, 256);
        assertEquals(255, a("getMusicVolume", song));
        // -1 clamps to 0, and the song's own volume then reads 0 as well.
        a("setMusicVolumeAll", -1);
        assertEquals(0, a("getMusicVolumeAll"));
        assertEquals(0, a("getMusicVolume", song));
        run(1000);
        a("pauseMusic", song); // the song finished and its player was released on its own
        a("setMusicVolume", song, 128);
        a("stopMusicAll");
        // Counted after stopMusicAll: neither the play at all-volume 0 nor the muted play nor the
        // play after removal creates a player.
        int made = players.size();
        a("playMusic", song);
        a("setMusicVolumeAll", 255);
        a("setMusicMutedAll", true);
        a("playMusic", song);
        assertEquals(made, players.size());
        assertEquals(true, a("getMusicMutedAll"));
        a("setMusicMutedAll", false);
        a("removeMusic", song);
        a("playMusic", song);
        assertEquals(made, players.size());
    }
}

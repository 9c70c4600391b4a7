/*
 * Checks that preference changes reach the shared_prefs XML file that the next start reads: a
 * second seen live event is saved, and removing a registered push id drops it from the file.
 */
package com.lanravo.util;

import android.app.QueuedWork;

import com.lanravo.LanravoTestCase;
import com.lanravo.push.PushToken;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LanravoPrefsTest extends LanravoTestCase {

    @Test
    public void changedSetsReachTheFileThatTheNextStartReads() throws Exception {
        LanravoPrefs prefs = LanravoPrefs.instance(main);
        prefs.setSeenLiveEvents("t1");
        prefs.setSeenLiveEvents("t3");
        assertTrue(onDisk().contains("<string>t3</string>"));

        PushToken token = new PushToken("gcm-1");
        // The same token object is saved twice with different ids, so both pt1 and pt2 are written
        // before pt1 is removed.
        token.id = "pt1";
        prefs.savePushToken(token);
        token.id = "pt2";
        prefs.savePushToken(token);
        // Reading the file here first flushes the saves, so the removal is checked against written
        // data.
        onDisk();
        prefs.removeRegisteredPushID("pt1");
        assertFalse(onDisk().contains("<string>pt1</string>"));
    }

    private String onDisk() throws Exception {
        // waitToFinish blocks until pending SharedPreferences apply() writes are done, so the file
        // read is current.
        QueuedWork.waitToFinish();
        File file = new File(main.getApplicationInfo().dataDir, "shared_prefs/lanravo.xml");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}

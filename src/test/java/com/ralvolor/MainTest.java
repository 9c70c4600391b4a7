/*
 * Checks that the activity held in main is the one LoaderAPI reports.
 */
package com.ralvolor;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.lanravo.LanravoTestCase;

import org.junit.Test;

import static org.junit.Assert.assertSame;

public class MainTest extends LanravoTestCase {

    @Test
    public void mainIsTheLoaderActivity() {
        assertSame(main, LoaderAPI.getActivity());
    }
}

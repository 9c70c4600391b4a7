package com.ralvolor;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ralvolor.cubisforcash.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void mainIsTheLoaderActivity() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertSame(main, LoaderAPI.getActivity());
    }
}

package com.fenletix.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's start as a person sees it: the launcher opens the splash screen, which opens home.
 * Also the README's Run command, which prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void launcherOpensSplashThenHome() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        Activity splash = Screens.open(launch);
        assertEquals(SplashScreenActivity.class, splash.getClass());

        Activity home = Screens.next(5000);
        assertEquals(HomeActivity.class, home.getClass());
        List<String> texts = Screens.texts(home);
        System.out.println("Home screen shows: " + texts);
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.install_profile)));
    }
}

package com.fenletix.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start as a person sees it: the launcher opens the splash screen, which opens home.
 * Also the README's Run command, which prints each screen; with -Dlink=... it then opens that
 * link as another app would and follows enrollment (yes, no lock or PIN 1234, no fingerprint).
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
        assertTrue(texts.toString(), texts.contains("Welcome to Security"));

        Menu drawer = ((HomeActivity) home).getMenu();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++)
        {
            entries.add(drawer.getItem(i).getTitle().toString().trim());
        }
        assertEquals(Arrays.asList("Install profile", "Settings", "About Security", "Licenses"), entries);

        // -Dlink=...: the link as another app opens it, followed screen by screen to home.
        String link = System.getProperty("link");
        if (link != null)
        {
            Activity last = Enroll.follow(Screens.open(Enroll.view(link)), null, System.out);
            if (last instanceof BaseSuccessActivity)
            {
                Enroll.tap(last, R.id.center_button);
                System.out.println("Home screen shows: " + Screens.texts(Screens.open(new Intent(context, HomeActivity.class))));
            }
            else if (last == null && ShadowDialog.getLatestDialog() instanceof AlertDialog)
            {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                Activity info = Screens.next(5000);
                System.out.println(info == null ? "" : info.getClass().getSimpleName() + ": " + Screens.texts(info));
            }
        }
    }
}

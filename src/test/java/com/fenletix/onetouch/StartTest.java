package com.fenletix.onetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import com.fenletix.onetouch.pki.Assignment;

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
 * Also the README's Run command, which prints each screen; with -Dlink=... it then opens each
 * link as another app would and follows enrollment (yes, no lock or PIN 1234, no fingerprint) or
 * a request (its form confirmed, PIN 1234 where asked).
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

        // -Dlink=...: each link (several separated by spaces) as another app opens it, followed
        // screen by screen: an enrollment to home, a request to its form, which is confirmed.
        String links = System.getProperty("link");
        for (String link : links == null ? new String[0] : links.trim().split("\\s+"))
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
            else if (last != null)
            {
                confirm(Screens.next(Enroll.TIMEOUT));
            }
        }
    }

    /**
     * From the screen after a request link's first one: prints each screen, confirms the form with
     * its first CONFIRM button (PIN 1234 where one is asked for) and prints how it ended.
     */
    private static void confirm(Activity screen) throws Exception
    {
        while (screen != null && !(screen instanceof AssignmentConfirmActivity))
        {
            System.out.println(screen.getClass().getSimpleName() + ": " + Screens.texts(screen));
            if (screen instanceof AssignmentActivity)
            {
                Assignment request = Assignment.parseJson(screen.getIntent().getStringExtra(AssignmentActivity.ASSIGNMENT).getBytes());
                ((AssignmentActivity) screen).confirmAssignment(request.nomap_findFirstConfirmButton());
            }
            else if (screen instanceof AssignmentPasswordActivity)
            {
                Enroll.enter(screen, "1234");
            }
            screen = Screens.next(Enroll.TIMEOUT);
        }
        if (screen != null)
        {
            Screens.waitFor(screen::isFinishing, Enroll.TIMEOUT);
        }
        System.out.println(screen != null && screen.isFinishing() ? "Request confirmed"
                : "Dialog: " + Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }
}

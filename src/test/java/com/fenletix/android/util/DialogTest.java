/*
 * Runs the dialog helper inside a started licences screen and inspects each dialog it shows
 * through the shadow dialog registry. Each show is followed by latest() to fetch that dialog,
 * press() to click a button and let posted main-thread work run, and texts() to read what is
 * visible. The error variant is also checked to finish the activity only after its button is
 * pressed, not when it is shown.
 */
package com.fenletix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenletix.onetouch.LicensesActivity;
import com.fenletix.onetouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's alert dialogs: they show the caller's title, message and buttons, and a press reaches
 * that button's listener and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTest
{
    @Test
    public void showsTextsAndButtonsAndPressReachesListener()
    {
        Activity activity = Robolectric.buildActivity(LicensesActivity.class).setup().get();
        // Each listener appends its own tag, so a list holding a single entry proves that only the
        // pressed button's callback ran.
        List<String> pressed = new ArrayList<>();

        Dialog.show(activity, R.style.MyAlertDialogStyle, "Delete", "Delete push tokens?",
                "Yes", () -> pressed.add("yes"), "No", () -> pressed.add("no"));
        AlertDialog dialog = latest();
        // The expected list follows depth-first view order, which here puts the negative label
        // ahead of the positive one.
        assertEquals(Arrays.asList("Delete", "Delete push tokens?", "No", "Yes"), texts(dialog.getWindow().getDecorView()));
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("no"), pressed);
        assertFalse(dialog.isShowing());

        // The only button has a null listener, and pressing it must still close the dialog.
        Dialog.show(activity, R.style.MyAlertDialogStyle, "Offline", "No connection", "OK", null);
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(latest().isShowing());

        Dialog.showErrorAndFinnish(activity, R.style.MyAlertDialogStyle, "broken");
        dialog = latest();
        assertEquals(Arrays.asList("Error", "broken", activity.getString(android.R.string.ok)), texts(dialog.getWindow().getDecorView()));
        // Checked before the press, so showing the error alone must not finish the activity.
        assertFalse(activity.isFinishing());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private static AlertDialog latest()
    {
        // Returns the most recently shown dialog, so call it right after the show it is meant to
        // inspect.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        // Runs queued main-thread work, such as dismissal and listener calls, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private static List<String> texts(View view)
    {
        List<String> texts = new ArrayList<>();
        // Hidden views and their whole subtrees are skipped, and empty TextViews add nothing, so
        // unused buttons and empty panels stay out of the list.
        if (view.getVisibility() == View.VISIBLE)
        {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

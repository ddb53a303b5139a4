/*
 * Builds a developer screen of clickable rows that open diagnostic views, alter stored profiles or
 * load sample assignments. onCreate wires each row to this activity as its click listener, and
 * onClicked matches the clicked row by reference to choose an action. Storage text is gathered
 * from StorageAndroid and shown in MoreInfoActivity. Assignments come either from a user-picked
 * file, through startActivityForResult and onActivityResult with request code 12, or from the
 * embedded JSON array, and are opened in DeveloperAssignmentActivity.
 */
package com.fenletix.onetouch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.Close;
import com.fenletix.commons.util.FileUtil;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.ProfileDisplayName;
import com.fenletix.onetouch.profile.AllowQuickMode;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfilePush;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.onetouch.storage.StorageAndroidFingerprint;
import com.fenletix.onetouch.storage.StorageAndroidPKIData;
import com.fenletix.onetouch.storage.StorageOATH;

import java.io.InputStream;
import java.util.List;

public class DeveloperActivity extends BaseActivity
                              implements    TitleTextButtonSwitcherRow.OnClickListener
{
    /**
     * Starts this screen from any activity with a plain explicit intent that carries no extras.
     */
    public static void navigateTo(Activity activity)
    {
        Intent intent = new Intent(activity, DeveloperActivity.class);

        activity.startActivity(intent);
    }


    /**
     * Each row is kept in a field so onClicked can tell which one was pressed by comparing
     * references.
     */
    private TitleTextButtonSwitcherRow testAssignment;
    private TitleTextButtonSwitcherRow exampleAssignment;
    private TitleTextButtonSwitcherRow clearPushToken;
    private TitleTextButtonSwitcherRow displayPushToken;
    private TitleTextButtonSwitcherRow enableQuickMode;
    private TitleTextButtonSwitcherRow certificates;
    private TitleTextButtonSwitcherRow displayStorage;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle("Developer");

        setContentView(R.layout.developer_activity);

        // Every row must be built here, after setContentView, because onClicked compares against
        // these fields; a row left null would never match and would fall through to the unknown
        // branch.
        testAssignment = new TitleTextButtonSwitcherRow(this, R.id.test_assignment)
            .setTitle(    "Test assignment")
            .setText(     "Test assignment from file")
            .setOnClickListener(this);
        exampleAssignment = new TitleTextButtonSwitcherRow(this, R.id.example_assignment)
            .setTitle(    "Example assignments")
            .setText(     "Show example assignments")
            .setOnClickListener(this);
        clearPushToken = new TitleTextButtonSwitcherRow(this, R.id.clear_push_token)
            .setTitle(    "Clear push tokens")
            .setText(     "Clears the push tokens from google GCM")
            .setOnClickListener(this);
        displayPushToken = new TitleTextButtonSwitcherRow(this, R.id.display_push_token)
            .setTitle(    "Display push tokens")
            .setText(     "Displays the current push tokens")
            .setOnClickListener(this)
            .displayArrow();
        enableQuickMode = new TitleTextButtonSwitcherRow(this, R.id.quick_mode)
            .setTitle(    "Enable quick mode")
            .setText(     "Make profiles quick mode optional")
            .setOnClickListener(this)
            .displayArrow();
        certificates = new TitleTextButtonSwitcherRow(this, R.id.certificates)
            .setTitle(    "Certificates")
            .setText(     "Activate / Expire certificates")
            .setOnClickListener(this)
            .displayArrow();
        displayStorage = new TitleTextButtonSwitcherRow(this, R.id.storage)
            .setTitle(    "Storage")
            .setText(     "Show storage information")
            .setOnClickListener(this)
            .displayArrow();
    }


    @Override
    public void onClicked(TitleTextButtonSwitcherRow titleTextButtonSwitcherRow)
    {
        System.out.println("onClicked()");

        // The rows are compared with == rather than by id, so only the exact instances created in
        // onCreate match.
        if (titleTextButtonSwitcherRow == clearPushToken)
        {
            clearPushTokens();
        }
        else
        if (titleTextButtonSwitcherRow == displayPushToken)
        {
            MoreInfoActivity.navigateTo(this, "Push tokens", getPushTokensText());
        }
        else
        if (titleTextButtonSwitcherRow == enableQuickMode)
        {
            enableQuickMode();
        }
        else
        if (titleTextButtonSwitcherRow == certificates)
        {
            DeveloperCertificateActivity.navigateTo(this);
        }
        else
        if (titleTextButtonSwitcherRow == displayStorage)
        {
            MoreInfoActivity.navigateTo(this, "Storage", getStorageText());
        }
        else
        if (titleTextButtonSwitcherRow == testAssignment)
        {
            System.out.println("HOHO");
            showTestAssignment();
        }
        else
        if (titleTextButtonSwitcherRow == exampleAssignment)
        {
            showExampleAssignments();
        }
        else
        {
            System.out.println("Unknown");
        }
    }


    /**
     * Lists every push profile as three lines (sender id, token, url) followed by a blank line;
     * with no push profiles the result is an empty string.
     */
    private String getPushTokensText()
    {
        String text = "";

        {
            StorageAndroid storage = new StorageAndroid(this);

            List<ProfilePush> profilesPush = storage.getProfilesPush();
            {
                for (ProfilePush profilePush : profilesPush)
                {
                    text += "SenderID: " + profilePush.sender_id + "\n";
                    text += "Token: " + profilePush.token + "\n";
                    text += "Url: " + profilePush.url + "\n";

                    text += "\n";
                }
            }
        }

        return text;
    }


    /**
     * Builds a two-section report: an OATH section with its profile count and one block per
     * profile, then a PKI section the same way; only the OATH section ends with a blank line.
     */
    private String getStorageText()
    {
        String text = "";
        StorageAndroid storage = new StorageAndroid(this);

        List<ProfileOATH> profiles_oath = storage.getProfilesOATH();
        {
            text += "OATH profiles: " + profiles_oath.size() + "\n";

            for (ProfileOATH profile : profiles_oath)
            {
                text += "Profile: " + ProfileDisplayName.getShort(profile) + "\n";
                // A new StorageOATH is created for each profile just to read that profile's token
                // key version.
                text += "Key version: " + new StorageOATH(this).getOATHTokenVersion(profile) + "\n";

                // Any exception from the fingerprint check or version lookup is swallowed, so that
                // profile simply gets no fingerprint line and the loop goes on to the next
                // profile.
                try
                {
                    if (storage.hasFingerprintPassword(profile))
                    {
                        text += "Fingerprint version: " + StorageAndroidFingerprint.getFingerprintPasswordVersionNumber(this, profile) + "\n";
                    }
                }
                catch (Exception exception)
                {
                }
            }

            text += "\n";
        }

        List<ProfilePKI> profiles_pki = storage.getProfilesPKI();
        {
            text += "PKI profiles: " + profiles_pki.size() + "\n";

            for (ProfilePKI profile : profiles_pki)
            {
                text += "Profile: " + ProfileDisplayName.getShort(profile) + "\n";
                // PKI profiles carry two key versions, one for signing data and one for
                // authentication data, read separately.
                text += "Key version Sign: " + StorageAndroidPKIData.getPKIDataForSigningVersionNumber(this, profile) + "\n";
                text += "Key version Auth: " + StorageAndroidPKIData.getPKIDataForAuthenticationVersionNumber(this, profile) + "\n";

                try
                {
                    if (storage.hasFingerprintPassword(profile))
                    {
                        text += "Fingerprint version: " + StorageAndroidFingerprint.getFingerprintPasswordVersionNumber(this, profile) + "\n";
                    }
                }
                catch (Exception exception)
                {
                }
            }
        }

        return text;
    }


    /**
     * Asks for confirmation first; only the yes button leads to doClearPushTokens, and the no
     * listener does nothing, so dismissing keeps the tokens.
     */
    private void clearPushTokens()
    {
        Dialog.show(this, R.style.MyAlertDialogStyle, "Delete", "Delete push tokens?", getString(R.string.yes), new Dialog.Listener()
                    {
                        @Override
                        public void buttonPressed()
                        {
                            doClearPushTokens();
                        }
                    },
                    getString(R.string.no), new Dialog.Listener()
                    {
                        @Override
                        public void buttonPressed()
                        {
                        }
                    });
    }


    private void doClearPushTokens()
    {
        // The clearing work is handed to a ProfilePushHandlerClear instance through start(); this
        // method does not wait for it or report a result.
        new ProfilePushHandlerClear().start();
    }


    private void showTestAssignment()
    {
        System.out.println("showTestAssignment");

        // The read-storage permission result is only printed; the file picker below is launched
        // whether or not it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            System.out.println("Granted");
        }
        else
        {
            System.out.println("Not granted");
        }

        // Asks for content of any MIME type inside a chooser, so any file-providing app can supply
        // the assignment.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent = Intent.createChooser(intent, "Select an assignment file");

        // Request code 12 must match the check in onActivityResult, or the picked file would be
        // ignored.
        startActivityForResult(intent, 12);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // The file is processed only for request 12, a successful result and a non-null data URI;
        // a cancelled pick or other requests fall through untouched.
        if (   (requestCode == 12)
            && (resultCode == Activity.RESULT_OK)
            && (intent != null)
            && (intent.getData() != null))
        {
            InputStream document = null;

            try
            {
                // The URI is opened through the content resolver, read fully to a string,
                // converted to bytes and parsed as assignment JSON before navigating.
                document = getContentResolver().openInputStream(intent.getData());

                DeveloperAssignmentActivity.navigateTo(this, Assignment.parseJson(FileUtil.readFullyToString(document).getBytes()));
            }
            catch (Exception exception)
            {
                // Read or parse failures are only printed, so the user stays on this screen with
                // no visible message.
                System.out.println("Exception: " + exception);
            }
            finally
            {
                // The stream is closed in finally whether parsing succeeded or threw.
                Close.close(document);
            }
        }
    }


    /**
     * Static, so the position survives recreating this activity and is shared by all instances in
     * the process.
     */
    private static int showExampleAssignmentCounter = 0;

    /**
     * Shows one sample per click and cycles through the array: with three entries the counter goes
     * 0, 1, 2 and then (2 + 1) % 3 wraps back to 0.
     */
    private void showExampleAssignments()
    {
        // The current entry is parsed before the counter advances, so the first click shows the
        // first sample.
        Assignment assignment = Assignment.parseJson(assignmentJson[showExampleAssignmentCounter].getBytes());

        showExampleAssignmentCounter = (showExampleAssignmentCounter + 1) % assignmentJson.length;

        DeveloperAssignmentActivity.navigateTo(this, assignment);
    }


    /**
     * Sets every stored PKI profile's lock to AllowQuickMode.OPTIONAL and writes each one back
     * with putProfile; OATH and push profiles are left as they are.
     */
    private void enableQuickMode()
    {
        Storage storage = new StorageAndroid(this);

        for (ProfilePKI profile : storage.getProfilesPKI())
        {
            profile.lock.allow_quick_mode = AllowQuickMode.OPTIONAL;

            storage.putProfile(profile);
        }

        // The confirmation dialog appears after the loop even when there are no PKI profiles to
        // change.
        Dialog.show(this, R.style.MyAlertDialogStyle, "Quick mode", "Quick mode set to optional", getString(R.string.ok), new Dialog.Listener()
                    {
                        @Override
                        public void buttonPressed()
                        {
                        }
                    });
    }


    /**
     * Sample assignment documents in the JSON form Assignment.parseJson reads: an id, a status and
     * a form whose controls list entries with a type, id and value, plus optional actions and
     * styles. Together the three entries cover label, text, password, check, padding, radio, html,
     * image and button controls.
     */
    private final String[] assignmentJson = {
            "{\"id\":\"example-1\",\"status\":\"pending\",\"form\":{\"controls\":["
                    + "{\"type\":\"label\",\"id\":\"title\",\"value\":\"Sign in to example.com?\",\"style\":\"heading\"},"
                    + "{\"type\":\"text\",\"id\":\"comment\",\"value\":\"\"},"
                    + "{\"type\":\"password\",\"id\":\"code\",\"value\":\"\"},"
                    + "{\"type\":\"button\",\"id\":\"yes\",\"value\":\"Confirm\",\"action\":\"CONFIRM\"},"
                    + "{\"type\":\"button\",\"id\":\"no\",\"value\":\"Reject\",\"action\":\"REJECT\"}],"
                    + "\"styles\":[{\"id\":\"heading\",\"text_color\":\"#FF1E6EC8\",\"text_bold\":\"true\",\"text_size\":\"large\"}]}}",
            "{\"id\":\"example-2\",\"status\":\"pending\",\"form\":{\"controls\":["
                    + "{\"type\":\"check\",\"id\":\"terms\",\"value\":\"I accept the terms\"},"
                    + "{\"type\":\"padding\",\"id\":\"gap\",\"value\":\"16\"},"
                    + "{\"type\":\"radio\",\"id\":\"period\",\"value\":\"One day\"},"
                    + "{\"type\":\"radio\",\"id\":\"period\",\"value\":\"One week\"},"
                    + "{\"type\":\"html\",\"id\":\"info\",\"value\":\"%3Cb%3EPayment%3C%2Fb%3E+of+100+EUR\"},"
                    + "{\"type\":\"button\",\"id\":\"yes\",\"value\":\"Confirm\",\"action\":\"CONFIRM\"}]}}",
            "{\"id\":\"example-3\",\"status\":\"pending\",\"form\":{\"controls\":["
                    + "{\"type\":\"image\",\"id\":\"logo\",\"value\":\"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGOQyztBEmIY1TCqYfhqAAAXiFQQXpO5+gAAAABJRU5ErkJggg==\"},"
                    + "{\"type\":\"label\",\"id\":\"text\",\"value\":\"Approve the new device?\"},"
                    + "{\"type\":\"button\",\"id\":\"yes\",\"value\":\"Approve\",\"action\":\"CONFIRM\"},"
                    + "{\"type\":\"button\",\"id\":\"no\",\"value\":\"Deny\",\"action\":\"REJECT\"}]}}"};
}

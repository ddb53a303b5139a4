/*
 * Writes the predecessor app's files by hand and checks that they are converted. The first test
 * goes through a full app launch, where the home screen must list the old issuer and account; the
 * second calls UpgradePocketPassStorage.start() directly. The converted OATH profile must carry
 * the lock setting, a token readable with 1234567890 and the theme colours, and each predecessor
 * file must then be gone. A profile file stays when its converted copy cannot be written, so a
 * later start can retry it.
 */
package com.fenletix.onetouch.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.onetouch.HomeActivity;
import com.fenletix.onetouch.Screens;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.util.TrueFalseOptional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.util.List;

/**
 * A user of the predecessor app updates to this one: the tokens the predecessor stored are found
 * at start and listed as profiles, with their keys and colours.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradePocketPassStorageTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void predecessorTokensBecomeProfilesAtStart() throws Exception
    {
        // The predecessor's files: <name>.profile (version 4, JSON), <name>.key (a token file) and
        // <name>.theme (version 2, six colours).
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("a1b2.profile", Context.MODE_PRIVATE)))
        {
            // Format version 4, followed by the profile as one writeUTF JSON string.
            out.writeInt(4);
            out.writeUTF("{\"issuer\":\"Old Bank\",\"accountName\":\"alice\",\"pinMode\":\"false\"}");
        }
        OATHToken token = new TOTPToken("1", "3132333435363738393031323334353637383930", 0L, 30, 6);
        ProfileOATH old = new ProfileOATH();
        old.issuer = "predecessor";
        // The key file is made with this app's own version 2 token writer under a hash name and
        // then renamed to the predecessor's name. Its content is therefore the version 2 token
        // format protected by 1234567890.
        new StorageOATH(app).putOATHTokenVersion2(old, token, "1234567890");
        assertTrue(app.getFileStreamPath(old.getFileNameHash() + ".oathtoken").renameTo(app.getFileStreamPath("a1b2.key")));
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("a1b2.theme", Context.MODE_PRIVATE)))
        {
            // Theme format version 2, then six colour strings; the first becomes color_text and
            // the sixth color_button_background.
            out.writeInt(2);
            for (String color : new String[] {"#FF000001", "#FF000002", "#FF000003", "#FF000004", "#FF000005", "#FF000006"})
            {
                out.writeUTF(color);
            }
        }

        Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Launching through the package's launch intent must end on HomeActivity.
        HomeActivity home = (HomeActivity) Screens.next(5000);
        List<String> texts = Screens.texts(home);
        assertTrue(texts.toString(), texts.contains("Old Bank") && texts.contains("alice"));

        StorageAndroid storage = new StorageAndroid(app);
        ProfileOATH profile = storage.getProfilesOATH().get(0);
        // pinMode false in the predecessor JSON becomes lock_required FALSE.
        assertEquals(TrueFalseOptional.FALSE, profile.lock.lock_required);
        assertEquals(token.toString(), storage.getOATHToken(profile, "1234567890").toString());
        assertEquals("#FF000001", storage.getTheme(profile).color_text);
        assertEquals("#FF000006", storage.getTheme(profile).color_button_background);
        for (String file : new String[] {"a1b2.profile", "a1b2.key", "a1b2.theme"})
        {
            assertFalse(file, new File(app.getFilesDir(), file).exists());
        }
    }

    @Test
    public void predecessorProfileStaysUntilItIsStored() throws Exception
    {
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("c3d4.profile", Context.MODE_PRIVATE)))
        {
            out.writeInt(4);
            out.writeUTF("{\"issuer\":\"Old Bank\",\"accountName\":\"bob\",\"pinMode\":\"true\"}");
        }
        ProfileOATH converted = new ProfileOATH();
        converted.issuer = "Old Bank";
        converted.username = "bob";
        // A folder where the new profile goes makes its write fail.
        File blocked = new File(app.getFilesDir(), converted.getFileNameHash() + ".oathprofile");
        assertTrue(blocked.mkdir());
        new UpgradePocketPassStorage(app).start();
        // The failed write leaves the predecessor profile in place for the next start.
        assertTrue(new File(app.getFilesDir(), "c3d4.profile").exists());

        assertTrue(blocked.delete());
        new UpgradePocketPassStorage(app).start();
        assertEquals("bob", new StorageAndroid(app).getProfilesOATH().get(0).username);
        assertFalse(new File(app.getFilesDir(), "c3d4.profile").exists());
    }
}

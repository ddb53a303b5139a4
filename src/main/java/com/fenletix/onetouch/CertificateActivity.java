/*
 * Shows details of the certificate stored for one PKI profile: issuer, subject, and the start and
 * end of its validity. The profile arrives as JSON in an intent extra; onCreate opens storage and
 * parses it. onResume looks up the profile's PKI data, builds a Certificate from it and fills four
 * title/text rows. Exceptions in either step are caught, so the screen stays open with whatever
 * was filled in before the failure.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.commons.crypto.Certificate;
import com.fenletix.commons.util.DateString;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class CertificateActivity extends BaseActivity {

    private static final String PROFILE = "profile";
    private ProfilePKI profile;
    private Storage storage;

    /**
     * If the intent cannot be built or started, for example because converting the profile throws,
     * the error is printed and no screen opens.
     */
    public static void navigateTo(Activity activity, ProfilePKI profile) {
        try {
            Intent intent = new Intent(activity, CertificateActivity.class);
            addProfileToIntent(intent, profile);
            activity.startActivity(intent);
        } catch (Exception e) {
            System.out.println("Error: " + e);
        }
    }

    /**
     * Writes the profile as JSON under the key that onCreate reads back.
     */
    public static void addProfileToIntent(Intent intent, ProfilePKI profile) {
        intent.putExtra(PROFILE, profile.toJson());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the try, so the title appears even if parsing fails.
        setTitle(getString(R.string.certificate));
        try {
            storage = new StorageAndroid(this);
            if (getIntent() != null) {
                profile = ProfilePKI.parseJson(StringUtils.getBytes(getIntent().getStringExtra(PROFILE)));
            }
        } catch (Exception e) {
            System.out.println("Error 2: " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is set again on every resume, so the rows are rebuilt from storage each time
        // the screen returns to the front.
        setContentView(R.layout.certificate_activity);
        try {
            // If onCreate failed before storage was created, this call throws and the catch below
            // leaves the new layout without values.
            PKIData pkiData = storage.getPKIDataForAuthentication(profile);
            Certificate certificate = new Certificate(pkiData.certificate);
            new TitleTextButtonSwitcherRow(this, R.id.issuer)
                    .setTitle(getString(R.string.issuer))
                    .setText(certificate.getIssuerCN());
            new TitleTextButtonSwitcherRow(this, R.id.subject)
                    .setTitle(getString(R.string.subject))
                    .setText(certificate.getSubjectCN());
            new TitleTextButtonSwitcherRow(this, R.id.issue_date)
                    .setTitle(getString(R.string.issue_date))
                    .setText(new DateString(certificate.getNotBeforeMillis()).toString());
            new TitleTextButtonSwitcherRow(this, R.id.expire_date)
                    .setTitle(getString(R.string.expire_date))
                    .setText(new DateString(certificate.getNotAfterMillis()).toString());
        } catch (Exception e) {
        }
    }

}

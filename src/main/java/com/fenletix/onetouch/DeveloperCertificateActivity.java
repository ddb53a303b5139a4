/*
 * Developer tool that rewrites the validity window of every stored PKI authentication certificate
 * so that expiry handling can be tried out. Each of the three rows maps to a notBefore/notAfter
 * pair relative to the current time. The chosen pair is applied to all profiles, and then the
 * screen closes. Each certificate is regenerated with the same issuer and subject names and the
 * profile's existing RSA key pair, then written back to storage.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.commons.crypto.Certificate;
import com.fenletix.commons.util.Time;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class DeveloperCertificateActivity extends BaseActivity implements TitleTextButtonSwitcherRow.OnClickListener 
{
	private static final long ONE_MINUTE = 60*1000;
	/**
	 * 365 days in milliseconds: 365 × 24 × 3600 × 1000 = 31,536,000,000.
	 */
	private static final long ONE_YEAR = 31536000000L; 

	private TitleTextButtonSwitcherRow activateCertificates;
	private TitleTextButtonSwitcherRow expireCertificates;
	private TitleTextButtonSwitcherRow willExpireCertificates;

	public static void navigateTo(Activity activity)
	{
		activity.startActivity(new Intent(activity, DeveloperCertificateActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setTitle("Certificates");
		setContentView(R.layout.developer_certificate_activity);
		
		activateCertificates = new TitleTextButtonSwitcherRow(this, R.id.activate_certificates).setTitle("Activate").setText("Activate certificates").setOnClickListener(this);
		expireCertificates = new TitleTextButtonSwitcherRow(this, R.id.expire_certificates).setTitle("Expire").setText("Expire certificates").setOnClickListener(this);
		willExpireCertificates = new TitleTextButtonSwitcherRow(this, R.id.will_expire_certificates).setTitle("Will expire").setText("Make certificates expire in 2 min.").setOnClickListener(this);
	}

	@Override
	public void onClicked(TitleTextButtonSwitcherRow button)
	{
		// Rows are matched by reference against the fields set in onCreate; a click from any other
		// row does nothing and leaves the screen open.
		if(button == activateCertificates)
		{
			activate();
			finish();
		}
		else if(button == expireCertificates)
		{
			expire();
			finish();
		}
		else if(button == willExpireCertificates)
		{
			willExpire();
			finish();
		}
	}
	
	private void activate()
	{
		updateCertificateTimes(Time.currentTimeMillis(), Time.currentTimeMillis() + ONE_YEAR * 2);
	}

	private void expire()
	{
		// Both bounds lie in the past: valid from two years ago until one year ago.
		updateCertificateTimes(Time.currentTimeMillis() - ONE_YEAR * 2, Time.currentTimeMillis() - ONE_YEAR);
	}

	private void willExpire()
	{
		// notAfter = now + 120,000 + 30,000 ms, so 150 seconds from now, while notBefore stays two
		// years back.
		updateCertificateTimes(Time.currentTimeMillis() - ONE_YEAR * 2, Time.currentTimeMillis() + (2 * ONE_MINUTE) + (30 * 1000));
	}

	private void updateCertificateTimes(long notBefore, long notAfter)
	{
		Storage storage = new StorageAndroid(this);
		
		for(ProfilePKI profile : storage.getProfilesPKI())
		{
			// A profile whose data cannot be read, parsed, re-generated or stored again is skipped
			// silently, and the loop continues with the next one.
			try
			{
				PKIData pkiData = storage.getPKIDataForAuthentication(profile);
				Certificate certificate = new Certificate(pkiData.certificate);
				// Only the validity dates change; issuer CN, subject CN and key pair are taken
				// from the stored certificate and PKI data.
				pkiData.certificate = Certificate.generate(certificate.getIssuerCN(), certificate.getSubjectCN(), notBefore, notAfter, pkiData.toRSAKeyPair());
				storage.putPKIDataForAuthentication(profile, pkiData);
			}
			catch(Exception e)
			{
			}
		}
	}
}

/*
 * Asks the user to confirm installing from an enrollment URL: Yes hands the URL on to
 * EnrollmentActivity, and No just closes.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EnrollmentConfirmActivity extends BaseYesNoActivity
{
	private static final String EXTRA_URL = "enrollmentUrl";
	
	private String enrollmentUrl;

	public static void navigateTo(Activity activity, String enrollmentUrl) 
	{
		Intent intent = new Intent(activity, EnrollmentConfirmActivity.class);	    
		intent.putExtra(EXTRA_URL, enrollmentUrl);	
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setMessage(getString(R.string.install_confirm_message));

		try
		{
			// A missing extra gives null, which yesPressed passes on unchanged.
			enrollmentUrl = getIntent().getStringExtra(EXTRA_URL);
		}
		catch(Exception e) {}
	}

	@Override
	protected void yesPressed() 
	{
		EnrollmentActivity.navigateTo(this, enrollmentUrl);
		// Finishing here keeps the confirmation off the back stack once enrollment starts.
		finish();
	}

	@Override
	protected void noPressed() 
	{
		finish();
	}
}

/*
 * Developer assignment screen that reuses AssignmentActivity for display but neither confirms nor
 * rejects anything: both actions only close the screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;

import com.fenletix.onetouch.pki.Assignment;

public class DeveloperAssignmentActivity extends AssignmentActivity 
{
	public static void navigateTo(Activity activity, Assignment assignment)
	{
		Intent intent = new Intent(activity, DeveloperAssignmentActivity.class);
		// The assignment travels as JSON under the inherited ASSIGNMENT key; nothing is caught, so
		// a null assignment throws to the caller.
		intent.putExtra(ASSIGNMENT, assignment.toJson());
		activity.startActivity(intent);
	}
	
	@Override
	public void confirmAssignment(String buttonId) 
	{
		finish();			
	}

	@Override
	public void rejectAssignment() 
	{
		finish();
	}
}

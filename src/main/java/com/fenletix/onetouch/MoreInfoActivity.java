/*
 * Shows a block of text passed in by the caller and lets the user share it. navigateTo packs a
 * share title and the text into string extras. onCreate reads them into fields, keeping the
 * empty-string defaults when an extra is absent, and puts the text on screen. The share menu item
 * then passes both fields to Share.text.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.fenletix.android.util.Share;

public class MoreInfoActivity extends BaseActivity {
	/**
	 * These keys are written by navigateTo and read back in onCreate, so the two must stay
	 * identical.
	 */
	private static final String EXTRA_SHARE_TITLE = "shareTitle";
	private static final String EXTRA_INFO_TEXT = "infoText";
	private static final int ID_SHARE = 123;
	/**
	 * The empty defaults apply when the launching intent lacks the extra, so setText and the share
	 * action still get a string.
	 */
	private String shareTitle = "";
	private String infoText = "";

	public static void navigateTo(Activity act, String shareTitle, String infoText) {
		Intent i = new Intent(act, MoreInfoActivity.class);
		i.putExtra(EXTRA_SHARE_TITLE, shareTitle);
		i.putExtra(EXTRA_INFO_TEXT, infoText);
		act.startActivity(i);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			if (getIntent().hasExtra(EXTRA_SHARE_TITLE)) {
				shareTitle = getIntent().getStringExtra(EXTRA_SHARE_TITLE);
			}

			if (getIntent().hasExtra(EXTRA_INFO_TEXT)) {
				infoText = getIntent().getStringExtra(EXTRA_INFO_TEXT);
			}
		}

		setTitle(getString(R.string.more_info));
		// The layout must be set before findViewById, or the lookup finds no text view.
		setContentView(R.layout.more_info_activity);
		TextView textView = findViewById(R.id.more_info_text);
		textView.setText(infoText);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// ID_SHARE links this item to the check in onOptionsItemSelected.
		MenuItem itemShare = menu.add(Menu.NONE, ID_SHARE, Menu.NONE, getString(R.string.share));
		itemShare.setIcon(R.drawable.baseline_share_white_24);
		itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ID_SHARE) {
			Share.text(this, "Share to", shareTitle, infoText);
			return true;
		} else {
			// Items other than share, such as the home button, keep the superclass handling.
			return super.onOptionsItemSelected(item);
		}
	}
}

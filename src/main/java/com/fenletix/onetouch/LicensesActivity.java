/*
 * Shows the licenses screen and makes two text views open web pages through IntentHandler. Each
 * page's URL comes from a string resource.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenletix.android.util.IntentHandler;

public class LicensesActivity extends BaseActivity {
    public static void navigateTo(Activity fromActivity) {
        Intent i = new Intent(fromActivity, LicensesActivity.class);
        fromActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.licenses));
        // The content view must be set before the findViewById calls below, because they search
        // this layout.
        setContentView(R.layout.licenses_activity);

        // The URL is read from resources when the tap happens, not when the screen is created.
        findViewById(R.id.text_view_url_zxing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHandler.startWebPage(LicensesActivity.this, getString(R.string.url_zxing));
            }
        });

        findViewById(R.id.text_view_url_barcodescanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHandler.startWebPage(LicensesActivity.this, getString(R.string.url_barcodescanner));
            }
        });
    }
}

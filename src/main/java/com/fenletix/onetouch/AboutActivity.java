/*
 * Shows the about screen: the title, the about text, a tappable web address and the version label.
 * Taps on the version label are counted, and the seventh tap opens the developer screen. The
 * counter is held only in this activity instance, so it starts again at zero whenever a new
 * instance is created.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenletix.android.util.IntentHandler;

public class AboutActivity extends BaseActivity {
    /**
     * Counts taps on the version label since the last time the developer screen was opened.
     */
    private int clicksOnVersionCounter = 0;
    /**
     * With 7, taps one to six do nothing and the seventh opens the developer screen.
     */
    public static final int NR_OF_CLICKS_TO_GET_TO_DEVELOPER_ACTIVITY = 7;

    /**
     * No extras are passed, so the screen needs nothing from the caller.
     */
    public static void navigateTo (Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);
        setTitle(AppString.about(this));

        TextView textViewAboutMessage = findViewById(R.id.text_view_about_message);
        textViewAboutMessage.setText(AppString.getAboutText(this));

        TextView textViewAboutUrl = findViewById(R.id.text_view_about_url);
        textViewAboutUrl.setText(AppString.getWebPage(this));
        textViewAboutUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWebPage();
            }
        });

        TextView textViewVersion = findViewById(R.id.text_view_version);
        textViewVersion.setText(AppString.getVersionNumber(this));
        textViewVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting before navigating means that after coming back, another full series of
                // seven taps is needed.
                clicksOnVersionCounter++;

                if (clicksOnVersionCounter >= NR_OF_CLICKS_TO_GET_TO_DEVELOPER_ACTIVITY) {
                    clicksOnVersionCounter = 0;
                    navigateToDeveloperActivity();
                }
            }
        });
    }

    private void startWebPage() {
        // Reads the same resource string that the label shows, so the opened page always matches
        // the displayed address.
        IntentHandler.startWebPage(this, AppString.getWebPage(this));
    }

    private void navigateToDeveloperActivity() {
        DeveloperActivity.navigateTo(this);

    }
}

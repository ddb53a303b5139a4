/*
 * Builds one card on a profiles screen for a PKI profile, an OATH profile, or a pair of them, and
 * keeps it updated. When a PKI profile is present it leads: the title, user name, theme and
 * per-profile view IDs come from it, otherwise from the OATH profile. The constructor loads
 * storage, the TOTP token and the theme, and setupUI then inflates the card, fills it and adds it
 * to the given root. After that, start and stop drive the live password view, and the status and
 * actions methods post their view changes to the UI thread so callers may run on other threads.
 * Clicks are passed to the Listener.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletix.android.util.DataToBitmap;
import com.fenletix.android.util.Dialog;
import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.TimeString;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.pki.Actions;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.android.ViewVisibility;

public class ProfileCard {

    /**
     * Implemented by the hosting screen; password clicks carry both profiles, and profilePKI is
     * null on a card built from an OATH profile alone.
     */
    public interface Listener {
        void profileSettingsClicked(Profile profile);
        void profileOneTimePasswordClicked(ProfilePKI profilePKI, ProfileOATH profileOATH);
        void profileActionClicked(ProfilePKI profilePKI, Action action);
    }

    private final Activity activity;
    private final ProfilePKI profilePki;
    private final ProfileOATH profileOath;
    private final Listener listener;
    private final Storage storage;
    /**
     * Null when storage could not give a TOTP token, for example on any exception in getTOTPToken;
     * the card then shows a padlock button instead of a live code.
     */
    private final TOTPToken token;
    private final Theme theme;

    private ViewGroup layout;
    private ImageView imageView;
    private ImageView iconView;
    private View iconViewPadding;

    /**
     * Static and shared by every card, decoded only on the first construction in the process;
     * starBitmap is the fallback icon of every action button on every card.
     */
    private static Bitmap starBitmap;
    private static Bitmap settingsBitmap;

    /**
     * The action set drawn last, compared in updateActions so that an equal set arriving again
     * does not rebuild the buttons.
     */
    private Actions currentActions;

    /**
     * Created only when an OATH profile has a readable TOTP token; while it is null, start and
     * stop do nothing.
     */
    private ProfileCardOTP profileCardOtp;

    public ProfileCard(Activity activity, ProfilePKI profilePki, ProfileOATH profileOath, Listener listener) {
        this.activity = activity;
        this.profilePki = profilePki;
        this.profileOath = profileOath;
        this.listener = listener;

        // Storage is assigned first because both the token lookup and the theme lookup on the next
        // lines read from it.
        this.storage = new StorageAndroid(activity);
        this.token = getTOTPToken();
        this.theme = storage.getTheme(getLeadingProfile());

        if (starBitmap == null) {
            starBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.baseline_star_gray_24);
            settingsBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_settings_gray_24dp);
        }
    }

    /**
     * Any exception while loading or casting the token is swallowed and gives null, which
     * isOATHUnlockedTOTP reads as a locked profile.
     */
    private TOTPToken getTOTPToken() {
        try {
            return (TOTPToken) storage.getOATHToken(profileOath, "1234567890");
        } catch (Exception ignore) {
            // OK; return null instead
        }
        return null;
    }

    public void start() {
        if (profileCardOtp != null) {
            profileCardOtp.start();
        }
    }

    void stop() {
        if (profileCardOtp != null) {
            profileCardOtp.stop();
        }
    }

    /**
     * A card with both profiles takes its issuer, user name, theme and view IDs from the PKI
     * profile; only an OATH-only card uses the OATH profile here.
     */
    private Profile getLeadingProfile() {
        return (profilePki != null) ? profilePki : profileOath;
    }

    /**
     * Must run before the status and actions methods, which all look views up in layout; before
     * it, start finds no password view and does nothing.
     */
    void setupUI(ViewGroup root) {
        this.layout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.profile_card, root, false);
        ((TextView) layout.findViewById(R.id.issuer)).setText(ProfileUtil.getIssuer(getLeadingProfile()));
        ((TextView) layout.findViewById(R.id.username)).setText(ProfileUtil.getUserName(getLeadingProfile()));

        // These views get IDs derived from the leading profile's user name through ViewId instead
        // of the shared layout IDs.
        imageView = layout.findViewById(R.id.image);
        imageView.setId(ViewId.profileCardImage(getLeadingProfile().username));
        // Hidden by default; only setupHeaderImage or setupIcon makes them visible, so a missing
        // theme, missing image data or a failed decode leaves them hidden.
        imageView.setVisibility(View.GONE);

        iconView = layout.findViewById(R.id.icon_view);
        iconView.setId(ViewId.profileCardIcon(getLeadingProfile().username));
        iconView.setVisibility(View.GONE);
        iconViewPadding = layout.findViewById(R.id.icon_view_padding);
        iconViewPadding.setVisibility(View.GONE);

        // Runs after the view fields above are found, since the helpers write into imageView,
        // iconView and the layout.
        setupHeaderImage();
        setupIcon();
        setupSettingsButton();
        setupOneTimePassword();

        // The card is added to root only once it is fully filled.
        root.addView(layout);
    }

    /**
     * Any exception during decoding is swallowed and leaves the header hidden, so a broken theme
     * image never stops the rest of the card being built.
     */
    private void setupHeaderImage() {
        try {
            if (theme == null) return;
            if (theme.image_background_landscape == null) return;
            Bitmap bitmap = DataToBitmap.convert(theme.image_background_landscape);
            if (bitmap == null) return;
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            // The header opens the one-time password only when there is an OATH profile; on a
            // PKI-only card the image shows but does nothing when tapped.
            if (profileOath != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.profileOneTimePasswordClicked(profilePki, profileOath);
                    }
                });
            }
        } catch (Exception ignore) {
            // Bitmap could not be created; OK. Continue
        }
    }

    /**
     * Same pattern as the header: the icon and its padding spacer become visible together only
     * when the theme icon decodes to a bitmap.
     */
    private void setupIcon() {
        try {
            if (theme == null) return;
            if (theme.image_icon == null) return;
            Bitmap bitmap = DataToBitmap.convert(theme.image_icon);
            if (bitmap == null) return;
            iconView.setImageBitmap(bitmap);
            iconView.setVisibility(View.VISIBLE);
            iconViewPadding.setVisibility(View.VISIBLE);
        } catch (Exception ignore) {
            // Bitmap could not be created; OK. Continue
        }
    }

    /**
     * Uses settingsBitmap as the custom icon and no subtitle; a click reports the leading profile,
     * so a card with both profiles opens the PKI profile's settings.
     */
    private void setupSettingsButton() {
        ViewGroup buttonLayout = layout.findViewById(R.id.settings_button);
        ProfileCardActionButton.Listener buttonListener = new ProfileCardActionButton.Listener() {
            @Override
            public void onClick() {
                profileSettingsClicked();
            }
        };
        new ProfileCardActionButton(buttonLayout, getLeadingProfile(), activity.getString(R.string.settings),null, settingsBitmap, starBitmap).setOnClickListener(buttonListener);
    }

    /**
     * Three outcomes: without an OATH profile nothing is added; with a token, the live code view
     * is shown, though its timer waits for start; without a token, a padlock button is added that
     * reports the same one-time password click.
     */
    private void setupOneTimePassword() {
        if (!hasOATHProfile()) {
            // Do nothing
            return;
        }

        if (isOATHUnlockedTOTP()) {
            profileCardOtp = new ProfileCardOTP(activity, layout.findViewById(R.id.otp_layout), getLeadingProfile(), token);
            profileCardOtp.setOnClickListener(new ProfileCardOTP.Listener() {
                @Override
                public void onClick() {
                    profileOneTimePasswordClicked();
                }
            });
            profileCardOtp.show();
        } else {
            // Show a nice padlock icon
            Bitmap padlockBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.baseline_lock_gray_24);

            // Create a button we can use as template minus the click listener
            ViewGroup buttonsLayout = layout.findViewById(R.id.action_buttons_one_time_password);
            // The button layout is inflated into the one-time password container and added there
            // before ProfileCardActionButton fills in its title and icon.
            ViewGroup buttonLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.profile_card_action_button, buttonsLayout, false);
            buttonsLayout.addView(buttonLayout);

            // Setup the click listener
            ProfileCardActionButton.Listener buttonListener = new ProfileCardActionButton.Listener() {
                @Override
                public void onClick() {
                    profileOneTimePasswordClicked();
                }
            };
            new ProfileCardActionButton(buttonLayout, getLeadingProfile(), activity.getString(R.string.one_time_password), null, padlockBitmap, starBitmap).setOnClickListener(buttonListener);
        }
    }

    /**
     * True for any OATH profile, locked or not; isOATHUnlockedTOTP adds the token check that
     * separates the live view from the padlock button.
     */
    private boolean hasOATHProfile() {
        return profileOath != null;
    }

    private boolean isOATHUnlockedTOTP() {
        return (profileOath != null && token != null);
    }

    private void profileSettingsClicked() {
        listener.profileSettingsClicked(getLeadingProfile());
    }

    private void profileOneTimePasswordClicked() {
        listener.profileOneTimePasswordClicked(profilePki, profileOath);
    }

    void statusOk() {
        hideAllStatusTexts();
    }

    /**
     * TimeString turns the milliseconds into text built from these localized unit words, and the
     * result goes into the ok status line while the error line is hidden.
     */
    void statusWillExpire(long timeToExpireInMillis) {
        TimeString.TimeDescription timeDescription = new TimeString.TimeDescription(
                activity.getString(R.string.day),
                activity.getString(R.string.days),
                activity.getString(R.string.hour),
                activity.getString(R.string.hours),
                activity.getString(R.string.minute),
                activity.getString(R.string.minutes),
                activity.getString(R.string.second),
                activity.getString(R.string.seconds)
        );
        String text = new TimeString(timeDescription).timeToString(timeToExpireInMillis);
        showStatusOkText(text);
    }

    /**
     * Posted to the UI thread so status updates can come from any thread; both lines end hidden.
     */
    private void hideAllStatusTexts() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewVisibility.set(layout.findViewById(R.id.status_ok), View.GONE);
                ViewVisibility.set(layout.findViewById(R.id.status_error), View.GONE);
            }
        });
    }

    private void showStatusOkText(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = layout.findViewById(R.id.status_ok);
                textView.setText(text);
                ViewVisibility.set(layout.findViewById(R.id.status_ok), View.VISIBLE);
                ViewVisibility.set(layout.findViewById(R.id.status_error), View.GONE);
            }
        });
    }

    /**
     * Shows the localized offline label; tapping it opens a dialog with errorMessage as its body.
     */
    void statusFailed(String errorMessage) {
        showStaturErrorMessage(activity.getString(R.string.offline), errorMessage);
    }

    /**
     * Passes no detail, so the expired label is not clickable.
     */
    void statusExpired() {
        showStaturErrorMessage(activity.getString(R.string.expired), null);
    }

    /**
     * Both status lines share one place on the card: showing the error line always hides the ok
     * line.
     */
    private void showStaturErrorMessage(final String displayText, final String errorMessageToShowOnClick) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = layout.findViewById(R.id.status_error);
                textView.setText(displayText);
                ViewVisibility.set(layout.findViewById(R.id.status_ok), View.GONE);
                ViewVisibility.set(layout.findViewById(R.id.status_error), View.VISIBLE);

                TextView statusErrorTextView = layout.findViewById(R.id.status_error);
                // The listener is cleared first, so after statusExpired a label left from an
                // earlier statusFailed no longer opens that old message.
                statusErrorTextView.setOnClickListener(null);
                if (errorMessageToShowOnClick != null) {
                    statusErrorTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            statusErrorClicked(errorMessageToShowOnClick);
                        }
                    });
                }
            }
        });
    }

    private void statusErrorClicked(String message) {
        Dialog.show(activity, R.style.MyAlertDialogStyle, activity.getString(R.string.offline), message, activity.getString(R.string.ok), null);
    }

    void actions(Actions actions) {
        updateActions(actions);
    }

    private void updateActions(final Actions actions) {
        // On the first call currentActions is null and equals(null) is false, so the first set is
        // always drawn.
        if (actions.equals(currentActions)) {
            // That's what we already have; do nothing
            return;
        }
        // Recorded before the UI post, so an equal set arriving again before the redraw runs is
        // also skipped.
        currentActions = actions;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup buttonsLayout = layout.findViewById(R.id.action_buttons);
                // Buttons are rebuilt from scratch on every change; an empty action list leaves
                // the container empty.
                buttonsLayout.removeAllViews();

                for (final Action action : actions.actions) {
                    // Null when the action has no icon or it cannot be decoded; the button then
                    // falls back to starBitmap.
                    Bitmap customIcon = createCustomBitmap(action);

                    // Create a button we can use as template minus the click listener
                    ViewGroup buttonLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.profile_card_action_button, buttonsLayout, false);

                    // Setup the click listener
                    ProfileCardActionButton.Listener buttonListener = new ProfileCardActionButton.Listener() {
                        @Override
                        public void onClick() {
                            listener.profileActionClicked(profilePki, action);
                        }
                    };
                    new ProfileCardActionButton(buttonLayout, getLeadingProfile(), action.title, action.text, customIcon, starBitmap).setOnClickListener(buttonListener);

                    // Add the button
                    buttonsLayout.addView(buttonLayout);
                }
            }
        });
    }

    /**
     * Any failure, in the Base64 step or in the bitmap conversion, gives null instead of an
     * exception.
     */
    private Bitmap createCustomBitmap(Action action) {
        try {
            byte[] customData = Base64.decode(action.icon);
            return DataToBitmap.convert(customData);
        } catch (Exception ignore) {
            // OK; return null instead
        }
        return null;
    }

}

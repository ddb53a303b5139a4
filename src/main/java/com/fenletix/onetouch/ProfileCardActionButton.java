/*
 * Fills one inflated action-button layout with a title, an optional subtitle and an icon, gives
 * its views IDs derived from the profile's user name and the title, and forwards button clicks to
 * a Listener.
 */
package com.fenletix.onetouch;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.fenletix.onetouch.profile.Profile;

public class ProfileCardActionButton {

    public interface Listener {
        void onClick();
    }

    private final AppCompatButton button;

    ProfileCardActionButton(ViewGroup layout, Profile profile, String title, String text, Bitmap customIcon, Bitmap defaultIcon) {
        button = layout.findViewById(R.id.button);

        TextView textViewTitle = layout.findViewById(R.id.button_title);
        TextView textViewText = layout.findViewById(R.id.button_text);
        ImageView imageView = layout.findViewById(R.id.image_view);
        View imageViewPadding = layout.findViewById(R.id.image_view_padding);

        textViewTitle.setText(title);
        // The button ID is rebuilt from the user name and title through ViewId, so buttons are
        // found by profile and title, not by the shared layout ID.
        button.setId(ViewId.actionButton(profile.username, title));

        // A null text hides the subtitle with GONE, so it takes no space.
        if (text != null) {
            textViewText.setText(text);
            textViewText.setVisibility(View.VISIBLE);
        } else {
            textViewText.setVisibility(View.GONE);
        }

        // Icon order is custom first, then default; each case sets a different ViewId, so it can
        // be told which icon a button shows.
        if (customIcon != null) {
            imageView.setImageBitmap(customIcon);
            imageView.setVisibility(View.VISIBLE);
            imageViewPadding.setVisibility(View.VISIBLE);
            imageView.setId(ViewId.actionCustomIcon(profile.username, title));
        } else if (defaultIcon != null) {
            imageView.setImageBitmap(defaultIcon);
            imageView.setVisibility(View.VISIBLE);
            imageViewPadding.setVisibility(View.VISIBLE);
            imageView.setId(ViewId.actionDefaultIcon(profile.username, title));
        } else {
            // INVISIBLE hides the image and spacer but keeps their space, so the title stays in
            // line with buttons that have icons.
            imageView.setVisibility(View.INVISIBLE);
            imageViewPadding.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces any earlier listener on the button; the Listener gets no view argument.
     */
    public void setOnClickListener(final Listener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick();
            }
        });
    }

}

/*
 * Applies a Style's colour strings to widgets. Colours are parsed with
 * ColorUtil.convertColorString and cast to int. Buttons and the floating button get a two-state
 * tint, where the pressed state uses the background colour at 0.75 brightness and the unpressed
 * state uses it unchanged. Progress bars get either an app colour filter on the indeterminate
 * drawable, or a layered drawable with a rounded background and a fill built from the style.
 */
package com.fenletix.onetouch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenletix.commons.util.ColorUtil;

class ApplyStyle {
    /**
     * Corner radius passed to GradientDrawable.setCornerRadius for both progress layers.
     */
    private static final float CORNER_RADIUS = 5f;

    static void applyStyleToButton(Style style, Button button) {
        // Only AppCompatButton instances are styled; any other Button is left unchanged.
        if (button instanceof AppCompatButton) {
            AppCompatButton buttonWithBackground = (AppCompatButton) button;

            // ColorStateList uses the first state set that matches, so the pressed entry has to
            // come before the not-pressed one.
            int[][] tintStates = new int[][]{
                    {android.R.attr.state_pressed},
                    {-android.R.attr.state_pressed}
            };

            // The pressed colour is the background colour at 0.75 brightness, so a pressed button
            // looks darker than it does at rest.
            int[] tintColor = new int[]{
                    (int) ColorUtil.createColorBrightness(ColorUtil.convertColorString(style.color_background), .75f),
                    (int) ColorUtil.convertColorString(style.color_background)
            };

            ColorStateList backgroundTint = new ColorStateList(tintStates, tintColor);

            int[][] textColorStates = new int[][]{
                    {android.R.attr.state_pressed},
                    {-android.R.attr.state_pressed}
            };

            // Both states use the foreground colour, so the text colour does not change when the
            // button is pressed.
            int[] textColor = new int[]{
                    (int) ColorUtil.convertColorString(style.color_foreground),
                    (int) ColorUtil.convertColorString(style.color_foreground)
            };

            ColorStateList textColorList = new ColorStateList(textColorStates, textColor);

            ViewCompat.setBackgroundTintList(buttonWithBackground, backgroundTint);
            buttonWithBackground.setTextColor(textColorList);
        }
    }

    static void applyStyleToFAB(Style style, FloatingActionButton fab) {
        int[][] tintStates = new int[][]{
                {android.R.attr.state_pressed},
                {-android.R.attr.state_pressed}
        };

        int[] tintColor = new int[]{
                (int) ColorUtil.createColorBrightness(ColorUtil.convertColorString(style.color_background), .75f),
                (int) ColorUtil.convertColorString(style.color_background)
        };

        ColorStateList backgroundTint = new ColorStateList(tintStates, tintColor);

        // Tints only the background; the icon colour is left as it is.
        ViewCompat.setBackgroundTintList(fab, backgroundTint);
    }

    static void applyStyleToProgressBar(Context context, ProgressBar progressBar) {
        // Only the indeterminate drawable is recoloured. SRC_IN keeps the drawable's shape and
        // replaces its colour with the bright action bar colour.
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.actionbar_bright), PorterDuff.Mode.SRC_IN);
    }

    static void applyStyleToTextView(TextView textView, Style style) {
        if (textView != null) {
            textView.setTextColor((int) ColorUtil.convertColorString(style.color_foreground));
            // Draws a shadow with radius 10, offset 5 to the right and 5 down, in the background
            // colour.
            textView.setShadowLayer(10.0f, 5.0f, 5.0f, (int) ColorUtil.convertColorString(style.color_background));
        }
    }

    static void toProgressBar(ProgressBar progressBar, Style style) {
        if (progressBar != null) {
            GradientDrawable backgroundDrawable = createGradientDrawable();
            backgroundDrawable.setColor((int) ColorUtil.convertColorString(style.color_background));
            GradientDrawable progressDrawable = createGradientDrawable();
            progressDrawable.setColor((int) ColorUtil.convertColorString(style.color_foreground));

            // ClipDrawable shows a part of the fill from the start edge in proportion to its
            // level, which ProgressBar sets from its progress. At half progress, half of the width
            // is filled.
            ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

            Drawable[] drawables = {backgroundDrawable, clipDrawable};

            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            // These ids let ProgressBar find the background layer and the progress layer within
            // the LayerDrawable.
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.progress);

            progressBar.setProgressDrawable(layerDrawable);
        }
    }

    private static GradientDrawable createGradientDrawable() {
        // Starts as a single black colour; callers replace it with setColor before use.
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                Color.BLACK
        });
        shape.setCornerRadius(CORNER_RADIUS);

        return shape;
    }
}

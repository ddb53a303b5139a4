/*
 * Wraps a layout group holding left, center and right buttons behind a small chained API. The
 * constructor hides the bar and all three buttons, then routes each button's click to one shared
 * listener. Each setXxxButtonText call makes the bar and that single button visible, so only the
 * buttons given text appear. Clicks that arrive before setOnClickListener is called are dropped.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class BottomBar {
    /**
     * Receives all three button clicks; implementers leave the methods of buttons they don't use
     * empty.
     */
    interface OnClickListener {
        void onLeftButtonClicked(BottomBar bottomBar);

        void onCenterButtonClicked(BottomBar bottomBar);

        void onRightButtonClicked(BottomBar bottomBar);
    }

    private final ViewGroup parent;
    private OnClickListener onClickListener = null;

    BottomBar(Activity host, int parentId) {
        // The activity must already have set a layout that contains parentId and the three button
        // ids; otherwise the lookups return null and the calls below fail.
        parent = host.findViewById(parentId);
        hideAllViews();
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedLeft();
            }
        });
        getCenterButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedCenter();
            }
        });
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedRight();
            }
        });
    }

    BottomBar setLeftButtonText(String text) {
        // Setting text is what shows the bar; for example, setting left and right text shows two
        // buttons while the center one stays GONE.
        parent.setVisibility(View.VISIBLE);
        getLeftButton().setVisibility(View.VISIBLE);
        getLeftButton().setText(text);
        return this;
    }

    BottomBar setCenterButtonText(String text) {
        parent.setVisibility(View.VISIBLE);
        getCenterButton().setVisibility(View.VISIBLE);
        getCenterButton().setText(text);
        return this;
    }

    BottomBar setRightButtonText(String text) {
        parent.setVisibility(View.VISIBLE);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(text);
        return this;
    }

    public BottomBar setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }


    /**
     * The button is looked up from the parent on each call and is not cached.
     */
    private Button getLeftButton() {
        return parent.findViewById(R.id.left_button);
    }

    private Button getCenterButton() {
        return parent.findViewById(R.id.center_button);
    }

    private Button getRightButton() {
        return parent.findViewById(R.id.right_button);
    }

    private synchronized void clickedLeft() {
        if (onClickListener != null) {
            onClickListener.onLeftButtonClicked(this);
        }
    }

    private void clickedCenter() {
        if (onClickListener != null) {
            onClickListener.onCenterButtonClicked(this);
        }
    }

    private void clickedRight() {
        if (onClickListener != null) {
            onClickListener.onRightButtonClicked(this);
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons and a hidden bar take up no layout space.
     */
    private void hideAllViews() {
        parent.setVisibility(View.GONE);
        getLeftButton().setVisibility(View.GONE);
        getCenterButton().setVisibility(View.GONE);
        getRightButton().setVisibility(View.GONE);
    }
}

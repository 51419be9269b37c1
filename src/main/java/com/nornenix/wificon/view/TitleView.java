/*
 * Custom title bar that inflates R.layout.view_title into itself, keeps the four TextViews it
 * finds, and changes them only through its setters. The constructor must run the inflate before
 * the lookups, and every setter depends on those lookups having found their views.
 * setTitleFunctionBg is the only code here that makes the function button visible. Back clicks are
 * wired only through setBackListener, which always ends by finishing the given activity.
 */
package com.nornenix.wificon.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.wificon.R;

/**
 * Title bar: back button with a text beside it, a centred title and an optional function button
 * on the right.
 */
public class TitleView extends RelativeLayout {

    private TextView backButton;
    private TextView leftText;
    private TextView titleText;
    private TextView functionButton;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's children to it directly, so
        // the findViewById calls below can find them; before the inflate they would return null.
        LayoutInflater.from(context).inflate(R.layout.view_title, this);
        // Running after super(context, attrs) means this background replaces any background set
        // through XML attributes.
        setBackgroundResource(R.color.blue_18AA7A);
        backButton = (TextView) findViewById(R.id.view_title_back);
        leftText = (TextView) findViewById(R.id.view_title_left_tv);
        titleText = (TextView) findViewById(R.id.view_title_tv);
        functionButton = (TextView) findViewById(R.id.view_title_func);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setTitleLeftText(String text) {
        leftText.setText(text);
    }

    /**
     * colorRes must be a color resource id that getColor looks up, not a color value; a raw ARGB
     * int would fail the lookup. setBgColor below takes the color value itself.
     */
    public void setTitleLeftTextColor(int colorRes) {
        leftText.setTextColor(getResources().getColor(colorRes));
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setBackBg(int drawableRes) {
        backButton.setBackgroundResource(drawableRes);
    }

    /**
     * Setting a background is what reveals the button, so callers can't set one without showing
     * it.
     */
    public void setTitleFunctionBg(int drawableRes) {
        functionButton.setBackgroundResource(drawableRes);
        functionButton.setVisibility(VISIBLE);
    }

    public void setFuncListener(OnClickListener listener) {
        functionButton.setOnClickListener(listener);
    }

    /**
     * Back runs the listener, when there is one, and then finishes the activity.
     */
    public void setBackListener(final Activity activity, final OnClickListener listener) {
        // This replaces any earlier click listener on the back button, so only the last call takes
        // effect.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs even when listener is null, so passing null gives a plain back button that
                // only finishes the activity.
                activity.finish();
            }
        });
    }
}

/*
 * Inflates its row layout into itself and gives setters for the name, the right text with its
 * hint, the icon image, the icon size and visibility, and two margins. Sizes and margins are given
 * in dp and converted with DensityUtils.
 */
package com.nornenix.wificon.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.wificon.R;
import com.nornenix.wificon.utils.DensityUtils;

/**
 * A row with a name on the left, a text on the right and an optional icon after it.
 */
public class ContentView extends LinearLayout {

    private TextView nameText;
    private TextView contentText;
    private ImageView rightIcon;

    public ContentView(Context context) {
        this(context, null);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Attaching to this puts the layout's views inside the row, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_content, this);
        nameText = (TextView) findViewById(R.id.view_content_name);
        contentText = (TextView) findViewById(R.id.view_content_text);
        rightIcon = (ImageView) findViewById(R.id.view_content_right_iv);
    }

    public void setContentName(String name) {
        nameText.setText(name);
    }

    /**
     * hint shows while the text is empty; null shows none.
     */
    public void setContentText(String text, String hint) {
        contentText.setText(text);
        contentText.setHint(hint);
    }

    /**
     * Returns defaultText for empty text.
     */
    public String getContentText(String defaultText) {
        String text = contentText.getText().toString();
        // Empty text falls back to defaultText even when a hint is showing, since the hint is not
        // part of the text.
        return TextUtils.isEmpty(text) ? defaultText : text;
    }

    public void showRightIcon() {
        // setRightIcon does not change visibility, so visibility is set here on its own.
        rightIcon.setVisibility(VISIBLE);
    }

    public void setRightIcon(int res, int widthDp, int heightDp) {
        rightIcon.setImageResource(res);
        LayoutParams params = (LayoutParams) rightIcon.getLayoutParams();
        // For example, 20dp at density 2 gives 40 px.
        params.width = DensityUtils.dip2px(getContext(), widthDp);
        params.height = DensityUtils.dip2px(getContext(), heightDp);
        rightIcon.setLayoutParams(params);
    }

    public void setContentNameLeftMargin(float dp) {
        ((LayoutParams) nameText.getLayoutParams()).leftMargin = DensityUtils.dip2px(getContext(), dp);
        nameText.requestLayout();
    }

    public void setRightIvRightMargin(float dp) {
        ((LayoutParams) rightIcon.getLayoutParams()).rightMargin = DensityUtils.dip2px(getContext(), dp);
        rightIcon.requestLayout();
    }
}

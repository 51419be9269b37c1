/*
 * Inflates a settings row and switches it between two modes. showArrow shows the arrow and right
 * text and hides the switch, while setSwitch shows the switch and sets its state. Changes to the
 * switch reach the caller through setSwitchListener.
 */
package com.nornenix.wificon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.nornenix.wificon.R;

/**
 * A settings row: icon and name, then either a switch or an arrow with a text on the right.
 */
public class SwitchView extends LinearLayout {

    public interface SwitchListener {
        void onSwitchChanged(boolean isOn);
    }

    private ImageView iconView;
    private TextView nameText;
    private TextView rightText;
    private ImageView arrowView;
    private Switch switchButton;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_switch, this);
        iconView = (ImageView) findViewById(R.id.view_switch_icon);
        nameText = (TextView) findViewById(R.id.view_switch_name);
        rightText = (TextView) findViewById(R.id.view_switch_right);
        arrowView = (ImageView) findViewById(R.id.view_switch_arrow);
        switchButton = (Switch) findViewById(R.id.view_switch_switch);
    }

    /**
     * 0 hides the icon.
     */
    public void setIcon(int res) {
        iconView.setImageResource(res);
        iconView.setVisibility(res == 0 ? GONE : VISIBLE);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    /**
     * Takes pixels as they are, unlike ContentView's dp margins.
     */
    public void setNameMargin(int px) {
        ((LayoutParams) nameText.getLayoutParams()).leftMargin = px;
        // The params are changed in place, so requestLayout is needed for the new margin to apply.
        nameText.requestLayout();
    }

    public void showArrow() {
        arrowView.setVisibility(VISIBLE);
        rightText.setVisibility(VISIBLE);
        switchButton.setVisibility(GONE);
    }

    public void setRightName(String text) {
        rightText.setText(text);
    }

    public void setSwitch(boolean isOn) {
        // Shows the switch but leaves the arrow and right text as they are.
        switchButton.setVisibility(VISIBLE);
        // setChecked calls a listener set earlier when the state changes, so setting the state
        // after setSwitchListener also reports it.
        switchButton.setChecked(isOn);
    }

    public void setSwitchListener(final SwitchListener listener) {
        // Replaces any earlier listener, since a switch holds only one.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onSwitchChanged(isChecked);
            }
        });
    }
}

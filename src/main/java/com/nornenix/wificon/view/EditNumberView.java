/*
 * A horizontal row that inflates a layout holding a left label, a numeric EditText in the middle
 * and a right unit label, with setters for each part and a read of the middle text that falls back
 * to a default.
 */
package com.nornenix.wificon.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.wificon.R;
import com.nornenix.wificon.utils.DensityUtils;

public class EditNumberView extends LinearLayout {

	private View rootView;

	private TextView leftText;

	private TextView rightText;

	private EditText centerEdit;

	public EditNumberView(Context context) {
		super(context);
		init(context);

	}

	public EditNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {

		rootView = LayoutInflater.from(context).inflate(
				R.layout.commont_edit_number, null);

		// The posted task runs after construction and replaces any layout params the parent gave
		// with full width and a 55dp height.
		post(new Runnable() {

			@Override
			public void run() {
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
						DensityUtils.dip2px(context, 55.0F));
				
				EditNumberView.this.setLayoutParams(params);
			}
		});

		// bindViews looks up children inside rootView, so it has to run after the inflation above.
		this.addView(rootView);

		bindViews();
	}

	private void bindViews() {
		leftText = (TextView) rootView.findViewById(R.id.include_three_left_tv);

		centerEdit = (EditText) rootView
				.findViewById(R.id.include_three_center_et);

		rightText = (TextView) rootView
				.findViewById(R.id.include_three_right_tv);

	}

	/**
	 * Returns defaultText for empty text. Callers parse the result, so the default must be parseable.
	 */
	public String getCenterText(String defaultText) {

		String text = centerEdit.getText().toString();

		if (!TextUtils.isEmpty(text)) {

			return text;

		} else {
			return defaultText;
		}
	}

	public void setCenterCtEv(String text) {
		centerEdit.setText(text);
		// The cursor goes to the end of the new text; text must be non-null because its length is
		// read.
		centerEdit.setSelection(text.length());
	}

	public void setCenterEtWatcher(TextWatcher watcher){
		
		// Watchers accumulate: each call adds one more listener rather than replacing the last.
		centerEdit.addTextChangedListener(watcher);
	}

	public void setInputType(int type) {

		// The number class is always OR'd in, so TYPE_NUMBER_FLAG_DECIMAL alone gives a decimal
		// number field.
		centerEdit.setInputType(type | InputType.TYPE_CLASS_NUMBER);
	}

	public void setLeftCtTv(String text) {

		leftText.setText(text);
	}

	public void setRightBg(int backgroundres) {

		rightText.setBackgroundResource(backgroundres);
		// The text is cleared so that only the background shows.
		rightText.setText("");
	}

	public void setRightCtTv(String text) {

		rightText.setText(text);
	}
}

/*
 * Edits the monthly allowance, the day of the month the cycle starts, and a night allowance with
 * its start and end times, all stored through the OperatorInfo passed in the "operator" intent
 * extra. initViews fills the fields with fixed defaults, and initData then overwrites them from
 * the stored settings. The visibility of the bottom night section is the only record of whether
 * the night allowance is on: the add button toggles it, and the confirm handler reads it back as
 * the enabled flag. Confirm parses the three number fields, writes every value to the OperatorInfo
 * and finishes with RESULT_OK.
 */
package com.nornenix.wificon.activity.monitorflow;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.framwork.base.BaseActivity;
import com.nornenix.framwork.base.util.ToastUtils;
import com.nornenix.wificon.R;
import com.nornenix.wificon.bean.OperatorInfo;
import com.nornenix.wificon.dialog.TimePicker;
import com.nornenix.wificon.utils.AppUtils;
import com.nornenix.wificon.utils.TextChangeListeners;
import com.nornenix.wificon.view.ContentView;
import com.nornenix.wificon.view.EditNumberView;
import com.nornenix.wificon.view.TitleView;

import java.util.Locale;

public class MonitorPgAndDateActivity extends BaseActivity {

	private TitleView titleView;

	/**
	 * Each row shows a label, an editable number and a unit; the numbers are only read back as
	 * text and parsed when confirm is pressed.
	 */
	private EditNumberView monthEdit, startEdit, nightFreeEdit;

	private ContentView nightStartContent, nightEndContent;

	private TextView addButton, confirmText;

	private LinearLayout bottomLayout;

	private TimePicker timePicker;

	private OperatorInfo operator;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_monitor_pg_date);
	}

	@Override
	public void bindViews() {
		titleView = (TitleView) findViewById(R.id.activity_monitor_date_title);
		monthEdit = (EditNumberView) findViewById(R.id.activity_monitor_date_edit_month);
		startEdit = (EditNumberView) findViewById(R.id.activity_monitor_date_edit_start);
		nightFreeEdit = (EditNumberView) findViewById(R.id.activity_monitor_date_edit_night_free);
		nightStartContent = (ContentView) findViewById(R.id.activity_monitor_date_content_night_start);
		nightEndContent = (ContentView) findViewById(R.id.activity_monitor_date_content_night_end);
		addButton = (TextView) findViewById(R.id.activity_monitor_date_add);
		bottomLayout = (LinearLayout) findViewById(R.id.activity_monitor_date_btm_ll);
		confirmText = (TextView) findViewById(R.id.activity_monitor_date_btn_tv);

	}

	@Override
	public void initViews() {

		setStatusBarColor(R.color.blue_18AA7A);
		titleView.setTitleLeftText(context.getString(R.string.monitor_package));
		// These are placeholders that initData replaces with stored values. EditNumberView adds
		// the number class to the given type, so the month and night fields accept fractions while
		// the start day takes whole numbers only.
		setupEditNumber(monthEdit,
				context.getString(R.string.monitor_month_package), "0", "M", 0,
				InputType.TYPE_NUMBER_FLAG_DECIMAL);
		setupEditNumber(startEdit,
				context.getString(R.string.monitor_start_package), "1", "号", 0,
				InputType.TYPE_CLASS_NUMBER);
		setupEditNumber(nightFreeEdit,
				context.getString(R.string.monitor_night_free_package), "30", "M", 0,
				InputType.TYPE_NUMBER_FLAG_DECIMAL);

		setupContent(nightStartContent,
				context.getString(R.string.monitor_night_free_start), "22:30",
				R.drawable.monitor_setting_date_normal);

		setupContent(nightEndContent,
				context.getString(R.string.monitor_night_free_end), "7:30",
				R.drawable.monitor_setting_date_normal);
		timePicker = new TimePicker(context);
	}

	@Override
	public void initData() {

		// A non-null OperatorInfo must be under this key, since it is dereferenced at once; every
		// later read and write goes through this one object.
		operator = (OperatorInfo) getIntent().getSerializableExtra("operator");

		String btnText = context.getString(R.string.monitor_add_night_free);

		// The night-free section starts hidden unless the stored setting enables it.
		int nightFreeVisibility = LinearLayout.GONE;

		if (operator.isNightFreeEnabled(context)) {
			btnText = context.getString(R.string.monitor_remove_night_free);
			nightFreeVisibility = LinearLayout.VISIBLE;
		}

		addButton.setText(btnText);

		bottomLayout.setVisibility(nightFreeVisibility);

		// Locale.CHINA keeps '.' as the decimal separator, so the text parses back with
		// Double.valueOf on confirm; for example 1024.5 is shown as 1024.50.
		monthEdit.setCenterCtEv(String.format(Locale.CHINA, "%.2f",
				operator.getMonthPackage(context)));
		startEdit.setCenterCtEv(String.valueOf(operator.getStartDay(context)));
		nightFreeEdit.setCenterCtEv(String.format(Locale.CHINA, "%.2f",
				operator.getNightFreePackage(context)));

		// Times are shown as stored text; the pickers below replace them with new hour:minute
		// text.
		nightStartContent.setContentText(operator.getNightStart(context), null);
		nightEndContent.setContentText(operator.getNightEnd(context), null);

	}

	@Override
	public void bindListeners() {
		titleView.setBackListener(MonitorPgAndDateActivity.this, null);

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggling only changes visibility and the button text; nothing is saved until
				// confirm reads this visibility.
				if (bottomLayout.getVisibility() == LinearLayout.VISIBLE) {
					bottomLayout.setVisibility(LinearLayout.GONE);

					addButton.setText(context
							.getString(R.string.monitor_add_night_free));
				} else {
					bottomLayout.setVisibility(LinearLayout.VISIBLE);

					addButton.setText(context
							.getString(R.string.monitor_remove_night_free));

				}
			}
		});

		monthEdit.setCenterEtWatcher(AppUtils
				.decimalWatcher(new TextChangeListeners.TextChangeCallback() {

					@Override
					public void onChanged(String text) {

						// The text the watcher hands back is written into the field, and
						// setCenterCtEv also moves the cursor to its end.
						monthEdit.setCenterCtEv(text);

					}
				}));

		startEdit.setCenterEtWatcher(AppUtils.numberWatcher(

		new TextChangeListeners.TextChangeCallback() {

			@Override
			public void onChanged(String text) {
				startEdit.setCenterCtEv(text);
			}
		}));

		nightFreeEdit.setCenterEtWatcher(AppUtils
				.decimalWatcher(new TextChangeListeners.TextChangeCallback() {

					@Override
					public void onChanged(String text) {

						nightFreeEdit.setCenterCtEv(text);
					}
				}));

		nightStartContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timePicker.show(context.getString(R.string.monitor_select_time_start),
						new TimePicker.TimeSelectListener() {

							@Override
							public void onTimeSelected(String hour, String minute) {

								// The picker's hour and minute strings are joined as given, with
								// no padding added here.
								nightStartContent.setContentText(hour + ":" + minute, null);
							}
						});
			}
		});

		nightEndContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timePicker.show(context.getString(R.string.monitor_select_time_end),
						new TimePicker.TimeSelectListener() {

							@Override
							public void onTimeSelected(String hour, String minute) {

								nightEndContent.setContentText(hour + ":" + minute, null);
							}
						});
			}
		});

		confirmText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int nightFreeVisibility = bottomLayout.getVisibility();

				// The flag is written before parsing, so it is stored even when a bad number makes
				// the handler return early and leaves the other values unsaved.
				operator.setNightFreeEnabled(context, nightFreeVisibility == LinearLayout.VISIBLE);

				// Empty fields fall back to "0", "1" and "0". Non-numeric text is refused with a
				// toast, and the values below are not saved.
				double month;
				int start;
				double nightFree;
				try {
					month = Double.valueOf(monthEdit.getCenterText("0"));
					// Integer parsing refuses fractions, so a start day such as 1.5 lands in the
					// catch below.
					start = Integer.valueOf(startEdit.getCenterText("1"));
					nightFree = Double.valueOf(nightFreeEdit.getCenterText("0"));
				} catch (NumberFormatException e) {
					ToastUtils.show(context, context.getString(R.string.monitor_input_error));
					return;
				}

				operator.setMonthPackage(context, month);
				operator.setStartDay(context, start);
				operator.setNightFreePackage(context, nightFree);

				// An empty time text is saved as an empty string, not as a default time.
				operator.setNightStart(
						context,
						nightStartContent.getContentText(""));
				operator.setNightEnd(
						context,
						nightEndContent.getContentText(""));

				// The back key returns this same code without saving anything.
				setResult(RESULT_OK);
				MonitorPgAndDateActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back reports RESULT_OK but skips the confirm handler, so edits on screen are
			// dropped; the event still goes on to super.onKeyDown.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				setResult(RESULT_OK);
				MonitorPgAndDateActivity.this.finish();
			}
		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A nonzero rightBgRes replaces the right-hand text with that background. All
	 * callers here pass 0.
	 */
	private void setupEditNumber(EditNumberView editNumberView,
			String leftText, String centerText, String rightText,
			int rightBgRes, int inputType) {

		editNumberView.setLeftCtTv(leftText);
		editNumberView.setCenterCtEv(centerText);
		editNumberView.setRightCtTv(rightText);
		// setInputType always adds the number class, so a caller may pass only a flag.
		editNumberView.setInputType(inputType);

		if (rightBgRes != 0) {
			editNumberView.setRightBg(rightBgRes);
		}
	}

	/**
	 * Fills a tappable row with a name, its current value, and a 30 by 30 right icon with fixed
	 * margins.
	 */
	private void setupContent(ContentView view, String name, String content,
			int icResid) {

		view.setContentName(name);
		view.setContentText(content, null);
		view.showRightIcon();
		view.setRightIcon(icResid, 30, 30);
		view.setContentNameLeftMargin(20.0F);
		view.setRightIvRightMargin(15.0F);
	}
}

/*
 * Lets the user pick a province or city and an operator from option pickers, starting from the
 * values stored in the OperatorInfo passed as the "operator" extra. The pickers only change what
 * the rows display. The OK button saves the displayed text of both rows and finishes with
 * RESULT_OK, while back returns the same code without saving.
 */
package com.nornenix.wificon.activity.monitorflow;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nornenix.framwork.base.BaseActivity;
import com.nornenix.framwork.base.util.ToastUtils;
import com.nornenix.wificon.R;
import com.nornenix.wificon.bean.OperatorInfo;
import com.nornenix.wificon.dialog.OptionPicker;
import com.nornenix.wificon.view.ContentView;
import com.nornenix.wificon.view.TitleView;

public class OperatorSettingActivity extends BaseActivity {

	private TitleView titleView;

	private ContentView cityView, operatorView;

	private TextView okButton;

	private OperatorInfo operator;

	private String selectedCity, selectedOperator;

	@Override
	public void setLayout() {

		setContentView(R.layout.activity_operator_setting);

	}

	@Override
	public void bindViews() {


		titleView = (TitleView) this.findViewById(R.id.activity_operator_setting_title_tv);
		cityView = (ContentView) this.findViewById(R.id.activity_operator_setting_website);
		operatorView = (ContentView) this.findViewById(R.id.activity_operator_setting_contact);
		okButton = (TextView) this.findViewById(R.id.activity_operator_setting_ok_tv);


	}

	@Override
	public void initViews() {

		setStatusBarColor(R.color.blue_18AA7A);
		titleView.setTitleText(getString(R.string.operator));

		setupContent(cityView, getString(R.string.province_city), "",
				R.drawable.icon_monitor_more_normal);
		// These are placeholder texts; initData replaces both with stored values.
		setupContent(operatorView, getString(R.string.operator), "联通",
				R.drawable.icon_monitor_more_normal);

	}

	@Override
	public void initData() {

		operator = (OperatorInfo) getIntent().getSerializableExtra("operator");

		cityView.setContentText(operator.getProvinceCity(context),
				null);

		// The stored name is displayed with the R.string.china text removed, so a stored name made
		// of that text followed by X shows as X.
		String operatorName = operator.getOperatorName(context).replace(context.getString(R.string.china), "");

		operatorView.setContentText(operatorName, null);

	}

	@Override
	public void bindListeners() {

		titleView.setBackListener(this, null);

		cityView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				OptionPicker.showCityPicker(OperatorSettingActivity.this,
						new OptionPicker.OptionSelectListener() {

							@Override
							public void onSelected(int position, String text) {

								selectedCity = text;
								cityView.setContentText(text, null);
							}
						});
			}
		});

		operatorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The picker receives the full stored name, not the shortened text in the row.
				OptionPicker.showOperatorPicker(OperatorSettingActivity.this,
						operator.getOperatorName(context), new OptionPicker.OptionSelectListener() {

							@Override
							public void onSelected(int position, String text) {

								selectedOperator = text;
								// A choice that differs from the detected operator, after the same
								// prefix is stripped from it, only raises a toast; the choice is
								// still shown and can be saved.
								if (!operator
										.getDetectedOperator().replace(context.getString(R.string.china), "").equals(text)) {
									ToastUtils.show(context, context.getString(R.string.operator_different));
								}
								operatorView.setContentText(text, null);
							}
						});
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				operator.setProvinceCity(context, cityView.getContentText(""));
				// The saved operator name is the displayed text, so it lacks the prefix that
				// initData removed.
				operator.setOperatorName(context, operatorView.getContentText(""));

				setResult(RESULT_OK);
				OperatorSettingActivity.this.finish();

			}
		});
	}

	private void setupContent(ContentView view, String name, String content,
			int icResid) {

		view.setContentName(name);
		view.setContentText(content, null);
		view.showRightIcon();
		view.setRightIcon(icResid, 30, 30);
		view.setContentNameLeftMargin(20.0F);
		view.setRightIvRightMargin(15.0F);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back reports RESULT_OK without writing the rows, so picks made on this screen are
			// dropped.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				setResult(RESULT_OK);
				OperatorSettingActivity.this.finish();
			}
		}
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Lets the user correct one SIM's used monthly flow and free-used flow, or ask for them by SMS
 * query. The SIM arrives as the serialized "operator" extra. initData fills both number fields
 * from the operator and registers this activity with the shared SimManager, whose results come
 * back through the SimListener callbacks until onDestroy unregisters it. Pressing OK parses both
 * fields, stores them on the operator and finishes with RESULT_OK. Back also finishes with
 * RESULT_OK, so the caller always refreshes.
 */
package com.nornenix.wificon.activity.monitorflow;

import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nornenix.framwork.base.BaseActivity;
import com.nornenix.framwork.base.util.ToastUtils;
import com.nornenix.wificon.R;
import com.nornenix.wificon.bean.OperatorInfo;
import com.nornenix.wificon.manager.SimManager;
import com.nornenix.wificon.utils.AppUtils;
import com.nornenix.wificon.utils.TextChangeListeners;
import com.nornenix.wificon.view.EditNumberView;
import com.nornenix.wificon.view.TitleView;

import java.util.Locale;

public class ModifyFlowActivity extends BaseActivity implements SimManager.SimListener {
    /**
     * The same tag is the key for registerListener in initData and unregisterListener in
     * onDestroy, so both calls must use this one value.
     */
    private final String tag = ModifyFlowActivity.class.getSimpleName();

    private TitleView titleView;
    private EditNumberView monthFlow;
    private EditNumberView freeUsed;
    private TextView sendSmsText;
    private TextView okText;

    /**
     * Set once in initData from the intent extra; the OK handler, the SMS query and onFlowQueried
     * all read it afterwards.
     */
    private OperatorInfo operator;

    private SimManager monitorManager;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_modify_flow);
    }

    @Override
    public void bindViews() {
        titleView = (TitleView) findViewById(R.id.activity_modify_flow_title_tv);
        monthFlow = (EditNumberView) findViewById(R.id.activity_modify_flow_month_flow);
        freeUsed = (EditNumberView) findViewById(R.id.activity_modify_flow_free_used);
        sendSmsText = (TextView) findViewById(R.id.activity_modify_flow_send_sms_tv);
        okText = (TextView) findViewById(R.id.activity_modify_flow_ok_tv);
    }

    @Override
    public void initViews() {
        setStatusBarColor(R.color.blue_18AA7A);

        titleView.setTitleText(getString(R.string.modify_month_flow));
        // Both fields start empty and show an "M" unit on the right, and accept decimal input.
        // Passing bgRes 0 keeps each view's default right background.
        setupNumberView(monthFlow, getString(R.string.monitor_month_used_flow), "", "M", 0,
                InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setupNumberView(freeUsed, getString(R.string.monitor_month_free_used_flow), "", "M", 0,
                InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // The span colours the characters at indices 6 to 9 of the localized string, because the
        // end index is exclusive. Any translation must therefore keep at least 10 characters, or
        // setSpan throws.
        SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(R.string
                .monitor_unknow_flow_to_check));
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_18AA7A)),
                6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendSmsText.setText(builder);
    }

    @Override
    public void onSmsSendResult(int id, int resultCode, boolean result, String resultContent) {
        // Only a send failure is shown here; the success toast comes from onFlowQueried once the
        // query answers.
        if (!result) {
            ToastUtils.show(context, context.getString(R.string.monitor_send_sms_fail));
        }
    }

    @Override
    public void onFlowQueried(int id, int resultCode, boolean result, double[] resultContent) {
        String message;
        if (result) {
            message = context.getString(R.string.monitor_send_sms_successful);
            // Locale.CHINA fixes '.' as the decimal separator with two places, so 12.5 becomes
            // "12.50". Double.valueOf in the OK handler can then parse it back whatever the device
            // locale is.
            monthFlow.setCenterCtEv(String.format(Locale.CHINA, "%.2f", operator.getMonthFlow(context)));
            freeUsed.setCenterCtEv(String.format(Locale.CHINA, "%.2f", operator.getFreeUsed(context)));
        } else {
            message = context.getString(R.string.monitor_send_sms_fail);
        }
        ToastUtils.show(context, message);
    }

    /**
     * Required by SimListener; SIM changes do not affect this screen.
     */
    @Override
    public void onSimStateChanged(boolean isInsert, int phoneId, int subId) {

    }

    @Override
    public void onSimMessage(boolean notify, String message) {

    }

    @Override
    public void initData() {
        operator = (OperatorInfo) getIntent().getSerializableExtra("operator");
        // This needs bindViews to have run already, since it writes into the bound number views.
        monthFlow.setCenterCtEv(String.format(Locale.CHINA, "%.2f", operator.getMonthFlow(context)));
        freeUsed.setCenterCtEv(String.format(Locale.CHINA, "%.2f", operator.getFreeUsed(context)));

        // Registering makes this activity receive onSmsSendResult and onFlowQueried for queries
        // started from sendSmsText.
        monitorManager = SimManager.getInstance();
        monitorManager.registerListener(tag, this);
    }

    @Override
    public void bindListeners() {
        titleView.setBackListener(this, null);
        // Each text the decimal watcher passes to the callback is written back into the same field
        // with setCenterCtEv.
        monthFlow.setCenterEtWatcher(AppUtils.decimalWatcher(new TextChangeListeners.TextChangeCallback() {
            @Override
            public void onChanged(String text) {
                monthFlow.setCenterCtEv(text);
            }
        }));
        freeUsed.setCenterEtWatcher(AppUtils.decimalWatcher(new TextChangeListeners.TextChangeCallback() {
            @Override
            public void onChanged(String text) {
                freeUsed.setCenterCtEv(text);
            }
        }));

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //校准
                double mFlow;
                double fUsed;
                // Text that is not a number, such as "1..", is refused with a toast and nothing is
                // saved.
                try {
                    // "0" is passed to getCenterText as the default text for each field.
                    mFlow = Double.valueOf(monthFlow.getCenterText("0"));
                    fUsed = Double.valueOf(freeUsed.getCenterText("0"));
                } catch (NumberFormatException e) {
                    ToastUtils.show(context, context.getString(R.string.monitor_input_error));
                    return;
                }
                // Both values are stored before setResult(RESULT_OK), so the caller re-reads the
                // new numbers when it refreshes.
                operator.setMonthFlow(context, mFlow);
                operator.setFreeUsed(context, fUsed);

                setResult(RESULT_OK);
                finish();
            }
        });

        sendSmsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查询
                if (SimManager.isSimAvailable(context)) {
                    // A null card list from the manager is reported as a permission problem, and
                    // no query is sent.
                    if (monitorManager.getSimCards() == null) {
                        ToastUtils.show(context, context.getString(R.string.monitor_sim_permissions));
                        return;
                    }
                    long currentTime = System.currentTimeMillis();
                    // The window is 3 * 60 * 1000 = 180000 ms. For example, a tap 120000 ms after
                    // the last query gets the wait toast. resetQueryTime runs before queryFlow, so
                    // taps that follow soon after the send are refused.
                    if (currentTime - monitorManager.getLastQueryTime() > 3 * 60 * 1000) {
                        //可以发送短信
                        monitorManager.resetQueryTime();
                        monitorManager.queryFlow(operator.getSimIndex(), operator.getNumber(),
                                operator.getQuota(), false);
                    } else {
                        //提示3分钟内发送
                        ToastUtils.show(context, context.getString(R.string.monitor_sended_wait_3_minute));
                    }
                } else {
                    ToastUtils.show(context, context.getString(R.string.monitor_no_sim));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SimManager from calling back into a destroyed activity.
        monitorManager.unregisterListener(tag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK even when nothing was saved. super.onKeyDown still runs and its
        // value is returned.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * bgRes 0 means "leave the right background alone"; any other value is applied with
     * setRightBg.
     */
    private void setupNumberView(EditNumberView view, String leftContent, final String centerContent, String
            rightContent, int bgRes, int inputType) {
        view.setLeftCtTv(leftContent);
        view.setCenterCtEv(centerContent);
        view.setRightCtTv(rightContent);
        view.setInputType(inputType);
        if (bgRes != 0) {
            view.setRightBg(bgRes);
        }
    }
}

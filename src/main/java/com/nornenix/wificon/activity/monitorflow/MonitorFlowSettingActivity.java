/*
 * Builds one settings row per SIM card, or a single blank row when SimManager reports no cards.
 * Each row has an auto switch and three entries that open the start-date/package, operator and
 * used-flow screens for that card. Each entry records its row in pendingIndex before it launches.
 * onActivityResult then uses that index to redraw the row's right-hand text from the card's stored
 * values. Rows are added to listLayout in simCards order, so a row index is also a list index.
 * Leaving by key or title back sets RESULT_OK so the caller refreshes.
 */
package com.nornenix.wificon.activity.monitorflow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.framwork.base.BaseActivity;
import com.nornenix.wificon.R;
import com.nornenix.wificon.constant.StatEvents;
import com.nornenix.wificon.bean.OperatorInfo;
import com.nornenix.wificon.manager.SimManager;
import com.nornenix.wificon.utils.AppUtils;
import com.nornenix.wificon.utils.DensityUtils;
import com.nornenix.wificon.view.SwitchView;
import com.nornenix.wificon.view.TitleView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MonitorFlowSettingActivity extends BaseActivity {
    private TitleView titleView;
    private LinearLayout listLayout;

    /**
     * Overwritten with the matching constant before each launch. onActivityResult switches on its
     * own parameter, not on this field.
     */
    private int requestCode = 101;

    /**
     * Filled by loadSimCards and never empty; the row at index i of listLayout belongs to card i.
     */
    private List<OperatorInfo> simCards;

    /**
     * pgRequestCode and the field requestCode both start at 101, so the pg case in
     * onActivityResult matches that value.
     */
    private final int pgRequestCode = 101;
    private final int operatorRequestCode = 102;
    private final int flowRequestCode = 103;

    /**
     * Only one child screen is open at a time, so a single index is enough to route its result to
     * the right row.
     */
    private int pendingIndex = 0;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_monitor_setting);
    }

    @Override
    public void bindViews() {
        titleView = (TitleView) findViewById(R.id.activity_monitor_setting_title);
        listLayout = (LinearLayout) findViewById(R.id.activity_monitor_setting_main_ll);
    }

    @Override
    public void initViews() {
        setStatusBarColor(R.color.blue_18AA7A);
        titleView.setTitleText(context.getString(R.string.monitor_setting_title));
    }

    @Override
    public void initData() {
        simCards = loadSimCards();

        // i follows the row just added, so refreshUsed(i) and refreshOperator(i) find that row
        // through listLayout.getChildAt(i).
        int i = 0;
        for (OperatorInfo simCard : simCards) {
            addSimItem(simCard, i);
            //用量+日期
            refreshUsed(i);
            //运营商
            refreshOperator(i);
            i++;
        }
    }

    @Override
    public void bindListeners() {
        // The title back click sets RESULT_OK so MonitorFlowActivity refreshes its pages.
        titleView.setBackListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回后要刷新页面
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // There is no case for flowRequestCode, so nothing is redrawn after the used-flow
            // screen; that row's right text is always "".
            switch (requestCode) {
                case operatorRequestCode:
                    refreshOperator(pendingIndex);
                    break;
                case pgRequestCode:
                    refreshUsed(pendingIndex);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void addSimItem(final OperatorInfo info, final int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_monitor_setting, null);
        TextView numberText = (TextView) view.findViewById(R.id.item_monitor_set_location_tv);
        SwitchView autoSwitch = (SwitchView) view.findViewById(R.id.item_monitor_set_auto);
        SwitchView pgSwitch = (SwitchView) view.findViewById(R.id.item_monitor_set_start);
        SwitchView operatorSwitch = (SwitchView) view.findViewById(R.id.item_monitor_set_operator);
        SwitchView usedSwitch = (SwitchView) view.findViewById(R.id.item_monitor_set_used);

        // Rows are labelled from 1, so simIndex 1 shows card 2. If no SIM is available, every row
        // gets the no-card label.
        int simIndex = info.getSimIndex() + 1;
        StringBuilder sb = new StringBuilder();
        if (SimManager.isSimAvailable(context)) {
            sb.append(context.getString(R.string.card)).append(simIndex);
        } else {
            sb.append(context.getString(R.string.no_card));
        }
        numberText.setText(sb.toString());

        //menu
        setupSwitch(autoSwitch, info, context.getString(R.string.monitor_setting_auto),
                "", false, null);
        // "1号" is only the first right text; initData replaces it at once through refreshUsed.
        setupSwitch(pgSwitch, info, context.getString(R.string.monitor_setting_start),
                "1号", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MonitorPgAndDateActivity.class);
                        intent.putExtra("operator", info);
                        requestCode = pgRequestCode;
                        // pendingIndex is set before startActivityForResult so the result reaches
                        // this row.
                        pendingIndex = index;
                        startActivityForResult(intent, requestCode);
                        AppUtils.recordEvent(context, StatEvents.START_SETTING_CLICK);
                    }
                });

        setupSwitch(operatorSwitch, info, context.getString(R.string.monitor_setting_operator),
                info.getOperatorName(context), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OperatorSettingActivity.class);
                        intent.putExtra("operator", info);
                        requestCode = operatorRequestCode;
                        pendingIndex = index;
                        startActivityForResult(intent, requestCode);
                        AppUtils.recordEvent(context, StatEvents.OPERATOR_SETTING_CLICK);
                    }
                });

        setupSwitch(usedSwitch, info, context.getString(R.string.monitor_setting_used), "",
                true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ModifyFlowActivity.class);
                        intent.putExtra("operator", info);
                        requestCode = flowRequestCode;
                        pendingIndex = index;
                        startActivityForResult(intent, requestCode);
                        AppUtils.recordEvent(context, StatEvents.USED_SETTING_CLICK);
                    }
                });

        listLayout.addView(view);
    }

    private void setupSwitch(final SwitchView view, final OperatorInfo info, String name,
                             String rightName, boolean arrow, View.OnClickListener listener) {
        // Arrow rows show right text and open a screen on click. Switch rows instead show
        // info.isSwitchOn and save every change at once.
        view.setIcon(0);
        view.setName(name);
        view.setNameMargin(DensityUtils.dip2px(context, 20));
        if (arrow) {
            view.showArrow();
            view.setRightName(rightName);
            view.setOnClickListener(listener);
        } else {
            view.setSwitch(info.isSwitchOn(context));
            view.setSwitchListener(new SwitchView.SwitchListener() {
                @Override
                public void onSwitchChanged(boolean isOn) {
                    info.setSwitchOn(context, isOn);
                    AppUtils.recordEvent(context, isOn ? StatEvents.SWITCH_ON : StatEvents.SWITCH_OFF);
                }
            });
        }
    }

    /**
     * Does nothing if no row exists at index. Otherwise it writes the monthly package and start
     * day into the start row.
     */
    private void refreshUsed(int index) {
        View view = listLayout.getChildAt(index);
        if (view != null) {
            SwitchView switchView = (SwitchView) view.findViewById(R.id.item_monitor_set_start);

            double used = simCards.get(index).getMonthPackage(context);
            // 0 shows nothing, and values above 999.99 M switch to G, both truncated to two places
            // by ROUND_DOWN. For example, 512.345 gives "512.34M   " and 1000 gives 1000 / 1024 =
            // 0.9765625, shown as "0.97G   ". The start day and "号" follow.
            String usedContent = (used == 0) ? "" : ((used > 999.99) ?
                    BigDecimal.valueOf(used / 1024d).setScale(2, BigDecimal.ROUND_DOWN) + "G" + "   " :
                    BigDecimal.valueOf(used).setScale(2, BigDecimal.ROUND_DOWN) + "M" + "   ");
            switchView.setRightName(usedContent + String.valueOf(simCards.get(index).getStartDay
                    (context)) + "号");
        }
    }

    private void refreshOperator(int index) {
        View view = listLayout.getChildAt(index);
        if (view != null) {
            SwitchView switchView = (SwitchView) view.findViewById(R.id.item_monitor_set_operator);

            String info = simCards.get(index).getProvinceCity(context);
            // Only text that splits on spaces into exactly two parts contributes, and then only
            // its second part: "A B" gives "B", while "A" or "A B C" gives "". The result is put
            // in front of the operator name.
            String content = (TextUtils.isEmpty(info)) ? "" : ((info.split(" ").length == 2) ? info
                    .split(" ")[1] : "");
            switchView.setRightName(content + simCards.get(index).getOperatorName(context));
        }
    }

    /**
     * 读取卡信息，如果没有卡的话，也显示一个
     */
    private List<OperatorInfo> loadSimCards() {
        List<OperatorInfo> simCards = SimManager.getInstance().getSimCards();
        // A null or empty list becomes one default OperatorInfo, so the screen still shows a
        // single row to configure.
        if (simCards == null || simCards.size() == 0) {
            //代表没有卡
            OperatorInfo info = new OperatorInfo();
            simCards = new ArrayList<>();
            simCards.add(info);
        }
        return simCards;
    }
}

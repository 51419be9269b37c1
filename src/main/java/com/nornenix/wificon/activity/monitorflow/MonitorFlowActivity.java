/*
 * Shows one ViewPager page per SIM card, a row of numbered card tabs, a smart-query button and a
 * log of at most eight recent messages. A MonitorFlowPresenter created in initData owns the card
 * list and reports back through the MonitorView callbacks: flow updates, info and start messages,
 * toasts and the smart-button state. The settings screen is started for a result, and a RESULT_OK
 * reply refreshes the adapter. Each onResume asks the presenter to refresh after two seconds.
 * onDestroy releases the presenter and drops the page listeners.
 */
package com.nornenix.wificon.activity.monitorflow;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nornenix.framwork.base.BaseActivity;
import com.nornenix.framwork.base.util.ToastUtils;
import com.nornenix.wificon.R;
import com.nornenix.wificon.adapter.MonitorPagerAdapter;
import com.nornenix.wificon.constant.StatEvents;
import com.nornenix.wificon.contract.MonitorView;
import com.nornenix.wificon.presenter.MonitorFlowPresenter;
import com.nornenix.wificon.utils.AppUtils;
import com.nornenix.wificon.utils.DensityUtils;
import com.nornenix.wificon.view.TitleView;

public class MonitorFlowActivity extends BaseActivity implements MonitorView {
    private TitleView titleView;
    private ViewPager pager;
    private MonitorPagerAdapter adapter;
    private LinearLayout bottomLayout;
    private TextView smartButton;

    private LinearLayout infoLayout;
    private ScrollView infoScroll;

    private MonitorFlowPresenter presenter;

    /**
     * Request code for the settings screen. onActivityResult does not check it; any RESULT_OK
     * refreshes the pages.
     */
    private int requestCode = 101;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_monitor_flow);
    }

    @Override
    public void bindViews() {
        titleView = (TitleView) findViewById(R.id.activity_monitor_title);
        pager = (ViewPager) findViewById(R.id.activity_monitor_pager);
        bottomLayout = (LinearLayout) findViewById(R.id.item_monitor_btm_ll);
        smartButton = (TextView) findViewById(R.id.activity_monitor_smart_btn);

        infoLayout = (LinearLayout) findViewById(R.id.activity_monitor_info_ll);
        infoScroll = (ScrollView) findViewById(R.id.activity_monitor_info_scroll);
    }

    @Override
    public void initViews() {
        titleView.setBgColor(Color.WHITE);
        titleView.setTitleLeftTextColor(R.color.gray_9b9b9b);
        titleView.setTitleLeftText(getString(R.string.monitor_ll));
        titleView.setTitleFunctionBg(R.drawable.monitor_setting);
        titleView.setBackBg(R.drawable.icon_monitor_back_selector);
    }

    @Override
    public void initData() {
        // The activity is passed twice, once as context and once as the MonitorView that receives
        // the callbacks.
        presenter = new MonitorFlowPresenter(this, this);
        // The adapter pages and the tabs are both built from presenter.getCards(). The tabs are
        // created only once, here, so they match the card list as it was at this moment.
        adapter = new MonitorPagerAdapter(this, presenter.getCards());
        pager.setAdapter(adapter);
        addCardTabs();
    }

    @Override
    public void bindListeners() {
        titleView.setBackListener(this, null);

        titleView.setFuncListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //流量监控设置
                startActivityForResult(new Intent(context, MonitorFlowSettingActivity.class), requestCode);
                AppUtils.recordEvent(context, StatEvents.FLOW_SETTING_CLICK);
            }
        });
        smartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.startSmart();
                AppUtils.recordEvent(context, StatEvents.SMART_CLICK);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recolours every tab on each page change: the current tab gets the filled
                // background and white text, the others the gray style. This assumes child i of
                // bottomLayout is the tab for card i, which is the order addCardTabs adds them in.
                for (int i = 0; i < presenter.getCards().size(); i++) {
                    TextView textView = ((TextView) bottomLayout.getChildAt(i));
                    if (pager.getCurrentItem() == i) {
                        textView.setBackgroundResource(R.drawable.icon_phone_card_current);
                        textView.setTextColor(Color.WHITE);
                    } else {
                        textView.setBackgroundResource(R.drawable.icon_phone_card_other);
                        textView.setTextColor(Color.parseColor("#d5d5d5"));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored, so any screen that returns RESULT_OK here triggers a
        // refresh.
        if (resultCode == RESULT_OK) {
            //设置已经保存了，刷新卡信息
            adapter.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the presenter before clearing the listeners stops further MonitorView
        // callbacks into the destroyed activity.
        presenter.release();
        pager.clearOnPageChangeListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void addCardTabs() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 10 dp of margin on each side spaces the tabs apart; the same params object is shared by
        // every tab.
        ll.leftMargin = DensityUtils.dip2px(context, 10);
        ll.rightMargin = DensityUtils.dip2px(context, 10);

        for (int i = 0; i < presenter.getCards().size(); i++) {
            //这里需要判断是否本地有卡信息，来使用是否使用高亮
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            // The size is given in pixels, converted from 6 dp, so it does not follow the user's
            // font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(context, 6));
            // Only tab 0 starts highlighted, and only if its card has a number. A card without a
            // number shows "?". Otherwise the label is simIndex + 1, so simIndex 0 shows "1".
            if (!TextUtils.isEmpty(presenter.getCards().get(i).getNumber()) && i == 0) {
                textView.setBackgroundResource(R.drawable.icon_phone_card_current);
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setBackgroundResource(R.drawable.icon_phone_card_other);
                textView.setTextColor(Color.parseColor("#d5d5d5"));
            }
            textView.setText(TextUtils.isEmpty(presenter.getCards().get(i).getNumber()) ? "?" :
                    String.valueOf(presenter.getCards().get(i).getSimIndex() + 1));
            bottomLayout.addView(textView, ll);
        }
    }

    @Override
    public void onFlowUpdate(int iconRes, int cardIndex, boolean result, final String
            resultContent) {
        // On success the pages are redrawn first, then the pager moves to the updated card.
        if (result) {
            //更新页面
            adapter.refresh();
        }

        if (result) {
            // The bound is the pager's child view count, which counts pages currently attached as
            // views rather than adapter items, so a card index beyond those pages is not selected.
            if (pager.getCurrentItem() != cardIndex && pager.getChildCount() > cardIndex) {
                pager.setCurrentItem(cardIndex);
            }
        }

        // A log line is added for every update, whether the query succeeded or failed.
        addInfoItem(iconRes, resultContent);
    }

    @Override
    public void updateSmartButton(boolean canQuery) {
        // Only the background changes; the click listener stays attached, so startSmart is still
        // called on a tap.
        smartButton.setBackgroundResource((canQuery) ? R.drawable.btn_monitor_smart_selector : R.drawable
                .monitor_smart_noclick);
    }

    @Override
    public void onInfoMessage(boolean notify, String message) {
        // The notify flag is not used; every info message becomes a log line with the generic info
        // icon.
        addInfoItem(R.drawable.icon_monitor_info_other, message);
    }

    @Override
    public void onMonitorStarted(String message) {
        addInfoItem(R.drawable.icon_monitor_is_start, message);
    }

    @Override
    public void onToast(boolean notify, String message) {
        ToastUtils.show(context, message);
    }

    private void addInfoItem(int iconRes, String content) {
        // Inflating with a null parent means the item gets default layout params from
        // infoLayout.addView.
        View view = LayoutInflater.from(this).inflate(R.layout.item_monitor_tip_info_content, null);
        TextView textView = (TextView) view.findViewById(R.id.item_monitor_tip_info_tv);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_monitor_tip_info_iv);
        imageView.setImageResource(iconRes);
        textView.setText(content);
        infoLayout.addView(view);

        //最多保留8条，多的删除
        if (infoLayout.getChildCount() > 8) {
            infoLayout.removeViewAt(0);
        }

        //滚动到最底部
        infoScroll.post(new Runnable() {
            @Override
            public void run() {
                infoScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules one presenter refresh 2000 ms later, posted through infoScroll's
        // handler.
        infoScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.refresh();
            }
        }, 2000);
    }
}

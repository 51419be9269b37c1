/*
 * Sits between the main screen and SimManager. It asks SimManager to send queries for the card
 * list and keeps a three-minute gap between query rounds through SimManager's shared last query
 * time. It turns SimManager's callbacks into text and icons for the MonitorView. It registers
 * itself on construction and stays registered until release.
 */
package com.nornenix.wificon.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.nornenix.wificon.R;
import com.nornenix.wificon.bean.OperatorInfo;
import com.nornenix.wificon.contract.MonitorView;
import com.nornenix.wificon.manager.SimManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the main screen's flow queries: by hand with startSmart, or for the cards whose auto switch
 * is on when refresh finds that the last query is more than three minutes old.
 */
public class MonitorFlowPresenter implements SimManager.SimListener {
    /**
     * 180000 ms between query rounds.
     */
    private static final long QUERY_INTERVAL = 3 * 60 * 1000;

    /**
     * The registration key; another presenter built later replaces this one's registration.
     */
    private final String tag = MonitorFlowPresenter.class.getSimpleName();

    private final Context context;
    private final MonitorView view;
    private final SimManager monitorManager;

    /**
     * Read once and kept, so cards inserted or removed later show up only in a new presenter.
     */
    private List<OperatorInfo> cards;

    public MonitorFlowPresenter(Context context, MonitorView view) {
        this.context = context;
        this.view = view;
        monitorManager = SimManager.getInstance();
        monitorManager.registerListener(tag, this);
    }

    /**
     * The phone's cards, or one blank card when there are none or they can't be read.
     */
    public List<OperatorInfo> getCards() {
        if (cards == null) {
            cards = monitorManager.getSimCards();
            if (cards == null || cards.size() == 0) {
                cards = new ArrayList<>();
                // The blank card keeps one page on screen, and its empty number keeps it out of
                // every query.
                cards.add(new OperatorInfo());
            }
        }
        return cards;
    }

    public void startSmart() {
        if (!SimManager.isSimAvailable(context)) {
            view.onToast(true, context.getString(R.string.monitor_no_sim));
        } else if (monitorManager.getSimCards() == null) {
            view.onToast(true, context.getString(R.string.monitor_sim_permissions));
        } else if (!canQuery()) {
            view.onToast(true, context.getString(R.string.monitor_sended_wait_3_minute));
        } else {
            query(getCards());
        }
    }

    public void refresh() {
        boolean canQuery = canQuery();
        // The button state is updated even when no query follows.
        view.updateSmartButton(canQuery);
        if (!canQuery) {
            return;
        }
        List<OperatorInfo> autoCards = new ArrayList<>();
        for (OperatorInfo card : getCards()) {
            if (card.isSwitchOn(context) && !TextUtils.isEmpty(card.getNumber())) {
                autoCards.add(card);
            }
        }
        if (autoCards.size() > 0) {
            query(autoCards);
            for (OperatorInfo card : autoCards) {
                view.onMonitorStarted(context.getString(R.string.monitor_auto_started, cardName(card.getSimIndex())));
            }
        }
    }

    public void release() {
        monitorManager.unregisterListener(tag);
    }

    private boolean canQuery() {
        // The test is strictly greater: with the last round at t, t + 180000 still refuses and t +
        // 180001 allows. The initial time of 0 allows the first round.
        return System.currentTimeMillis() - monitorManager.getLastQueryTime() > QUERY_INTERVAL;
    }

    private void query(List<OperatorInfo> queryCards) {
        // Reset before sending, so the gap counts from this attempt even when no card has a number
        // to send to.
        monitorManager.resetQueryTime();
        for (OperatorInfo card : queryCards) {
            if (!TextUtils.isEmpty(card.getNumber())) {
                monitorManager.queryFlow(card.getSimIndex(), card.getNumber(), card.getQuota(), true);
            }
        }
        view.updateSmartButton(false);
    }

    private String cardName(int simIndex) {
        // Slot 0 is shown as the card string followed by 1.
        return context.getString(R.string.card) + (simIndex + 1);
    }

    private int position(int simIndex) {
        for (int i = 0; i < getCards().size(); i++) {
            if (getCards().get(i).getSimIndex() == simIndex) {
                return i;
            }
        }
        // An unknown slot falls back to the first page.
        return 0;
    }

    @Override
    public void onSmsSendResult(int id, int resultCode, boolean result, String resultContent) {
        // Only a failed send is shown; a sent query waits for the reply.
        if (!result) {
            view.onFlowUpdate(R.drawable.icon_monitor_info_fail, position(id), false,
                    context.getString(R.string.monitor_send_sms_fail));
        }
    }

    @Override
    public void onFlowQueried(int id, int resultCode, boolean result, double[] resultContent) {
        // resultContent is read only when result is true, since the failure callback passes null.
        String text = result ? String.format(Locale.CHINA, context.getString(R.string.monitor_flow_result),
                cardName(id), resultContent[0], resultContent[1])
                : context.getString(R.string.monitor_query_fail, cardName(id));
        view.onFlowUpdate(result ? R.drawable.icon_monitor_info_ok : R.drawable.icon_monitor_info_fail,
                position(id), result, text);
    }

    @Override
    public void onSimStateChanged(boolean isInsert, int phoneId, int subId) {
        // SIM changes are reported with notify set to false.
        view.onInfoMessage(false, context.getString(isInsert ? R.string.monitor_sim_inserted
                : R.string.monitor_sim_removed));
    }

    @Override
    public void onSimMessage(boolean notify, String message) {
        view.onInfoMessage(notify, message);
    }
}

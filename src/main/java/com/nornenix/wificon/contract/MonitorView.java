/*
 * Callbacks from MonitorFlowPresenter to the main screen; cardIndex is a position in the card
 * list, not a slot index.
 */
package com.nornenix.wificon.contract;

/**
 * What MonitorFlowPresenter reports to the main screen.
 */
public interface MonitorView {
    void onFlowUpdate(int iconRes, int cardIndex, boolean result, String resultContent);

    void updateSmartButton(boolean canQuery);

    void onInfoMessage(boolean notify, String message);

    void onMonitorStarted(String message);

    void onToast(boolean notify, String message);
}

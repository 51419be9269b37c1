/*
 * Turns each card's saved package, month flow and free flow into a MonitorFlowAnimView page. There
 * is one page per card, created up front and reused. The view pager adds and removes those same
 * views, and refresh recomputes every page when the saved values change.
 */
package com.nornenix.wificon.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.wificon.bean.OperatorInfo;
import com.nornenix.wificon.view.MonitorFlowAnimView;

import java.util.ArrayList;
import java.util.List;

/**
 * One ring gauge page per card: the month package is the total, and the package less the flow
 * used outside the free flow is the surplus.
 */
public class MonitorPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<OperatorInfo> cards;
    private final List<MonitorFlowAnimView> pages = new ArrayList<>();

    public MonitorPagerAdapter(Context context, List<OperatorInfo> cards) {
        this.context = context;
        this.cards = cards;
        // pages is indexed like cards, so it is filled to the same size before refresh reads it.
        for (int i = 0; i < cards.size(); i++) {
            pages.add(new MonitorFlowAnimView(context, null));
        }
        refresh();
    }

    /**
     * Updates every page from the cards' saved values.
     */
    public void refresh() {
        for (int i = 0; i < cards.size(); i++) {
            OperatorInfo card = cards.get(i);
            double total = card.getMonthPackage(context);
            // For example, package 1024, month flow 300 and free used 100 give a surplus of 1024 -
            // (300 - 100) = 824.
            pages.get(i).updateFlow(total, total - (card.getMonthFlow(context) - card.getFreeUsed(context)));
        }
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

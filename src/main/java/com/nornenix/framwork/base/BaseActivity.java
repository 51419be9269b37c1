/*
 * Base screen whose onCreate stores the activity as context before calling the five abstract
 * hooks, so every hook can use it, and the hooks run once per creation. setStatusBarColor takes a
 * color resource id and resolves it through getResources().getColor before handing it to the
 * window.
 */
package com.nornenix.framwork.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Template for every screen: onCreate runs setLayout, bindViews, initViews, initData and
 * bindListeners in that order.
 */
public abstract class BaseActivity extends Activity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setLayout();
        bindViews();
        initViews();
        initData();
        bindListeners();
    }

    public abstract void setLayout();

    public abstract void bindViews();

    public abstract void initViews();

    public abstract void initData();

    public abstract void bindListeners();

    public void setStatusBarColor(int colorRes) {
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }
}

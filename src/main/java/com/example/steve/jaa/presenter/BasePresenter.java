/*
 * Holds the attached activity as the view from attach until detach; getContext returns that
 * activity, or null once detached.
 */
package com.example.steve.jaa.presenter;

import android.app.Activity;
import android.content.Context;

public class BasePresenter<V extends Activity> {
    protected V view = null;

    public BasePresenter() {
    }

    public void detach() {
        this.view = null;
    }

    public void attach(V view) {
        this.view = view;
    }

    public Context getContext() {
        return view;
    }
}

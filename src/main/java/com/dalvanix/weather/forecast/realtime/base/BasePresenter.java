/*
 * Keeps one view at a time; attachView replaces it, passing null detaches it, and start does
 * nothing unless a subclass overrides it.
 */
package com.dalvanix.weather.forecast.realtime.base;

/**
 * Holds the view a presenter pushes its results to.
 */
public class BasePresenter<V extends BaseView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    /**
     * @return the attached view, or null when none is attached
     */
    protected V getView() {
        return view;
    }

    public void start() {
    }
}

/*
 * Contract through which a view is handed its presenter, typed by T.
 */
package com.neusoft.qdrivezeusbase.view;

public interface PresenterAware<T>{
    void setPresenter(T presenter);
}

package com.neusoft.qdrivelink.friend;

import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

/**
 * Contract of Friend
 */
public interface FriendContract {

    /**
     * Mvp View of Friend
     */
    interface FriendMvpView extends PresenterAware<FriendPresenter> {

    }

    /**
     * Presenter of Friend
     */
    interface FriendPresenter extends Startable {

    }

}

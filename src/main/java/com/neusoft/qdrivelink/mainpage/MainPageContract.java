/*
 * Contract that pairs the main page presenter with its view. The presenter finds an icon's
 * position and applies a menu state for a chosen index, while the view applies the resulting
 * ConstraintSet and shows time and date strings. Presenter extends Startable and View2 extends
 * PresenterAware, so the view gets its presenter handed to it rather than building the pairing
 * itself.
 */
package com.neusoft.qdrivelink.mainpage;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

public interface MainPageContract {

    interface Presenter extends Startable {

        /**
         * 根据图片查找索引
         */
        int indexOfIcon(ImageView imageView, ImageView[] menuIcons);

        /**
         * 根据新的索引加载menu 对应的约束 ,并且刷新UI
         *
         * @param index:新的索引值
         */
        void applyMenuState(ConstraintLayout clMenuLayout, ImageView currentTopIcon,
                            ImageView[] menuIcons, int index,
                            ImageView selectedMenuView);

        //刷新Menu 界面
        void refreshMenu();

        //第一次启动后要做的操作
        void onFirstStart();

        boolean isAppInstalled(String packageName);
    }

    interface View2 extends PresenterAware<Presenter> {

        void updateMenuConstraints(ConstraintSet set, int index, ImageView icon);

        /**
         * 更新主页日期和时间
         */
        void updateTimeAndDate(String timeString, String dateString);
    }
}

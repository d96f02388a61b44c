/*
 * Presenter for the main page that forwards the view's requests to MainPageUtils using the view's
 * context. Construction stores the view and registers the presenter on it. onFirstStart saves a
 * fixed list of six package names through AppRepository. refreshMenu starts time updates whose
 * callbacks are converted to strings and handed back to the view. Every method except start and
 * onFirstStart reads the stored view, so it must have been non-null at construction.
 */
package com.neusoft.qdrivelink.mainpage;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.neusoft.qdrivelink.mainpage.inter.TimeRecordListener;
import com.neusoft.qdrivelink.otherapp.AppRepository;
import com.neusoft.qdrivelink.otherapp.bean.MyAppInformationBean;

import java.util.ArrayList;

/**
 * MainPage Presenter，MVP模式，用于处理主页数据
 */
public class MainPagePresenter implements MainPageContract.Presenter {

    private MainPageView view;

    /**
     * With a null view nothing is stored or registered, and the view field stays null.
     */
    public MainPagePresenter(MainPageView view) {
        if (view != null) {
            this.view = view;
            view.setPresenter(this);
        }
    }

    @Override
    public void start() {

    }

    /**
     * 当前应用首次开启的时候初始化我的应用数据
     */
    @Override
    public void onFirstStart() {
        // The beans are saved in the order the names are added here.
        ArrayList<String> appPackagesList = new ArrayList<String>() {{
            add("com.tencent.mm");
            add("com.tencent.mobileqq");
            add("com.baidu.BaiduMap");
            add("com.autonavi.minimap");
            add("com.tencent.qqmusic");
            add("com.tencent.qqlive");
        }};
        ArrayList<MyAppInformationBean> appInformationBeans = new ArrayList<>();
        // Only the package name is set on each bean, one bean per listed name.
        for (int x = 0; x < appPackagesList.size(); x++) {
            MyAppInformationBean bean = new MyAppInformationBean();
            bean.setPackageName(appPackagesList.get(x));
            appInformationBeans.add(bean);
        }

        AppRepository.saveApps(appInformationBeans);
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        return MainPageUtils.isPackageInstalled(view.getContext(), packageName);
    }

    @Override
    public int indexOfIcon(ImageView icon, ImageView[] icons) {
        return MainPageUtils.indexOfView(icon, icons);
    }

    /**
     * 更新时间日期布局
     */
    @Override
    public void refreshMenu() {
        // 更新时间日期布局
        MainPageUtils.startTimeUpdates(new TimeRecordListener() {
            @Override
            public void updateTimeAndDate(CharSequence stime, CharSequence sdate) {
                // The listener receives CharSequence values, and the view's method is given their
                // String forms.
                view.updateTimeAndDate(stime.toString(), sdate.toString());
            }
        });
    }

    @Override
    public void applyMenuState(ConstraintLayout layout, ImageView navigationMenu, ImageView[] menuIconList, int itemIndex, ImageView selectedNavigationMenu) {
        // Dims the menu icons through MainPageUtils, relative to the item at itemIndex.
        MainPageUtils.setMenuAlpha(view.getContext(), layout, menuIconList, itemIndex);
    }

}

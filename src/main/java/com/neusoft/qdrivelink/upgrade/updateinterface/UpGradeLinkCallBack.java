/*
 * Callback that hands back an int result paired with an UpGradeBean.
 */
package com.neusoft.qdrivelink.upgrade.updateinterface;

import com.neusoft.qdrivelink.upgrade.bean.UpGradeBean;

public interface UpGradeLinkCallBack {
    void linkUpGradeBean(int result, UpGradeBean upGradeBean);
}

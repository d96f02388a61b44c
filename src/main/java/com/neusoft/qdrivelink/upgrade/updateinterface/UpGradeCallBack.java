/*
 * Callback that delivers an int result together with an UpGradeBean.
 */
package com.neusoft.qdrivelink.upgrade.updateinterface;

import com.neusoft.qdrivelink.upgrade.bean.UpGradeBean;

public interface UpGradeCallBack {
    void isNeedUpGrade(int result, UpGradeBean upGradeBean);
}

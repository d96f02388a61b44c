package com.neusoft.qdrivelink.wifilink;

/**
 * 需要更新的数据
 **/
public class UpdateData {
}

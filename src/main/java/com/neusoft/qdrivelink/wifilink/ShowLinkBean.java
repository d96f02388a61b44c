/*
 * Empty class with no fields or methods; it holds no data.
 */
package com.neusoft.qdrivelink.wifilink;

public class ShowLinkBean {
}

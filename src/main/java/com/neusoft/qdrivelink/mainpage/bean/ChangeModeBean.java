/*
 * Declares an empty class with no fields or methods.
 */
package com.neusoft.qdrivelink.mainpage.bean;

public class ChangeModeBean {
}

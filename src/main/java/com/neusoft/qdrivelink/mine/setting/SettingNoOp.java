/*
 * Declares an empty public class in the settings package, with no fields or methods.
 */
package com.neusoft.qdrivelink.mine.setting;

public class SettingNoOp {
}

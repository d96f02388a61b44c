/*
 * Declares an empty class with no fields or methods.
 */
package com.neusoft.qdrivelink.upgrade;

public class UpGradeHolder {
}

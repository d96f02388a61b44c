/*
 * Empty class with no fields or methods.
 */
package com.neusoft.qdrivelink.interconnection;

public class EmptyHolder {

}

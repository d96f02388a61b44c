/*
 * Declares one no-argument start operation for types to implement.
 */
package com.neusoft.qdrivezeusbase.view;

public interface Startable {
    void start();
}

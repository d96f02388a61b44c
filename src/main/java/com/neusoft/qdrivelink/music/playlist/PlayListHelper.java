/*
 * Declares an empty class with no fields or methods.
 */
package com.neusoft.qdrivelink.music.playlist;

public class PlayListHelper {
}

/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.neusoft.qdrivelink.music.onlinemusic;

public class OnlineMusicPlaceholder {
}

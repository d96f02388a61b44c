/*
 * Callback handed a CaptureParams when a screen size change is reported.
 */
package app.callback2;

import app.capture.CaptureParams;

public interface StateListener {

    void onScreenSizeChanged(CaptureParams params);
}

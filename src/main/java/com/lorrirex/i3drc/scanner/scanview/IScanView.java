/*
 * Lets scanning code ask a view to draw its frame, stop drawing it, and mark candidate points.
 */
package com.lorrirex.i3drc.scanner.scanview;

import com.google.zxing.ResultPoint;

public interface IScanView {

    void drawScanFrame();

	void stopDrawScanFrame();

    void addRedPoint(ResultPoint point);
}

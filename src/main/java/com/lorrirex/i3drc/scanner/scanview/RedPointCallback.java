/*
 * Adapts ZXing's ResultPointCallback so that each possible result point found while decoding is
 * forwarded to an IScanView.
 */
package com.lorrirex.i3drc.scanner.scanview;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class RedPointCallback implements ResultPointCallback {
  
  private final IScanView mScanview;

  public RedPointCallback(IScanView viewfinderView) {
    mScanview = viewfinderView;
  }
  
  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    // A null view is accepted, and points are then dropped.
    if (mScanview != null) {
      mScanview.addRedPoint(point);
    }
  }
  
}

/*
 * Callback that receives a decoded ZXing Result together with the source bitmap.
 */
package com.lorrirex.i3drc.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface IScanResult {

    public void onScanResult(Result result, Bitmap src);
}

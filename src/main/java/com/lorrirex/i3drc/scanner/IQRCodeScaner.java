/*
 * Declares start, stop, restart and quit controls for a QR code scanner.
 */
package com.lorrirex.i3drc.scanner;

public interface IQRCodeScaner {

    public void stopScan();
    public void startScan();
    public void restartScan();
    public void quit();
}

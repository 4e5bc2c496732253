package com.raltelin.park.widget;

/**
 * Listener 由BottomSheet调起的ActionSheet关闭时的回调函数
 */
public interface OnSheetDismissedListener {
    /**
     * The argument is the sheet that closed, so one listener can tell several sheets apart.
     */
    public void onDismissed(BottomSheet sheet); // Called when a sheet is dismissed.
}

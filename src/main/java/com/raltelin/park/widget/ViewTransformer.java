package com.raltelin.park.widget;

import android.view.View;

/**
 * Callback given three float ratios, a BottomSheet and a view to transform.
 */
public interface ViewTransformer {
    void transformView(float openRatio, float floatOpenRatio, float scrollUpOffsetRatio, BottomSheet bottomSheetLayout, View view);
}

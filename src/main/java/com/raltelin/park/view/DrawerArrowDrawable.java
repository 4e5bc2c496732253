package com.raltelin.park.view;

import android.graphics.drawable.Drawable;

/**
 * The drawer indicator's drawable. MainActivity only declares a field of this type.
 */
public abstract class DrawerArrowDrawable extends Drawable {
}

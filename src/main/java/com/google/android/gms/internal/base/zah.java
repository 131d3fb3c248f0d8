package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

/**
 * zag's constant state: every new drawable is the shared empty one.
 */
final class zah extends Drawable.ConstantState {
    /**
     * Every copy made from this state comes from the same zag.zacg() call.
     */
    @Override
    public Drawable newDrawable() {
        return zag.zacg();
    }

    @Override
    public int getChangingConfigurations() {
        // No configuration change makes a new drawable necessary.
        return 0;
    }
}

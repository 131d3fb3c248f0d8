/*
 * A Drawable that paints nothing and reports itself as transparent; the static block creates one
 * shared instance, which zacg hands out, and one zah, which getConstantState returns each time.
 */
package com.google.android.gms.internal.base;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class zag extends Drawable {
    private static final zag INSTANCE;
    private static final zah CONSTANT_STATE;

    private zag(){

    }

    public final Drawable.ConstantState getConstantState() {
        return CONSTANT_STATE;
    }

    public final void setAlpha(int alpha) {

    }

    public final void setColorFilter(ColorFilter filter) {

    }

    /**
     * Reports itself as transparent; setAlpha and setColorFilter ignore their arguments, and draw
     * paints nothing.
     */
    public final int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public final void draw(Canvas canvas) {

    }

    public static zag zacg() {
        return INSTANCE;
    }


    static {
        INSTANCE = new zag();
        CONSTANT_STATE = new zah();
    }
}

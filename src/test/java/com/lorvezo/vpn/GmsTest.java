/*
 * Checks two library classes only through what they do: zag.zacg gives a transparent drawable
 * whose constant state hands back that same instance, and zzt keys match only when they wrap the
 * same Throwable and refuse null.
 */
package com.lorvezo.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.PixelFormat;

import com.google.android.gms.internal.base.zag;
import com.google.android.gms.internal.gcm.zzt;

import org.junit.Test;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

public class GmsTest extends AppTest {
    @Test
    public void emptyDrawableSharesOneInstance() {
        zag drawable = zag.zacg();
        assertSame(drawable, drawable.getConstantState().newDrawable());
        assertEquals(PixelFormat.TRANSPARENT, drawable.getOpacity());
    }

    @Test
    public void throwableWeakKeyMatchesTheSameThrowableOnly() {
        ReferenceQueue<Throwable> queue = new ReferenceQueue<>();
        Throwable error = new IllegalStateException();
        Map<zzt, String> map = new HashMap<>();
        map.put(new zzt(error, queue), "seen");
        assertEquals("seen", map.get(new zzt(error, queue)));
        // A second exception of the same class does not find the entry, so the key tells
        // throwables apart object by object.
        assertNotEquals("seen", map.get(new zzt(new IllegalStateException(), queue)));
    }

    @Test(expected = NullPointerException.class)
    public void throwableWeakKeyRefusesNull() {
        new zzt(null, new ReferenceQueue<>());
    }
}

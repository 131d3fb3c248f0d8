/*
 * A weak reference to a Throwable that hashes and compares by the referent's identity, so separate
 * wrappers of the same Throwable match as map or set keys; the given queue receives the wrapper
 * once the Throwable is collected.
 */
package com.google.android.gms.internal.gcm;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class zzt extends WeakReference<Throwable> {
    private final int identityHashCode;

    public zzt( Throwable referent,  ReferenceQueue<Throwable> queue) {
        super(referent, queue);
        if (referent == null) {
            throw new NullPointerException("The referent cannot be null");
        } else {
            // The identity hash is stored now because it must stay usable after the referent is
            // cleared.
            this.identityHashCode = System.identityHashCode(referent);
        }
    }

    public final int hashCode() {
        return this.identityHashCode;
    }

    public final boolean equals( Object object) {
        if (object != null && object.getClass() == zzt.class) {
            if (this == object) {
                return true;
            } else {
                zzt throwableReference = (zzt)object;
                // Once both referents are cleared, get() is null on each, so equality rests only
                // on the identity hashes stored at construction.
                return this.identityHashCode == throwableReference.identityHashCode && this.get() == throwableReference.get();
            }
        } else {
            return false;
        }
    }

}

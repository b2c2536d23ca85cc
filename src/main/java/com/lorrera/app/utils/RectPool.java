package com.lorrera.app.utils;

import android.graphics.Rect;
import android.support.annotation.NonNull;

/**
 * Manages a pool of {@link Rect}s in order to minimize GC.
 */
public class RectPool {
    private static final android.support.v4.util.Pools.SynchronizedPool<Rect> rectPool = new android.support.v4.util.Pools.SynchronizedPool<>(10);

    /**
     * Get a Rect from the pool or create a new one. Make sure you return it to the pool with {@link #recycleRect(Rect)}
     */
    @NonNull
    public static Rect obtainRect() {
        // Neither method here clears a rect, so a pooled rect keeps its old bounds. Set them
        // before use.
        Rect rect = rectPool.acquire();
        if (rect == null) {
            rect = new Rect();
        }
        return rect;
    }

    /**
     * Return a rect to the pool
     */
    public static void recycleRect(final Rect rect) {
        // Do not use the rect after recycling it, because a later obtainRect may hand it out
        // again.
        rectPool.release(rect);
    }
}

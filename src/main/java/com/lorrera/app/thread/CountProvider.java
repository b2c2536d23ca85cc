/*
 * Declares one read-only method that reports the current count.
 */
package com.lorrera.app.thread;

public interface CountProvider {
    int getCount();
}

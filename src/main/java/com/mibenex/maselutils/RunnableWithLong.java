/*
 * Callback that receives a single long value when it is run.
 */
package com.mibenex.maselutils;

public interface RunnableWithLong {
    void run(long value);
}

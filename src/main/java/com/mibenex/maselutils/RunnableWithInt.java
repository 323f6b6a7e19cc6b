/*
 * Callback that receives a single int value when it is run.
 */
package com.mibenex.maselutils;

public interface RunnableWithInt {
    void run(int value);
}

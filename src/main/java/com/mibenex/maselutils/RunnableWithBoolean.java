/*
 * Callback that receives a single boolean value when it is run.
 */
package com.mibenex.maselutils;

public interface RunnableWithBoolean {
    void run(boolean value);
}

/*
 * Callback that receives a single CharSequence when it is run.
 */
package com.mibenex.maselutils;

public interface RunnableWithCharSequence {
    void run(CharSequence s);
}

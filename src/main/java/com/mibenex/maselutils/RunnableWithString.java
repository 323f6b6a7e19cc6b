/*
 * Callback that receives a single String when it is run.
 */
package com.mibenex.maselutils;

public interface RunnableWithString {
    void run(String s);
}

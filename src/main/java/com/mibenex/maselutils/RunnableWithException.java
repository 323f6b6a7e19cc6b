/*
 * Callback that receives an Exception, for example to handle a failure.
 */
package com.mibenex.maselutils;

public interface RunnableWithException {
    void run(Exception e);
}

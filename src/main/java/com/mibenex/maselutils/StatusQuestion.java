/*
 * Callback that answers a question with an int status when it is asked.
 */
package com.mibenex.maselutils;

public interface StatusQuestion {
    int ask();
}

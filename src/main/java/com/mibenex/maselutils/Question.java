/*
 * Callback that answers a yes-or-no question when it is asked.
 */
package com.mibenex.maselutils;

public interface Question {
    boolean ask();
}

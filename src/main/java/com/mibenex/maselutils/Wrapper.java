package com.mibenex.maselutils;

/**
 * Holds one value that a lambda can change, since captured locals must stay final.
 */
public class Wrapper<T> {
    /**
     * Public and not final, so the lambda can read and replace it.
     */
    public T obj;

    public Wrapper(T obj) {
        this.obj = obj;
    }
}

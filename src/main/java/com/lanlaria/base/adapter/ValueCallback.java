/*
 * Single-method callback that receives one value of type T.
 */
package com.lanlaria.base.adapter;

public interface ValueCallback<T> {
    void accept(T value);
}

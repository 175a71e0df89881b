/*
 * Generic data source for a wheel picker, exposing items by position and reverse lookup.
 */
package com.dordebex.pickerview.adapter;

public interface WheelAdapter<T> {
    T getItem(int index);
    int getItemsCount();
    int indexOf(T o);
}

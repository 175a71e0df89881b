package com.dordebex.pickerview.listener;

/**
 * on item being selected it will call this method
 */
public interface OnItemSelectedListener {

    /**
     * Receives the index of the newly selected item.
     */
    void onItemSelected(int index);
}

/*
 * Callback fired when a picker view is dismissed, given an object.
 */
package com.dordebex.pickerview.listener;

public interface OnDismissListener {

    void onDismiss(Object o);

}

/*
 * Callback that receives an int identifying the view that became current.
 */
package com.solrovel.controls;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}

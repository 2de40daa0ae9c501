/*
 * Single callback that is run when some action has finished.
 */
package com.ixrabex.android.callback;

public interface CallbackEndAction {
	
	void endAction();
}

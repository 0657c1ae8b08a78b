/*
 * A callback given the visibility values from before and after the change.
 */
package com.talrabex.powersaver.gp.view;

/**
 * Hears a view's visibility change once its hide or show has finished.
 */
public interface VisibilityChangeListener {

	void onVisibilityChanged(int oldVisibility, int newVisibility);
}

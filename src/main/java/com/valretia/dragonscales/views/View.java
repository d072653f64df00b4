/*
 * Callbacks a view receives from a ViewHost over an enum of actions.
 */
package com.valretia.dragonscales.views;

public interface View<E extends Enum<E>> {
	void onDetached();
	void onAttached(ViewHost<E> viewHost);
	void onNotify(E action, Object... arguments);
}

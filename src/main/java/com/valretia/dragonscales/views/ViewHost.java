/*
 * Keeps attached views in order and forwards each notifyView action, with its arguments, to all of
 * them.
 */
package com.valretia.dragonscales.views;

import com.badlogic.gdx.utils.Array;

public class ViewHost<E extends Enum<E>> {
	Array<View<E>> attachedViews = new Array<>();

	public void attachView(View<E> view) {
		// The view is added before onAttached runs, so it already appears in getViews during that
		// call.
		attachedViews.add(view);
		view.onAttached(this);
	}

	public void detachAllViews() {
		// Iterate over a copy, detachView removes entries from attachedViews
		for (View<E> view : new Array<>(attachedViews)) {
			detachView(view);
		}
	}

	public boolean detachView(View<E> view) {
		// onDetached runs even when the view is not attached; removal compares by identity, and
		// the result says whether the view was found.
		view.onDetached();
		return attachedViews.removeValue(view, true);
	}

	public Array<View<E>> getViews() {
		return attachedViews;
	}

	public void notifyView(E action, Object... arguments) {
		for (View<E> view : attachedViews) {
			view.onNotify(action, arguments);
		}
	}
}

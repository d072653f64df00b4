package com.valretia.PUIG2.skin;

/**
 * Empty hook; {@link #EMPTY} is the default instance.
 */
public interface NoopBackgroundHook {
	/**
	 * Shared no-op instance, used as the default background hook.
	 */
	NoopBackgroundHook EMPTY = new NoopBackgroundHook() {
	};
}

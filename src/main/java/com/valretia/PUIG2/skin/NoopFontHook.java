package com.valretia.PUIG2.skin;

/**
 * Empty hook; {@link #EMPTY} is the default instance.
 */
public interface NoopFontHook {
	/**
	 * Shared no-op instance, used as the default font hook.
	 */
	NoopFontHook EMPTY = new NoopFontHook() {
	};
}

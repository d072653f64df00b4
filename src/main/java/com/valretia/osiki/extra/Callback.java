package com.valretia.osiki.extra;

/**
 * Callback that receives a result object.
 */
public interface Callback {

	/**
	 * No-Operation callback.
	 */
	Callback NOOP = new Callback() {
		// Ignores the result; usable wherever a Callback is required but no action is wanted.
		@Override
		public final void run(final Object result) {
		}
	};

	void run(final Object result);

}

package com.valretia.osiki.extra;

import com.badlogic.gdx.Gdx;

/**
 * Callback that logs that a value was not set.
 */
public final class LoggingCallback implements Callback {

	final String tag;
	final String message;

	public LoggingCallback(final String tag, final String message) {
		this.tag = tag;
		this.message = message;
	}

	@Override
	public final void run(final Object result) {
		// The result is ignored; the logged text is always the message followed by " not set!".
		Gdx.app.log(tag, message + " not set!");
	}
	
}

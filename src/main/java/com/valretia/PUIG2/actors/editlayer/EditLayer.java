package com.valretia.PUIG2.actors.editlayer;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * Shared layer drawn beneath a widget while it is edited; draws nothing itself.
 */
public class EditLayer extends Actor {
	/**
	 * Single shared layer, built once when the class loads.
	 */
	private static EditLayer instance;

	private static EventListener blockingListener;

	static {
		instance = new EditLayer();

		// The same listener object is reused by every widget, so removeListener can find it by
		// identity.
		blockingListener = new EventListener() {
			@Override
			public final boolean handle(Event event) {
				// Returns false so the event is never marked handled.
				return false;
			}
		};
	}

	protected EditLayer() {
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
	}

	/**
	 * Listener that handles no event; widgets remove it when leaving edit mode.
	 */
	public static EventListener getBlockingListener() {
		return blockingListener;
	}

	public static EditLayer getInstance() {
		return instance;
	}

	/**
	 * Calling this forces class loading, which builds the shared instance and listener.
	 */
	public static void init() {
	}
}

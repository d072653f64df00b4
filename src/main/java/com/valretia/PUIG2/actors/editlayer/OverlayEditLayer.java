/*
 * Singleton subclass of the shared edit layer, made once when the class loads; getGridInstance and
 * getSharedInstance both return that same instance, which the dialog widget draws beneath itself.
 */
package com.valretia.PUIG2.actors.editlayer;

public final class OverlayEditLayer extends EditLayer {
	private static OverlayEditLayer instance;

	static {
		instance = new OverlayEditLayer();
	}

	private OverlayEditLayer() {
		// Nothing
	}

	public static OverlayEditLayer getGridInstance() {
		return instance;
	}

	public static OverlayEditLayer getSharedInstance() {
		return instance;
	}
}

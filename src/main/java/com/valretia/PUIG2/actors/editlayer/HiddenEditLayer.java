/*
 * Singleton subclass of the shared edit layer; the one instance is made when the class loads and
 * is returned by getGridInstance.
 */
package com.valretia.PUIG2.actors.editlayer;

public final class HiddenEditLayer extends EditLayer {
	private static HiddenEditLayer instance;

	static {
		instance = new HiddenEditLayer();
	}

	private HiddenEditLayer() {
		// Nothing
	}

	public static HiddenEditLayer getGridInstance() {
		return instance;
	}
}

/*
 * Singleton subclass of the shared edit layer; the one instance is made when the class loads and
 * is returned by getGridInstance.
 */
package com.valretia.PUIG2.actors.editlayer;

public final class GridEditLayer extends EditLayer {
	private static GridEditLayer instance;

	static {
		instance = new GridEditLayer();
	}

	private GridEditLayer() {
		// Nothing
	}

	public static GridEditLayer getGridInstance() {
		return instance;
	}
}

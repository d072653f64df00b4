package com.valretia.PUIG2.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Implemented by actors that act as widgets in the layout editor.
 */
public interface EditableWidget {

	/**
	 * Drawable shared by every implementing widget, since interface fields are static.
	 */
	Drawable emptyDrawable = new BaseDrawable();

	/**
	 * Creates a copy of this widget and adds it to the given group.
	 * @param group: The group the copy is added to.
	 */
	public Actor cloneWidget(Group group);

	/**
	 * Stop editing mode of this widget.
	 */
	public void disableEditMode();

	/**
	 * Releases what this widget has registered.
	 */
	public void dispose();
}

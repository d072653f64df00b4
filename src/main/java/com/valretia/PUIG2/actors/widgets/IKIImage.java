/*
 * Shows a single drawable from a texture atlas as an editable widget, drawn over its edit layer.
 * The image is named by an "atlas/region" string. setGlyph(String) passes the two parts to a
 * DrawableSetter and then copies the setter's drawable into the image, and the setter's callback
 * runs the same copy whenever it fires. getGlyph returns the setter's text form once a drawable is
 * present.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKIImage extends Image implements EditableWidget {

	final EditLayer editLayer;

	final DrawableSetter bgSetter;
	
	public IKIImage() {
		super();
		
		setName("");
		
		// Ensure the default skin is loaded
		SkinRegistry.getDefaultSkin();
		
		editLayer = EditLayer.getInstance();
		
		bgSetter = new DrawableSetter(
				new Callback(){
					@Override
					public void run(Object param) {
						// Copies the setter's current drawable into the image.
						setGlyph();
					}
				});
	}

	private void setGlyph() {
		setDrawable( bgSetter.getDrawable() );
	}
	
	public void autosize() {
		// Sizes the image to the drawable's minimum size; with no drawable the current size is
		// kept.
		Drawable draw = getDrawable();
		if( draw != null ) {
			setWidth( draw.getMinWidth() );
			setHeight( draw.getMinHeight() );
		}
	}

	@Override
	public Actor cloneWidget( Group parent ) {
		IKIImage newImg = new IKIImage();
		WidgetType.IMAGE.copyProperties(this, newImg);
		newImg.setName(
				NameGenerator.uniqueName(WidgetType.IMAGE,
						parent));
		newImg.setPosition(getX()+20f, getY()+20f);
		parent.addActor(newImg);
		return newImg;
	}

	@Override
	public void disableEditMode() {
		editLayer.setVisible(false);
		removeListener( EditLayer.getBlockingListener() );
	}
	
	@Override
	public void dispose() {
		bgSetter.unregister();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		editLayer.draw(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}

	public EditLayer getEditLayer() {
		return editLayer;
	}

	public String getGlyph() {
		// An image with no drawable reports "", which setGlyph skips, so an unset image stays
		// unset.
		return getDrawable() == null? "" : bgSetter.toString();
	}

	public void setGlyph( String texRegion ) {
		// Empty input is ignored. Otherwise the text must contain a slash: for example,
		// "ui.atlas/star" gives atlas "ui.atlas" and region "star", and text without a slash has
		// no tokens[1] and throws.
		if( !texRegion.equals("") ) {
			String [] tokens = texRegion.split("\\/");
			String atlasFile = tokens[0];
			String regionName = tokens[1];
			bgSetter.setRegion(atlasFile, regionName);
			setGlyph();
		}
	}

}

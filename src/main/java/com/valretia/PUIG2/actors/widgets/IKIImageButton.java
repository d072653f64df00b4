/*
 * Image button for the editor whose up and down images start from a named skin style and can be
 * replaced by atlas regions. The private constructor fills its own ImageButtonStyle from the
 * skin's ButtonStyle, and the public one also records the skin and style names that cloneWidget
 * uses to rebuild the button. Two DrawableSetters feed the down/over image (active) and the up
 * image (inactive). Each applies its drawable through its callback or its String setter and
 * stretches it to the current button size. The edit layer is drawn beneath the button.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKIImageButton extends ImageButton implements EditableWidget {

	String skinName = "";
	
	String styleName = "";
	
	final Skin skin;
	
	final EditLayer editLayer;

	final DrawableSetter bgActiveSetter;
	
	final DrawableSetter bgInactiveSetter;
	
	@Override
	public float getPrefHeight() {
		// Preferred height is the largest of the base value and the minimum heights of the up,
		// down and checked images; the over image is not considered. For example, a base of 20 and
		// an up image 64 high give 64.
		ImageButtonStyle style = getStyle();
		
		float prefHeight = super.getPrefHeight();
		if (style.imageUp != null) prefHeight = Math.max(prefHeight, style.imageUp.getMinHeight());
		if (style.imageDown != null) prefHeight = Math.max(prefHeight, style.imageDown.getMinHeight());

		if (style.imageChecked != null)
			prefHeight = Math.max(prefHeight, style.imageChecked.getMinHeight());
		return prefHeight;
	}
	
	@Override
	public float getPrefWidth() {
		// Same rule as getPrefHeight, applied to widths.
		ImageButtonStyle style = getStyle();
		
		float prefWidth = super.getPrefWidth();
		if (style.imageUp != null) prefWidth = Math.max(prefWidth, style.imageUp.getMinWidth());
		if (style.imageDown != null) prefWidth = Math.max(prefWidth, style.imageDown.getMinWidth());

		if (style.imageChecked != null)
			prefWidth = Math.max(prefWidth, style.imageChecked.getMinWidth());
		return prefWidth;
	}

	private IKIImageButton(String secretName, Skin skin, String style) {
		super(new ImageButton.ImageButtonStyle());

		this.skin = skin;
		
		setName(secretName);

		editLayer = EditLayer.getInstance();
		
		bgActiveSetter = new DrawableSetter(
				new Callback(){
					@Override
					public void run(Object param) {
						setActiveBackground();
					}
				});
		
		bgInactiveSetter = new DrawableSetter(
				new Callback(){
					@Override
					public void run(Object param) {
						setInactiveBackground();
					}
				});
		
		// Do this so that we don't mess with the style in the skin
		ImageButtonStyle suStyle = getStyle();
		// Only the down and up drawables of the named ButtonStyle are copied. Over reuses down, so
		// hovering shows the pressed image.
		suStyle.imageDown = skin.get(style, Button.ButtonStyle.class).down;
		suStyle.imageOver = suStyle.imageDown;
		suStyle.imageUp = skin.get(style, Button.ButtonStyle.class).up;
	
		// As soon as the button is pressed, move it so it "feels"
		// like pressing the button
		suStyle.pressedOffsetX = 3;
		suStyle.pressedOffsetY = -3;
		
		setStyle(suStyle);

		// Starting size; drawables assigned later are stretched to whatever size the button has at
		// that time.
		setSize(100,70);
	}
	
	public IKIImageButton(final String skin, final String style) {
		// The skin is resolved by name, and both names are kept because cloneWidget rebuilds the
		// copy from the names, not from the Skin object. The button's name starts as "".
		this("", SkinRegistry.getSkin(skin), style);
		skinName = skin;
		styleName = style;
		setSkinAsString(skin);
		setStyleAsString(style);
	}
	
	private void setActiveBackground() {
		ImageButtonStyle suStyle = getStyle();
		
		suStyle.imageDown = bgActiveSetter.getDrawable();
		suStyle.imageOver = suStyle.imageDown;
		
		// As soon as the button is pressed, move it so it "feels"
		// like pressing the button
		suStyle.pressedOffsetX = 3;
		suStyle.pressedOffsetY = -3;
		
		setStyle(suStyle);
		
		// These calls run after setStyle and set the drawable's minimum size to the button's
		// current size. As a result, getPrefWidth, getPrefHeight and autosize then report that
		// size instead of the region's own. imageOver is the same object as imageDown, so both
		// pairs of calls set one drawable. The setter must return a non-null drawable here.
		suStyle.imageDown.setMinWidth(getWidth());
		suStyle.imageDown.setMinHeight(getHeight());
		suStyle.imageOver.setMinWidth(getWidth());
		suStyle.imageOver.setMinHeight(getHeight());
	}

	private void setInactiveBackground() {
		ImageButtonStyle suStyle = getStyle();
		
		suStyle.imageUp = bgInactiveSetter.getDrawable();
		
		setStyle(suStyle);
		// Same stretching as for the active image, applied to the up image.
		suStyle.imageUp.setMinWidth(getWidth());
		suStyle.imageUp.setMinHeight(getHeight());
	}

	public void autosize() {
		// Fits the button to the down image. Once setActiveBackground has run, that image's
		// minimum size is the button size at that moment, so autosize keeps that size.
		Drawable draw = getStyle().imageDown;
		if( draw != null ) {
			setWidth( draw.getMinWidth() );
			setHeight( draw.getMinHeight() );
		}
	}

	@Override
	public Actor cloneWidget( Group parent ) {
		// The copy is rebuilt from the stored names, and copyProperties carries over the other
		// properties. It is placed 20 units right and up from this button and given a name unique
		// within parent.
		IKIImageButton newButt = new IKIImageButton(skinName, styleName );
		WidgetType.IMAGEBUTTON.copyProperties(this, newButt);
		newButt.setName(
				NameGenerator.uniqueName(WidgetType.IMAGEBUTTON,
						parent));
		newButt.setPosition(getX()+20f, getY()+20f);
		parent.addActor(newButt);
		return newButt;
	}

	@Override
	public void disableEditMode() {
		editLayer.setVisible(false);
		removeListener( EditLayer.getBlockingListener() );
	}
	
	@Override
	public void dispose() {
		bgActiveSetter.unregister();
		bgInactiveSetter.unregister();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		editLayer.draw(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}
	
	public String getActiveBackground() {
		ImageButtonStyle suStyle = getStyle();
		// imageDown is filled from the skin at construction. So, unless that skin style has no
		// down drawable, this returns the setter's text even before a region is assigned.
		return suStyle.imageDown == null? "" : bgActiveSetter.toString();
	}
	
	public EditLayer getEditLayer() {
		return editLayer;
	}
	
	public String getInactiveBackground() {
		ImageButtonStyle suStyle = getStyle();
		return suStyle.imageUp == null? "" : bgInactiveSetter.toString();
	}
	
	public String getSkinAsString() {
		return skinName; 
	}
	
	public String getStyleAsString() {
		return styleName;
	}

	public void setActiveBackground( String texRegion ) {
		// Input has the form "atlas/region". Empty input is ignored, and text without a slash has
		// no tokens[1] and throws.
		if( !texRegion.equals("") ) {
			String [] tokens = texRegion.split("\\/");
			String atlasFile = tokens[0];
			String regionName = tokens[1];
			bgActiveSetter.setRegion(atlasFile, regionName);
			setActiveBackground();
		}
	}
	
	public void setInactiveBackground( String texRegion ) {
		// Same "atlas/region" parsing as setActiveBackground, feeding the up image instead.
		if( !texRegion.equals("") ) {
			String [] tokens = texRegion.split("\\/");
			String atlasFile = tokens[0];
			String regionName = tokens[1];
			bgInactiveSetter.setRegion(atlasFile, regionName);
			setInactiveBackground();
		}
	}
	
	public void setSkinAsString( String skin ) {
		skinName = skin;
	}
	
	public void setStyleAsString( String style ) {
		styleName = style;
	}
}

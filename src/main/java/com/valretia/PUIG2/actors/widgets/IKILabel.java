/*
 * Text label for the editor whose style starts as a copy of a named skin LabelStyle. Its
 * background, font, font color, alignment and text can all be set from strings. Background and
 * font come from a DrawableSetter and a FontSetter, whose callbacks write the result into the
 * style and reapply it. The skin and style names are kept so cloneWidget can rebuild the label.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.setters.FontSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKILabel extends Label implements EditableWidget {

	String skinName = "";
	
	String styleName = "";
	
	final Skin skin;
	
	final EditLayer editLayer;
	
	final DrawableSetter bgSetter;

	final FontSetter fontSetter;
	
	int align;
	
	private IKILabel(final CharSequence name, final Skin skin, final String style) {
		// The skin style is copied into a new LabelStyle, so changes written back with setStyle
		// stay on this label.
		super(name, 
				new LabelStyle(skin.get(style, LabelStyle.class)));
		
		this.skin = skin;
		
		// The public constructor passes "" here, so a new label starts with empty text and an
		// empty name.
		setName((String) name);

		editLayer = EditLayer.getInstance();

		bgSetter = new DrawableSetter(
				new Callback(){
					@Override
					public void run(Object param) {
						setBackground();
					}
				});
		
		fontSetter = new FontSetter(
				new Callback(){
					@Override
					public void run(Object param) {
						setFontBitmap();
					}
				});
	}
	
	public IKILabel(final String skin, final String style) {
		this("", SkinRegistry.getSkin(skin), style);
		skinName = skin;
		styleName = style;
		setSkinAsString(skin);
		setStyleAsString(style);
	}

	private void setBackground() {
		LabelStyle suStyle = getStyle();
		suStyle.background = bgSetter.getDrawable();
		setStyle(suStyle);
	}

	private void setFontBitmap() {
		LabelStyle suStyle = getStyle();
		BitmapFont bf = fontSetter.getFont();
		// With no font from the setter, the default skin's "default-font" is used, so the style
		// still has a font to draw with.
		suStyle.font = (bf==null)?
				SkinRegistry.getDefaultSkin()
					.getFont("default-font") :
						bf;
		setStyle(suStyle);
	}

	public void autosize() {
		setWidth( getPrefWidth() );
		setHeight( getPrefHeight() );
	}

	@Override
	public Actor cloneWidget( Group parent ) {
		IKILabel newLabel = new IKILabel(skinName, styleName);
		WidgetType.LABEL.copyProperties(this, newLabel);
		newLabel.setName(
				NameGenerator.uniqueName(WidgetType.LABEL,
						parent));
		newLabel.setPosition(getX()+20f, getY()+20f);
		parent.addActor(newLabel);
		return newLabel;
	}

	@Override
	public void disableEditMode() {
		editLayer.setVisible(false);
		removeListener( EditLayer.getBlockingListener() );
	}
	
	@Override
	public void dispose() {
		bgSetter.unregister();
		fontSetter.unregister();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		editLayer.draw(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}
	
	public int getAlign() {
		// Reverse of setAlign: Align.center gives 1 and Align.right gives 2. Anything else gives
		// 0, including the initial 0 before setAlign has run.
		return align == Align.center ? 1 : align == Align.right ? 2 : 0;
	}
	
	public String getBackground() {
		LabelStyle suStyle = getStyle();
		return suStyle.background != null?
				bgSetter.toString() : "";
	}

	public EditLayer getEditLayer() {
		return editLayer;
	}

	public String getFont() {
		// Base name of the font's file, so a font loaded from arial.fnt gives "arial". The font
		// data must have a fontFile.
		String result = getStyle().font.getData().fontFile.nameWithoutExtension();
		return result;
	}

	public String getFontColor() {
		LabelStyle suStyle = getStyle();
		Color color = suStyle.fontColor;
		// Color.toString gives eight hex digits, rrggbbaa, the form setFontColor parses.
		return color == null? "" : color.toString();
	}
	
	public String getSkinAsString() {
		return skinName; 
	}
	
	public String getStyleAsString() {
		return styleName;
	}

	public String getTextAsString() {
		return getText().toString();
	}
	
	public void setAlign( int align ) {
		// Codes 1 and 2 map to center and right, and any other value falls back to left. For
		// example, setAlign(2) stores Align.right, and getAlign then returns 2.
		switch( align ) {
		case 1:
			this.align = Align.center;
			break;
		case 2:
			this.align = Align.right;
			break;
		default:
			this.align = Align.left;
			break;
		}
		setAlignment(this.align);
	}
	
	public void setBackground( String texRegion ) {
		// Same "atlas/region" form: empty input is ignored, and text without a slash throws at
		// tokens[1].
		if( !texRegion.equals("") ) {
			String [] tokens = texRegion.split("\\/");
			String atlasFile = tokens[0];
			String regionName = tokens[1];
			bgSetter.setRegion(atlasFile, regionName);
			setBackground();
		}
	}

	public void setFont( String font ) {
		if( !font.equals("") ) {
			fontSetter.setFontName(font);
			setFontBitmap();
		}
	}

	public void setFontColor(final String hexColor) {
		if( !hexColor.equals("") ) {
			LabelStyle suStyle = getStyle();
			// parseLong is used because values above 7fffffff overflow an int parse; the cast
			// keeps the low 32 bits. For example, "ffffffff" becomes -1, which is opaque white in
			// rrggbbaa.
			suStyle.fontColor = new Color((int)Long.parseLong(hexColor, 16));
			setStyle(suStyle);
		}
	}

	public void setSkinAsString( String skin ) {
		skinName = skin;
	}
	
	public void setStyleAsString( String style ) {
		styleName = style;
	}
	
	public void setTextAsString(final String text) {
		setText(text);
	}
	
}

/*
 * Provides a multi-line text widget whose background, cursor, selection highlight, font and text
 * colour an editor can change at runtime, each as a string. The constructor copies the named
 * skin's TextFieldStyle so edits stay on this widget. It wires three drawable setters and a font
 * setter to callbacks that copy each setter's current value into the style and reapply it. The
 * string setters feed the matching setter and run the same step, and the getters report an empty
 * string for unset values, which the style setters skip. The edit layer is drawn beneath the area,
 * and dispose unregisters all four setters.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.setters.FontSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKITextArea extends TextArea implements EditableWidget {
	
	String skinName = "";
	String styleName = "";
	final Skin skin;
	final EditLayer editLayer;
	
	final DrawableSetter bgSetter;
	final DrawableSetter cursorSetter;
	final DrawableSetter selectionSetter;
	final FontSetter fontSetter;
	
	private IKITextArea(String text, Skin s, String style) {
		// TextArea takes a TextFieldStyle, and copying it keeps cursor, selection and font edits
		// off the skin's own entry.
		super(text, new TextField.TextFieldStyle(s.get(style, TextField.TextFieldStyle.class)));
		
		skin = s; 
		// The text doubles as the initial actor name; the public constructor passes an empty
		// string, and cloneWidget later replaces the name.
		setName(text);
		editLayer = EditLayer.getInstance();
		
		// Each callback discards its argument and rereads its setter, so the style always gets the
		// setter's latest drawable or font.
		bgSetter        = new DrawableSetter(new Callback() { @Override
			public void run(Object value) { setBackground();         } });
		cursorSetter    = new DrawableSetter(new Callback() { @Override
			public void run(Object value) { setCursor();             } });
		selectionSetter = new DrawableSetter(new Callback() { @Override
			public void run(Object value) { setSelectionDrawable(); } });
		fontSetter      = new FontSetter    (new Callback() { @Override
			public void run(Object value) { setFontBitmap();         } });
	}
	
	public IKITextArea(String skin, String style) {
		this("", SkinRegistry.getSkin(skin), style);
		
		// The names are stored after delegation, because the private constructor's field
		// initialisers first set them to empty.
		skinName  = skin;
		styleName = style;
		
		setSkinAsString(skin);
		setStyleAsString(style);
	}
	
	private void setBackground() {
		TextFieldStyle style = getStyle();
		style.background = bgSetter.getDrawable();
		setStyle(style);
	}
	
	private void setCursor() {
		TextFieldStyle style = getStyle();
		style.cursor = cursorSetter.getDrawable();
		// Passing the same style back through setStyle makes the area re-measure and invalidate
		// its layout after the cursor change.
		setStyle(style);
	}
	
	private void setFontBitmap() {
		TextFieldStyle style = getStyle();
		BitmapFont font = fontSetter.getFont();
		// A null font from the setter falls back to the default skin's default-font, so the style
		// font is not left null here.
		style.font = (font == null) ? SkinRegistry.getDefaultSkin().getFont("default-font") : font;
		setStyle(style);
	}
	
	private void setSelectionDrawable() {
		TextFieldStyle style = getStyle();
		style.selection = selectionSetter.getDrawable();
		setStyle(style);
	}
	
	public void autosize() {
		// no automatic sizing for text areas
	}
	
	@Override
	public Actor cloneWidget(Group parent) {
		IKITextArea v = new IKITextArea(skinName, styleName);
		WidgetType.TEXTAREA.copyProperties(this, v);
		String name = NameGenerator.uniqueName(WidgetType.TEXTAREA, parent);
		// The unique name and the offset are applied after copyProperties so they win over copied
		// values. For example, an area at (10, 10) is cloned to (30, 30).
		v.setName(name);
		v.setPosition(this.getX() + 20, this.getY() + 20);
		parent.addActor(v);
		return v;
	}
	
	@Override
	public void disableEditMode() {
		editLayer.setVisible(false);
		this.removeListener(EditLayer.getBlockingListener());
  }
	
	@Override
	public void dispose() {
		bgSetter.unregister();
		cursorSetter.unregister();
		selectionSetter.unregister();
		fontSetter.unregister();
  }
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The edit layer is drawn before the area, so the text area appears above it.
		editLayer.draw(batch, parentAlpha);
	  super.draw(batch, parentAlpha);
  }
	
	public String getBackground() {
  	return getStyle().background == null ? "" : bgSetter.toString();
  }
	
	public String getCursor() {
  	return getStyle().cursor == null ? "" : cursorSetter.toString();
  }
	
	public EditLayer getEditLayer() {
		return editLayer;
	}
	
	public String getFont() {
  	// This returns the font file's base name only, so fonts/mono.fnt yields mono.
  	return getStyle().font.getData().fontFile.nameWithoutExtension();
  }

	public String getFontColor() {
		Color color = getStyle().fontColor;
		// Color.toString yields RRGGBBAA hex, such as 000000ff for opaque black, which
		// setFontColor accepts.
		return color == null ? "" : color.toString();
	}
	
	public String getSelectionDrawable() {
		return getStyle().selection == null ? "" : selectionSetter.toString();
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
 
	public void setBackground(String drawable) {
		// An empty string leaves the background alone. Otherwise the text is split on the slash:
		// skin/box gives atlas skin and region box. Input without a slash throws
		// ArrayIndexOutOfBoundsException.
		if (!drawable.equals("")) {
			String[] split = drawable.split("\\/");
			String atlas = split[0];
			String name = split[1];
			bgSetter.setRegion(atlas, name);
			setBackground();
		}
	}
	
	public void setCursor(String drawable) {
		if (!drawable.equals("")) {
			String[] split = drawable.split("\\/");
			String atlas = split[0];
			String name = split[1];
			cursorSetter.setRegion(atlas, name);
			setCursor();
		}
	}
	
	public void setFont(String font) {
  	if (!font.equals("")) {
  		fontSetter.setFontName(font);
  		setFontBitmap();
  	}
		
  }
	
	public void setFontColor(String color) {
		if (!color.equals("")) {
			TextFieldStyle style = getStyle();
			// Long parsing lets values above 7fffffff through. For example, 0000ffff becomes
			// 65535, which fits an int unchanged, and Color reads it as RGBA8888, giving opaque
			// blue.
			style.fontColor = new Color((int) Long.parseLong(color, 16));
			setStyle(style);
		}
	}

	public void setSelectionDrawable(String drawable) {
		if (!drawable.equals("")) {
			String[] split = drawable.split("\\/");
	  	String atlas = split[0];
	  	String name = split[1];
	  	selectionSetter.setRegion(atlas, name);
	  	setSelectionDrawable();
		}
		
  	}
	
	public void setSkinAsString(String skin) {
		// This only records the name, which cloneWidget uses; the current style is not reloaded.
		skinName = skin;
	}
	
	public void setStyleAsString(String style) {
		styleName = style;
	}
	
	public void setTextAsString(String text) {
  	setText(text);
  }
	
}

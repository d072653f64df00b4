/*
 * Provides a text button whose pressed and idle backgrounds, label font and text colour an editor
 * can change at runtime, each readable and writable as a string. The constructor copies the named
 * skin's TextButtonStyle. It then wires two drawable setters and a font setter to callbacks that
 * copy each setter's current value into that style and reapply it. The string setters feed a
 * setter and run that same step, and the getters return empty strings for unset values, which the
 * style setters skip. The active background also serves as the hover image and as the size
 * autosize uses.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.setters.FontSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKITextButton extends TextButton implements EditableWidget {
	
	String skinName   = "";
	String styleName = "";
	final Skin skin;
	final EditLayer editLayer;
	
	final DrawableSetter bgActiveSetter;
	final DrawableSetter bgInactiveSetter;
	final FontSetter fontSetter;
	
	private IKITextButton(String text, Skin s, String style) {
		// Copying the skin style means edits to up, down, over and font touch only this button's
		// style object.
		super(text, new TextButtonStyle(s.get(style, TextButtonStyle.class)));
		
		skin = s;
		// The label text also becomes the initial name; it is empty when built through the public
		// constructor.
		setName(text);
		editLayer = EditLayer.getInstance();
		
		// Each callback ignores its argument and rereads its setter, keeping the style in step
		// with the setter's current drawable or font.
		bgActiveSetter   = new DrawableSetter(new Callback() { @Override
			public void run(Object value) { setActiveBackground();   } });
		bgInactiveSetter = new DrawableSetter(new Callback() { @Override
			public void run(Object value) { setInactiveBackground(); } });
		fontSetter       = new FontSetter(new Callback() { @Override
			public void run(Object value) { setFontBitmap();         } });
	}
	
	public IKITextButton(String skin, String style) {
		this("", SkinRegistry.getSkin(skin), style);
		
		skinName  = skin;
		styleName = style;
		
		setSkinAsString(skin);
		setStyleAsString(style);
	}
	
	private void setActiveBackground() {
		TextButtonStyle style = getStyle();
		style.down = bgActiveSetter.getDrawable();
		// Because down and over share one drawable, getActiveBackground needs to check only down.
		style.over = style.down; // hover uses the active background too
		// offsets text and image while the button is pressed
		style.pressedOffsetX = 3;
		// With y pointing up in scene2d, 3 and -3 shift the pressed label right and down.
		style.pressedOffsetY = -3;
		setStyle(style);
	}
	
	private void setFontBitmap() {
		TextButtonStyle style = getStyle();
		BitmapFont font = fontSetter.getFont();
		style.font = (font == null) ? SkinRegistry.getDefaultSkin().getFont("default-font") : font;
		// TextButton.setStyle also hands the font and font colour to the inner label, so without
		// this call a new font would not reach the label.
		setStyle(style);
	}
	
	private void setInactiveBackground() {
		TextButtonStyle style = getStyle();
		style.up = bgInactiveSetter.getDrawable();
		setStyle(style);
	}

	public void autosize() {
		// Sizing follows the down (active) drawable, not the up one, and leaves the size alone
		// when there is none. For example, a drawable with a minimum size of 80x24 gives an 80x24
		// button.
		Drawable bg = getStyle().down;
		if (bg != null) {
			setWidth (bg.getMinWidth());
			setHeight(bg.getMinHeight());
		}
	}

	@Override
	public Actor cloneWidget(Group parent) {
		IKITextButton v = new IKITextButton(skinName, styleName);
		WidgetType.TEXTBUTTON.copyProperties(this, v);
		// The name and the offset are set after copyProperties so the copy keeps a unique name and
		// sits 20 units right and up. For example, a button at (0, 0) is cloned to (20, 20).
		String name = NameGenerator.uniqueName(WidgetType.TEXTBUTTON, parent);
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
		bgActiveSetter.unregister();
		bgInactiveSetter.unregister();
		fontSetter.unregister();
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The edit layer is drawn first so the button stays visible above it.
		editLayer.draw(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}

	public String getActiveBackground() {
		return getStyle().down == null ? "" : bgActiveSetter.toString();
	}

	public EditLayer getEditLayer() {
		return editLayer;
	}

	public String getFont() {
		// Only the base name of the font file is returned, so ui/title.fnt gives title.
		return getStyle().font.getData().fontFile.nameWithoutExtension();
	}

	public String getFontColorAsString() {
		Color color = getStyle().fontColor;
		// This gives RRGGBBAA hex such as ffffffff, the form setFontColor parses.
		return color == null ? "" : color.toString();
	}

	public String getInactiveBackground() {
		return getStyle().up == null ? "" : bgInactiveSetter.toString();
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

	public void setActiveBackground(String drawable) {
		// An empty string means keep the current drawable. Otherwise btn/pressed splits into atlas
		// btn and region pressed, and a value without a slash throws
		// ArrayIndexOutOfBoundsException.
		if (!drawable.equals("")) {
			String[] split = drawable.split("\\/");
			String atlas = split[0];
			String name = split[1];
			bgActiveSetter.setRegion(atlas, name);
			setActiveBackground();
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
			TextButtonStyle style = getStyle();
			// The value is parsed as a long so eight-digit values fit. For example, ffffffff is
			// 4294967295, the int cast makes it -1, and Color reads those bits as opaque white.
			style.fontColor = new Color((int) Long.parseLong(color, 16));
			setStyle(style);
		}
	}

	public void setInactiveBackground(String drawable) {
		if (!drawable.equals("")) {
			String[] split = drawable.split("\\/");
			String atlas = split[0];
			String name = split[1];
			bgInactiveSetter.setRegion(atlas, name);
			setInactiveBackground();
		}
	}

	public void setSkinAsString(String skin) {
		// This stores the name only; cloneWidget reads it, and the current style stays as it is.
		skinName = skin;
	}

	public void setStyleAsString(String style) {
		styleName = style;		
	}

	public void setTextAsString(String text) {
		setText(text);
	}
	
}

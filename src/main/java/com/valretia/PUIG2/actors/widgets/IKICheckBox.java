/*
 * Editable check box whose look comes from a named skin style. The private constructor works on a
 * copy of the skin's CheckBoxStyle, so editing this box leaves the skin's own style untouched. Two
 * DrawableSetters and a FontSetter each call back into a private method that writes one style
 * field (checkboxOn, checkboxOff or font) and reapplies the style. The public string getters and
 * setters expose these properties as text, with "" meaning unset. cloneWidget rebuilds a box from
 * the stored skin and style names.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.setters.FontSetter;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKICheckBox extends CheckBox implements EditableWidget {
	/**
	 * Skin and style names from the public constructor; cloneWidget uses them to build the copy.
	 */
	String skinName = "", styleName = "";

	final Skin skin;
	final EditLayer editLayer;

	/**
	 * Each setter's callback rewrites one field of the style and reapplies it.
	 */
	final DrawableSetter bgActiveCheckSetter, bgInactiveCheckSetter;
	final FontSetter fontSetter;

	private IKICheckBox(String text, Skin skin, String styleName) {
		// Uses a copy of the named style. A skin missing from SkinRegistry arrives as null and
		// throws here, and Skin.get throws when the style name is absent.
		super(text, new CheckBoxStyle(skin.get(styleName, CheckBoxStyle.class)));
		this.skin = skin;
		// The name starts as the text, which the public constructor passes as "".
		this.setName(text);

		editLayer = EditLayer.getInstance();

		bgActiveCheckSetter = new DrawableSetter(new Callback() {
			@Override
			public void run(Object param) {
				setActiveCheck();
			}
		});

		bgInactiveCheckSetter = new DrawableSetter(new Callback() {
			@Override
			public void run(Object param) {
				setInactiveCheck();
			}
		});

		fontSetter = new FontSetter(new Callback() {
			@Override
			public void run(Object param) {
				setFontBitmap();
			}
		});
	}

	/**
	 * Looks the skin up by name in SkinRegistry before handing it to the private constructor.
	 */
	public IKICheckBox(String skin, String style) {
		this("", SkinRegistry.getSkin(skin), style);

		this.skinName = skin;
		this.styleName = style;

		setSkinAsString(skin);
		setStyleAsString(style);
	}

	/**
	 * Writes the chosen drawable into the current style and reapplies it with setStyle so the box
	 * picks up the change.
	 */
	private void setActiveCheck() {
		final CheckBoxStyle style = this.getStyle();
		style.checkboxOn = bgActiveCheckSetter.getDrawable();
		setStyle(style);
	}

	/**
	 * A null font falls back to "default-font" from the default skin; if no "uiskin" skin is
	 * registered, getDefaultSkin returns null and this throws.
	 */
	private void setFontBitmap() {
		final CheckBoxStyle style = this.getStyle();
		final BitmapFont font = fontSetter.getFont();
		style.font = font == null ? SkinRegistry.getDefaultSkin().getFont("default-font") : font;
		setStyle(style);
	}

	/**
	 * Same pattern as setActiveCheck, for the unchecked drawable.
	 */
	private void setInactiveCheck() {
		final CheckBoxStyle style = this.getStyle();
		style.checkboxOff = bgInactiveCheckSetter.getDrawable();
		setStyle(style);
	}

	/**
	 * Does nothing until an unchecked drawable exists; otherwise it takes the box's preferred
	 * width and height.
	 */
	public void autosize() {
		final CheckBoxStyle style = this.getStyle();

		if (style.checkboxOff == null) {
			return;
		}

		this.setWidth(this.getPrefWidth());
		this.setHeight(this.getPrefHeight());
	}

	/**
	 * Builds from the same skin and style names, copies the CHECKBOX properties and gives the copy
	 * a name unique within the group. It offsets the copy 20 on each axis, so one at (100, 40)
	 * gets a copy at (120, 60).
	 */
	@Override
	public Actor cloneWidget(Group group) {
		// New
		IKICheckBox checkBox = new IKICheckBox(skinName, styleName);

		// Copy properties
		WidgetType.CHECKBOX.copyProperties(this, checkBox);

		// Set new name!
		checkBox.setName(NameGenerator.uniqueName(WidgetType.CHECKBOX, group));

		// New position WITHOUT stacking
		checkBox.setPosition(getX() + 20, getY() + 20);

		// Add
		group.addActor(checkBox);

		return checkBox;
	}

	/**
	 * The layer is the single EditLayer instance, so hiding it affects every widget that draws it.
	 */
	@Override
	public void disableEditMode() {
		editLayer.setVisible(false);
		this.removeListener(EditLayer.getBlockingListener());
	}

	/**
	 * Unregisters both drawable setters.
	 */
	@Override
	public void dispose() {
		bgActiveCheckSetter.unregister();
		bgInactiveCheckSetter.unregister();
	}

	/**
	 * The edit layer is drawn first so it sits beneath the box.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		editLayer.draw(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}

	/**
	 * Returns "" while no checked drawable is set; otherwise returns the setter's string form.
	 */
	public String getActiveCheck() {
		final CheckBoxStyle style = this.getStyle();

		if (style.checkboxOn == null) {
			return "";
		}

		return this.bgActiveCheckSetter.toString();
	}

	public EditLayer getEditLayer() {
		return this.editLayer;
	}

	/**
	 * Reports the font's file name without extension, so a font loaded from "arial.fnt" yields
	 * "arial".
	 */
	public String getFont() {
		return this.getStyle().font.getData().fontFile.nameWithoutExtension();
	}

	/**
	 * Returns "" when no colour is set; otherwise returns libGDX's hex RRGGBBAA text, which
	 * setFontColor can parse back.
	 */
	public String getFontColorAsString() {
		final Color color = this.getStyle().fontColor;

		if (color == null) {
			return "";
		}

		return color.toString();
	}

	public String getInactiveCheck() {
		final CheckBoxStyle style = this.getStyle();

		if (style.checkboxOff == null) {
			return "";
		}

		return this.bgInactiveCheckSetter.toString();
	}

	public String getSkinAsString() {
		return this.skinName;
	}

	public String getStyleAsString() {
		return this.styleName;
	}

	public String getTextAsString() {
		return this.getText().toString();
	}

	/**
	 * Read from the label's table cell, which setTextLeftPad also writes.
	 */
	public float getTextLeftPad() {
		final Cell cell = getLabelCell();
		return cell.getPadLeft();
	}

	public float getTextTopPad() {
		final Cell cell = getLabelCell();
		return cell.getPadTop();
	}

	/**
	 * Same "atlas/region" format as the other drawable setters: "" is ignored, and a value without
	 * '/' throws.
	 */
	public void setActiveCheck(String value) {
		if (value.equals("")) {
			return;
		}

		String[] parts = value.split("\\/");
		String atlasName = parts[0];
		String regionName = parts[1];

		bgActiveCheckSetter.setRegion(atlasName, regionName);
		setActiveCheck();
	}

	/**
	 * An empty name is ignored; otherwise the setter takes the font name and the style is updated
	 * at once.
	 */
	public void setFont(String value) {
		if (value.equals("")) {
			return;
		}

		fontSetter.setFontName(value);
		setFontBitmap();
	}

	/**
	 * Parses hex RRGGBBAA through long, because values such as "ff0000ff" overflow an int parse.
	 * 4278190335 casts to int -16776961, which Color reads as opaque red.
	 */
	public void setFontColor(String value) {
		if (value.equals("")) {
			return;
		}

		final CheckBoxStyle style = this.getStyle();
		style.fontColor = new Color((int) Long.parseLong(value, 16));
		this.setStyle(style);
	}

	public void setInactiveCheck(String value) {
		if (value.equals("")) {
			return;
		}

		String[] parts = value.split("\\/");
		String atlasName = parts[0];
		String regionName = parts[1];

		bgInactiveCheckSetter.setRegion(atlasName, regionName);
		setInactiveCheck();
	}

	public void setSkinAsString(String skin) {
		this.skinName = skin;
	}

	public void setStyleAsString(String style) {
		this.styleName = style;
	}

	public void setTextAsString(String value) {
		this.setText(value);
	}

	/**
	 * invalidate makes the new padding take effect on the next layout.
	 */
	public void setTextLeftPad(float value) {
		final Cell cell = getLabelCell();
		cell.padLeft(value);
		this.invalidate();
	}

	public void setTextTopPad(float value) {
		final Cell cell = getLabelCell();
		cell.padTop(value);
		this.invalidate();
	}
}

/*
 * Editable dialog built from a copy of a named skin's WindowStyle. A DrawableSetter and a
 * FontSetter call back to write the background and title font and reapply the style. autosize fits
 * the dialog to the children added beyond its title, content and button tables, then shifts
 * children and dialog so nothing moves on screen. mustStayWithinStage mirrors the window's
 * keep-within-stage setting so it can be read back. Draw paints the shared overlay layer first.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.actors.editlayer.OverlayEditLayer;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.setters.FontSetter;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKIDialog extends Dialog implements EditableWidget {
	/**
	 * Kept so cloneWidget can build the copy from the same skin and style.
	 */
	String skinName = "", styleName = "";

	final Skin skin;
	/**
	 * Shared overlay instance: hiding it for one dialog hides it for all.
	 */
	final OverlayEditLayer editLayer;

	final DrawableSetter bgSetter;
	final FontSetter fontSetter;

	/**
	 * Starts true; stayWithinStage updates it together with the window's own flag.
	 */
	boolean mustStayWithinStage = true;

	private IKIDialog(String title, Skin skin, String styleName) {
		// Works on a copy of the named WindowStyle; a skin missing from SkinRegistry arrives as
		// null and throws here.
		super(title, new WindowStyle(skin.get(styleName, WindowStyle.class)));
		this.skin = skin;
		this.setName(title);

		editLayer = OverlayEditLayer.getSharedInstance();

		bgSetter = new DrawableSetter(new Callback() {
			@Override
			public void run(Object param) {
				setBackgroundDrawable();
			}
		});

		fontSetter = new FontSetter(new Callback() {
			@Override
			public void run(Object param) {
				setFontBitmap();
			}
		});
	}

	public IKIDialog(String skin, String style) {
		this("", SkinRegistry.getSkin(skin), style);

		this.skinName = skin;
		this.styleName = style;

		setSkinAsString(skin);
		setStyleAsString(style);
	}

	/**
	 * Writes the chosen drawable into the current style and reapplies it with setStyle.
	 */
	private void setBackgroundDrawable() {
		final WindowStyle style = this.getStyle();
		style.background = bgSetter.getDrawable();
		this.setStyle(style);
	}

	/**
	 * Sets the title font; a null font falls back to the default skin's "default-font".
	 */
	private void setFontBitmap() {
		final WindowStyle style = this.getStyle();
		final BitmapFont font = fontSetter.getFont();
		style.titleFont = font == null ? SkinRegistry.getDefaultSkin().getFont("default-font") : font;
		setStyle(style);
	}

	/**
	 * Fits the dialog to the bounding box of its extra children. Children at (10, 20) sized 50x30
	 * and at (70, 5) sized 40x10 give minLeft 10, maxRight 110, minBottom 5 and maxTop 50. The
	 * result is width 100 and height 45 plus the title table's height.
	 */
	public void autosize() {
		// Only the title, content and button tables: use a default size
		if (getChildren().size == 3) {
			setWidth(200);
			setHeight(200);
			return;
		}

		float maxRight = Float.MIN_VALUE;
		float maxTop = Float.MIN_VALUE;
		float minLeft = Float.MAX_VALUE;
		float minBottom = Float.MAX_VALUE;

		// The three built-in tables are skipped so only added widgets set the bounds.
		for (Actor child : getChildren()) {
			if (child == getTitleTable() || child == getContentTable() || child == getButtonTable())
				continue;

			if (child.getX() < minLeft) {
				minLeft = child.getX();
			}

			if (child.getY() < minBottom) {
				minBottom = child.getY();
			}

			if (child.getX() + child.getWidth() > maxRight) {
				maxRight = child.getX() + child.getWidth();
			}

			if (child.getY() + child.getHeight() > maxTop) {
				maxTop = child.getY() + child.getHeight();
			}
		}

		assert (maxRight >= minLeft);
		assert (maxTop >= minBottom);

		setWidth(maxRight - minLeft);

		setHeight(maxTop - minBottom + getTitleTable().getHeight());


		// All children, tables included, move by minus minLeft and minus minBottom. The dialog
		// moves by plus the same amounts, so each child stays where it was on stage: with minLeft
		// 10, a child at x 10 goes to 0 and a dialog at x 100 goes to 110.
		for (Actor child : getChildren()) {
			child.setX(child.getX() - minLeft);
			child.setY(child.getY() - minBottom);
		}

		setX(getX() + minLeft);
		setY(getY() + minBottom);

	}

	/**
	 * Builds from the same skin and style names, copies the DIALOG properties and gives the copy a
	 * name unique within the group. It is placed 20 up and right of this dialog.
	 */
	@Override
	public Actor cloneWidget(Group group) {
		// New
		IKIDialog checkBox = new IKIDialog(skinName, styleName);

		// Copy properties
		WidgetType.DIALOG.copyProperties(this, checkBox);

		// Set new name!
		checkBox.setName(NameGenerator.uniqueName(WidgetType.DIALOG, group));

		// New position WITHOUT stacking
		checkBox.setPosition(getX() + 20, getY() + 20);

		// Add
		group.addActor(checkBox);

		return checkBox;
	}

	/**
	 * OverlayEditLayer.getBlockingListener is the inherited EditLayer method, so this removes the
	 * same listener the other widgets use.
	 */
	@Override
	public void disableEditMode() {
		editLayer.setVisible(false);
		this.removeListener(OverlayEditLayer.getBlockingListener());
	}

	/**
	 * Unregisters both setters.
	 */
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

	/**
	 * Returns "" while no background is set; otherwise returns the setter's string form.
	 */
	public String getBackgroundDrawable() {
		final WindowStyle style = this.getStyle();

		if (style.background == null) {
			return "";
		}

		return this.bgSetter.toString();
	}

	public EditLayer getEditLayer() {
		return this.editLayer;
	}

	/**
	 * Reports the title font's file name without extension.
	 */
	public String getFont() {
		return this.getStyle().titleFont.getData().fontFile.nameWithoutExtension();
	}

	public String getFontColor() {
		final Color color = this.getStyle().titleFontColor;

		if (color == null) {
			return "";
		}

		return color.toString();
	}

	public String getSkinAsString() {
		return this.skinName;
	}

	public String getStyleAsString() {
		return this.styleName;
	}

	/**
	 * Reads the title label, which is separate from the actor name set in the constructor.
	 */
	public String getTitleAsString() {
		return this.getTitleLabel().getText().toString();
	}

	public boolean isWithinStage() {
		return mustStayWithinStage;
	}

	/**
	 * Takes "atlas/region": an empty string is ignored, and a value without '/' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setBackgroundDrawable(String value) {
		if (value.equals("")) {
			return;
		}

		String[] parts = value.split("\\/");
		String atlasName = parts[0];
		String regionName = parts[1];

		bgSetter.setRegion(atlasName, regionName);
		setBackgroundDrawable();
	}

	public void setFont(String value) {
		if (value.equals("")) {
			return;
		}

		fontSetter.setFontName(value);
		setFontBitmap();
	}

	/**
	 * Parses hex RRGGBBAA through long and casts to int, so "ff0000ff" becomes opaque red for the
	 * title text.
	 */
	public void setFontColor(String value) {
		if (value.equals("")) {
			return;
		}

		final WindowStyle style = this.getStyle();
		style.titleFontColor = new Color((int) Long.parseLong(value, 16));
		this.setStyle(style);
	}

	public void setSkinAsString(String skin) {
		this.skinName = skin;
	}

	public void setStyleAsString(String style) {
		this.styleName = style;
	}

	public void setTitleAsString(String value) {
		this.getTitleLabel().setText(value);
	}

	/**
	 * Updates both the readable flag and the window's own keep-within-stage setting.
	 */
	public void stayWithinStage(boolean withinStage) {
		mustStayWithinStage = withinStage;
		setKeepWithinStage(withinStage);
	}

}

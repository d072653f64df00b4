/*
 * Provides a scene2d string list whose background, selection highlight, font and colours an editor
 * can change at runtime, with each property readable and writable as a string. The constructor
 * copies the named skin style so edits stay on this widget. It also wires two drawable setters and
 * a font setter to callbacks that copy each setter's current value into that style and reapply it.
 * The string setters feed a setter and then run the same reapply step, while the getters turn
 * style values back into strings. An empty string means unset, and the style setters skip it.
 * Drawing puts the edit layer beneath the list, and dispose unregisters the three setters.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.setters.DrawableSetter;
import com.valretia.PUIG2.setters.FontSetter;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

public class IKIStringList extends List<String> implements EditableWidget {
	
	/**
	 * cloneWidget rebuilds its copy from these two names, so they decide which skin style the copy
	 * starts from.
	 */
	String skinName   = "";
	String styleName = "";
	final Skin skin;
	final EditLayer editLayer;
	
	final DrawableSetter bgSetter;
	final DrawableSetter selectionSetter;
	final FontSetter fontSetter;
	
	/**
	 * Wrapping the skin's style in a new ListStyle means later edits replace fields of this list's
	 * own style object rather than the skin's entry.
	 */
	private IKIStringList(Skin s, String style) {
		super(new ListStyle(s.get(style, ListStyle.class)));
		
		skin = s;
		setName("");
		editLayer = EditLayer.getInstance();
		
		// Each callback ignores its argument and rereads the setter, so the style picks up
		// whatever drawable or font the setter holds at that moment.
		bgSetter        = new DrawableSetter(new Callback() { @Override
			public void run(Object value) { setBackground();         } });
		selectionSetter = new DrawableSetter(new Callback() { @Override
			public void run(Object value) { setSelectionDrawable(); } });
		fontSetter      = new FontSetter(new Callback() { @Override
			public void run(Object value) { setFontBitmap();         } });
	}
	
	/**
	 * Delegation runs the private constructor first, so the field initialisers have already set
	 * both names to empty before they are overwritten here.
	 */
	public IKIStringList(String skin, String style) {
		this(SkinRegistry.getSkin(skin), style);
		
		skinName  = skin;
		styleName = style;
		
		setSkinAsString(skin);
		setStyleAsString(style);
	}
	
	private void setBackground() {
		ListStyle style = getStyle();
		style.background = bgSetter.getDrawable();
		// setStyle is called again with the same object so the list invalidates its layout and
		// re-measures against the changed drawable.
		setStyle(style);
	}
	
	private void setFontBitmap() {
		ListStyle style = getStyle();
		BitmapFont font = fontSetter.getFont();
		// A null font falls back to the default skin's default-font, so this path never leaves the
		// style without a font.
		style.font = (font == null) ? SkinRegistry.getDefaultSkin().getFont("default-font") : font;
		setStyle(style);
	}
	
	private void setSelectionDrawable() {
		ListStyle style = getStyle();
		style.selection = selectionSetter.getDrawable();
		setStyle(style);
	}

	public void autosize() {
		// no automatic sizing for lists
	}

	@Override
	public Actor cloneWidget(Group parent) {
		IKIStringList l = new IKIStringList(skinName, styleName);
		WidgetType.STRINGLIST.copyProperties(this, l);
		// Name and position are set after copyProperties, so the unique name and the offset
		// replace anything copied. For example, an original at (100, 50) gets its copy at (120,
		// 70).
		String name = NameGenerator.uniqueName(WidgetType.STRINGLIST, parent);
		l.setName(name);
		l.setPosition(this.getX() + 20, this.getY() + 20);
		parent.addActor(l);
		return l;
	}
	
	@Override
	public void disableEditMode() {
		editLayer.setVisible(false);
		this.removeListener(EditLayer.getBlockingListener());
	}

	@Override
	public void dispose() {
		bgSetter.unregister();
		selectionSetter.unregister();
		fontSetter.unregister();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The edit layer is drawn first, so the list renders on top of it.
		editLayer.draw(batch, parentAlpha);	
		super.draw(batch, parentAlpha);
	}

	public String getBackground() {
		// This is empty when the style has no background; otherwise it is the setter's own text,
		// not anything read from the drawable.
		return getStyle().background == null ? "" : bgSetter.toString();
	}

	public EditLayer getEditLayer() {
		return editLayer;
	}

	public String getFont() {
		// Only the font file's base name is returned, so a font loaded from fonts/arial.fnt gives
		// arial.
		return getStyle().font.getData().fontFile.nameWithoutExtension();
	}

	public String getFontColorSelected() {
		Color color = getStyle().fontColorSelected;
		// Color.toString gives eight hex digits RRGGBBAA, such as ffffffff for opaque white, which
		// setFontColorSelected parses back.
		return color == null ? "" : color.toString();
	}
	
	public String getFontColorUnselected() {
		Color color = getStyle().fontColorUnselected;
		return color == null ? "" : color.toString();
	}
	
	/**
	 * Returns only the first item, or an empty string if there is none.
	 */
	public String getItemAsString() {
		return getItems().size == 0 ? "" : getItems().first();
	}	
	
	public float getSelectionBottomHeight() {
		ListStyle s = getStyle();
		// Without a selection drawable there is no padding to report, so 0 is returned, and the
		// matching setters do nothing in that case.
		if (s.selection == null) {
			return 0;
		} else {
			return s.selection.getBottomHeight();
		}
	}

	public String getSelectionDrawable() {
		return getStyle().selection == null ? "" : selectionSetter.toString();
	}
	
	public float getSelectionLeftWidth() {
		ListStyle s = getStyle();
		if (s.selection == null) {
			return 0;
		} else {
			return s.selection.getLeftWidth();
		}
	}
	
	public float getSelectionTopHeight() {
		ListStyle s = getStyle();
		if (s.selection == null) {
			return 0;
		} else {
			return s.selection.getTopHeight();
		}
	}
	
	public String getSkinAsString() {
		return skinName;
	}
	
	public String getStyleAsString() {
		return styleName;
	}

	public void setBackground(String drawable) {
		// An empty string means no change, matching what getBackground returns when there is no
		// background. The value must be atlas/region: ui/panel gives atlas ui and region panel.
		// Without a slash, split[1] throws ArrayIndexOutOfBoundsException, and anything after a
		// second slash is ignored.
		if (!drawable.equals("")) {
			String[] split = drawable.split("\\/");
			String atlas = split[0];
			String name = split[1];
			bgSetter.setRegion(atlas, name);
			setBackground();
		}
	}

	public void setFont(String font) {
		if (!font.equals("")) {
			fontSetter.setFontName(font);
			setFontBitmap();
		}
	}

	public void setFontColorSelected(String color) {
		if (!color.equals("")) {
			ListStyle style = getStyle();
			// The value is parsed as a long because eight hex digits can exceed Integer.MAX_VALUE.
			// For example, ff0000ff becomes 4278190335, the int cast wraps it to -16776961, and
			// Color reads those bits as RGBA8888, giving opaque red.
			style.fontColorSelected = new Color((int) Long.parseLong(color, 16));
			setStyle(style);
		}
	}

	public void setFontColorUnselected(String color) {
		if (!color.equals("")) {
			ListStyle style = getStyle();
			style.fontColorUnselected = new Color((int) Long.parseLong(color, 16));
			setStyle(style);
		}
	}

	/**
	 * Sets a single item.
	 */
	public void setItemAsString(String value) {
		// This replaces every existing item, so getItemAsString reads back exactly this value.
		setItems(new String[] { value });
	}

	public void setSelectionBottomHeight(float height) {
		ListStyle s = getStyle();
		if (s.selection != null) {
			// This changes the selection drawable object itself, then reapplies the style so the
			// list lays out again with the new padding.
			s.selection.setBottomHeight(height);
			setStyle(s);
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
	
	public void setSelectionLeftWidth(float width) {
		ListStyle s = getStyle();
		if (s.selection != null) {
			s.selection.setLeftWidth(width);
			setStyle(s);
		}
	}
	
	public void setSelectionTopHeight(float height) {
		ListStyle s = getStyle();
		if (s.selection != null) {
			s.selection.setTopHeight(height);
			setStyle(s);
		}
	}

	public void setSkinAsString(String skin) {
		// Only the stored name changes; the current style is not reloaded, so the new name matters
		// only when cloneWidget builds a copy.
		skinName = skin;
	}

	public void setStyleAsString(String style) {
		styleName = style;
	}
	
}

/*
 * Static registry that maps names to Skins and holds static slots for asset registries. Widgets
 * look skins up here by name when they are built: getSkin and getDefaultSkin return null for a
 * name that was never given to putSkin. Each registry slot starts at its type's EMPTY instance,
 * and a matching static setter replaces it.
 */
package com.valretia.PUIG2.skin;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.osiki.assets.registry.BitmapFontRegistry;
import com.valretia.osiki.assets.registry.MusicRegistry;
import com.valretia.osiki.assets.registry.ParticleRegistry;
import com.valretia.osiki.assets.registry.SoundRegistry;
import com.valretia.osiki.assets.registry.TextureAtlasRegistry;

public final class SkinRegistry {
	/**
	 * Name-to-skin map; putSkin fills it and the two lookups read it.
	 */
	private static ArrayMap<String, Skin> skins = new ArrayMap<String, Skin>();

	private static NoopFontHook noopFontHook = NoopFontHook.EMPTY;
	private static NoopBackgroundHook noopBackgroundHook = NoopBackgroundHook.EMPTY;

	private static TextureAtlasRegistry gridMode = TextureAtlasRegistry.EMPTY;
	private static BitmapFontRegistry snapMode = BitmapFontRegistry.EMPTY;
	private static ParticleRegistry dragMode = ParticleRegistry.EMPTY;
	private static SoundRegistry zoomMode = SoundRegistry.EMPTY;
	private static MusicRegistry resizeMode = MusicRegistry.EMPTY;

	public static Skin getDefaultSkin() {
		// Null until a skin is stored under "uiskin".
		return skins.containsKey(getDefaultSkinName()) ? skins.get(getDefaultSkinName()) : null;
	}

	/**
	 * Null for any name never passed to putSkin.
	 */
	public static Skin getSkin(String name) {
		return skins.containsKey(name) ? skins.get(name) : null;
	}

	public static TextureAtlasRegistry getGridMode() {
		return gridMode;
	}

	public static BitmapFontRegistry getSnapMode() {
		return snapMode;
	}

	public static ParticleRegistry getDragMode() {
		return dragMode;
	}

	public static final String getDefaultSkinName() {
		return "uiskin";
	}

	public static void setGridMode(TextureAtlasRegistry gridMode) {
		SkinRegistry.gridMode = gridMode;
	}

	public static void setSnapMode(BitmapFontRegistry snapMode) {
		SkinRegistry.snapMode = snapMode;
	}

	public static void setResizeMode(MusicRegistry resizeMode) {
		SkinRegistry.resizeMode = resizeMode;
	}

	public static void setDragMode(ParticleRegistry dragMode) {
		SkinRegistry.dragMode = dragMode;
	}

	public static void setZoomMode(SoundRegistry zoomMode) {
		SkinRegistry.zoomMode = zoomMode;
	}

	/**
	 * Storing under an existing name replaces the earlier skin.
	 */
	public static void putSkin(String name, Skin skin) {
		skins.put(name, skin);
	}
}

/*
 * Draws one hex cell of a chain. It first draws a texture chosen by the cell's scale kind at the
 * fixed hexWidth by hexHeight size. Then, when the cell's program kind has an icon, it draws a
 * particle effect and the icon at half the actor's scale, centred in the hex. The static texture
 * table and sizes are shared by every instance and must be filled before the first draw.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.dragonscales.boards.ScaleKind;

public class ChainHexView extends HexCellView {
	public static TextureRegion badgeTexture = null;
	/**
	 * Must hold an entry for ScaleKind.ANY, because that entry is the fallback for any kind that
	 * has no texture.
	 */
	public static final ArrayMap<ScaleKind, TextureRegion> scaleTextures = new ArrayMap();
	public static float hexWidth = 74.0F;
	public static float hexHeight = 66.0F;

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.setColor(Color.WHITE);
		ScaleKind kind = this.cell.getScaleKind();
		TextureRegion found = (TextureRegion) scaleTextures.get(kind);
		TextureRegion region;
		if (found == null) {
			Gdx.app.log("HexagonPlayChainView", "Unknown scale kind: " + kind);
			// The assert stops here only when assertions are enabled; otherwise drawing goes on
			// with the fallback texture.
			assert false;

			// Unknown kinds fall back to the generic texture.
			region = (TextureRegion) scaleTextures.get(ScaleKind.ANY);
		} else {
			region = found;
		}

		batch.draw(region, this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), hexWidth, hexHeight,
				this.getScaleX(), this.getScaleY(), this.getRotation());
		TextureRegion icon = regionForProgram(this.cell.getProgramKind());
		if (icon != null) {
			// With HexMetrics.cellWidth at 62, scale is 0.64 * 62 / 39.68 = 1.0.
			float scale = 0.64F * HexMetrics.cellWidth / 39.68F;
			float iconWidth = (float) icon.getRegionWidth() * scale;
			float iconHeight = (float) icon.getRegionHeight() * scale;
			// Centres the half-scaled icon: with hexWidth 74, scaleX 1 and iconWidth 40, the
			// offset is (74 - 20) * 0.5 = 27.
			float iconOffsetX = (hexWidth - this.getScaleX() * iconWidth * 0.5F) * 0.5F;
			float iconOffsetY = (hexHeight - this.getScaleY() * iconHeight * 0.5F) * 0.5F;
			// The particle effect is cloned from the template lazily, on the first draw that has
			// an icon.
			if (this.lightBringerParticles == null) {
				assert this.lightBringerTemplate != null;

				this.lightBringerParticles = this.cloneParticles(this.lightBringerTemplate, "HexViewParticles");
			}

			assert this.lightBringerParticles != null;

			this.lightBringerParticles.setScaleEffect(scale);
			this.lightBringerParticles.setPosition(this.getX() + iconOffsetX + 0.35F * iconWidth,
					this.getY() + iconOffsetY + 0.4F * iconHeight);
			this.lightBringerParticles.draw(batch, parentAlpha);
			batch.draw(icon, iconOffsetX + this.getX(), iconOffsetY + this.getY(), 0.0F, 0.0F, iconWidth, iconHeight,
					this.getScaleX() * 0.5F, this.getScaleY() * 0.5F, this.getRotation());
		}

		batch.setColor(Color.WHITE);
	}
}

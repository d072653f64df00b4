/*
 * Shows the score for a finished chain. It finds the hexagons furthest left and right, picks a
 * ScoreStyle from levelStyles, sets the score label and pops it up centred over the chain. For
 * long chains it also plays the style's image effects, then reports the value through
 * onCountChanged. count tracks how many chains of more than one hexagon were scored.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ArrayMap;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.dragonscales.boards.BoardChainState;
import com.valretia.dragonscales.boards.Hexagon;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.extra.Callback;

public class ScoreDisplay {
	protected final ArrayMap<Integer, ScoreStyle> levelStyles;
	protected final IKILabel scoreLabel;
	protected final FadingImageSwarm effects;
	protected final Callback onCountChanged;
	protected final Callback onStyleShown;
	protected int count = 0;
	public static ScoreDisplay EMPTY = new ScoreDisplay() {

		@Override
		public final void show(BoardChainState chain) {
		}

	};

	private ScoreDisplay() {
		this.levelStyles = null;
		this.scoreLabel = null;
		this.effects = null;
		this.onCountChanged = null;
		this.onStyleShown = null;
	}

	public ScoreDisplay(ArrayMap<Integer, ScoreStyle> levelStyles, IKILabel scoreLabel, FadingImageSwarm effects,
			Callback onCountChanged, Callback onStyleShown) {
		this.levelStyles = levelStyles;
		this.scoreLabel = scoreLabel;
		this.effects = effects;
		this.onCountChanged = onCountChanged;
		this.onStyleShown = onStyleShown;
	}

	private void showChainScore(BoardChainState chain, boolean showLabel) {
		ScoreStyle style = null;
		Hexagon rightmost = null;
		Hexagon leftmost = null;

		// The extremes are judged by the x of each hexagon's first view, so every hexagon must
		// have at least one view.
		for (Hexagon hexagon : chain.getHexagons()) {
			if (leftmost == null) {
				leftmost = hexagon;
			} else if (((Actor) hexagon.getViews().first()).getX() < ((Actor) leftmost.getViews().first()).getX()) {
				leftmost = hexagon;
			}

			if (rightmost == null) {
				rightmost = hexagon;
			} else if (((Actor) hexagon.getViews().first()).getX() > ((Actor) rightmost.getViews().first()).getX()) {
				rightmost = hexagon;
			}
		}

		if (chain.hexagons.size != 0) {
			// More than two chains in one play use style key 2; otherwise the number of hexes
			// looks up its own key, falling back to key 7.
			if (chain.chains.size > 2) {
				style = this.levelStyles.get(2);
			} else {
				int size = chain.getHexagons().size;
				if (this.levelStyles.containsKey(size)) {
					style = this.levelStyles.get(size);
				} else {
					style = this.levelStyles.get(7);
				}
			}
		}

		// An empty chain, or a chosen key that is missing from levelStyles, leaves style null, and
		// then nothing is shown or reported.
		if (style != null) {
			boolean perChain = style.perChain;
			IKIImage image = style.image;
			int value;
			if (perChain) {
				// A per-chain style multiplies by the number of chains; value 200 on 3 chains
				// gives 600.
				value = style.value * chain.chains.size;
			} else {
				value = style.value;
			}

			// A single-hexagon chain shows a score but does not raise count.
			if (chain.hexagons.size > 1) {
				this.incrementCount();
			}

			String text = style.text;
			this.scoreLabel.setText(String.format("%d", Integer.valueOf(value)));
			assert leftmost != null;

			assert rightmost != null;

			// The centre spans from the leftmost view's left edge to the rightmost view's right
			// edge: x values 100 and 300 with width 74 give (100 + 300 + 74) / 2 = 237.
			float edges = ((Actor) leftmost.getViews().first()).getX() + ((Actor) rightmost.getViews().first()).getX();
			float centerX = (((Actor) rightmost.getViews().first()).getWidth() + edges) / 2.0F;
			float baseY = SceneScaling.scaleY(500.0F);
			// The image effect and onStyleShown, which is given the style's text, fire only for
			// chains of more than three hexagons whose style has an image.
			if (image != null && chain.getHexagons().size > 3) {
				this.onStyleShown.run(text);
				this.effects.toFront();
				this.effects.spawn(centerX, image.getHeight() * 0.5F + baseY, image.getWidth(), image.getHeight(),
						SceneScaling.scaleX(550.0F), SceneScaling.scaleY(550.0F));
				ActorAnimations.playScaleIn(image, centerX - image.getWidth() / 2.0F, baseY);
			}

			if (showLabel) {
				ActorAnimations.playPopup(this.scoreLabel,
						centerX - this.scoreLabel.getWidth() / 2.0F,
						baseY - SceneScaling.scaleY(90.0F));
			}

			// Called whether or not the label is shown, with the value after any per-chain
			// multiplication.
			this.onCountChanged.run(value);
		}

	}

	public final int getCount() {
		return this.count;
	}

	public final void incrementCount() {
		++this.count;
	}

	public void show(BoardChainState chain) {
		this.showChainScore(chain, true);
	}

	/**
	 * Lets callers score a chain without the label popup.
	 */
	public final void showOptionally(BoardChainState chain, boolean showLabel) {
		this.showChainScore(chain, showLabel);
	}
}

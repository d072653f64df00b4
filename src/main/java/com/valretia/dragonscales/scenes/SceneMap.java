/*
 * Drives the level map: dispose2 lays out one button per level card in a grid, places each level's
 * check, lock and number images relative to its button, and wires the navigation buttons, while
 * show refreshes the check and lock images from the active user. The images are collected in card
 * order, so index k in clearedImages and lockedImages is level k for addButtonSounds and
 * activateInput. Choosing a level through levelChosenCallback stores it on the user, saves, and
 * opens SceneBoardReset with one-based numbers.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKIImageButton;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.dragonscales.LevelCards;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.extra.MapLevelGroups;
import com.valretia.dragonscales.scenes.extra.MapLevelSelection;
import com.valretia.dragonscales.scenes.extra.MapLevelSelectionConfig;
import com.valretia.dragonscales.scenes.extra.OverlayActor;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;

public class SceneMap extends StageScene {

	/**
	 * Sized to the card count up front; the image lists are filled only in dispose2, so the
	 * refresh loops do nothing before it.
	 */
	final Array<MapLevelSelection> levelSelections = new Array<MapLevelSelection>(LevelCards.getCardCount());
	final Array<IKIImage> clearedImages = new Array<IKIImage>(LevelCards.getCardCount());
	final Array<IKIImage> lockedImages = new Array<IKIImage>(LevelCards.getCardCount());

	/**
	 * Expects a Pair of zero-based Integer level and sub-level, and an active user. Pair (2, 0) is
	 * saved as level 2, sub-level 0 and handed to SceneBoardReset as 3 and 1.
	 */
	final Callback levelChosenCallback = new Callback() {
		@Override
		public void run(Object obj)
		{
			final Pair levelAndSubLevel = (Pair)obj;
			User user = (User) hub.userManager.getActiveUser();
			user.setLevel((Integer) levelAndSubLevel.getFirst());
			user.setSubLevel((Integer) levelAndSubLevel.getSecond());
			hub.userManager.save();

			SceneBoardReset.setCurrentLevel(((Integer) levelAndSubLevel.getFirst()) + 1);
			SceneBoardReset.setCurrentSubLevel(((Integer) levelAndSubLevel.getSecond()) + 1);
			hub.mainScene.setScene("SceneBoardReset");
		}
	};

	public SceneMap(String key, IKIApplicationListener app)
	{
		super(key, app);
	}

	/**
	 * Shows the check image of each level the user has cleared, matched by list position.
	 */
	private void addButtonSounds() {
		final User user = (User) hub.userManager.getActiveUser();

		int k = 0;
		for (final IKIImage cleared : this.clearedImages)
		{
			cleared.setVisible(user.levelCleared(k));
			k++;
		}
	}

	final MapLevelGroups levelGroups = new MapLevelGroups();

	/**
	 * Shows a lock over every level whose progress is zero or less; any positive progress hides
	 * it.
	 */
	private void activateInput() {
		final User user = (User) hub.userManager.getActiveUser();

		int k = 0;
		for (final IKIImage locked : this.lockedImages)
		{
			locked.setVisible(!(user.getLevelProgress(k) > 0));
			k++;
		}
	}

	@Override public final void dispose2() {
		this.hub.musicController.play("MainMenu");

		MapLevelSelectionConfig config = new MapLevelSelectionConfig();
		config.root = this.stages.get("default").stage.getRoot();
		config.dialogWindow = (IKIWindow)getActor("windowLevelSelection");
		config.titleLabel = (IKILabel)getActor("lblRealmName");
		config.confirmButton = (IKITextButton)getActor("btnCloseWindowLevelSelection");
		config.closeButton = (IKIImageButton)getActor("btnMiniBoss");
		config.backButton = (IKITextButton)getActor("btnBoss");
		config.cancelButton = (IKITextButton)getActor("btnFinalBoss");
		config.okButton = (IKITextButton)getActor("btnNonClearedSelectable");
		config.helpButton = (IKITextButton)getActor("btnNonClearedNonSelectable");
		config.extraButton = (IKITextButton)getActor("btnCleared");

		config.dialogWindow.setVisible(false);
		config.closeButton.setVisible(false);
		config.backButton.setVisible(false);
		config.cancelButton.setVisible(false);
		config.okButton.setVisible(false);
		config.helpButton.setVisible(false);
		config.extraButton.setVisible(false);

		assert(SkinRegistry.getDefaultSkin() != null);
		final TextureRegion white = SkinRegistry.getDefaultSkin().getRegion("white");

		new OverlayActor(white);

		// Buttons fill a grid five per group: x steps by 900 for each k / 5 and y drops by 170 for
		// each k % 5. For k = 7, k / 5 = 1 and k % 5 = 2, so the button goes to scaled (1170,
		// 530).
		for (int k = 0; k < LevelCards.getCardCount(); k++)
		{
			final String btnLevelName = String.format("btnLevel%d", k + 1);
			final int column = k % 5;
			final int row = k / 5;
			final Actor btnLevel = getActor(btnLevelName);
			btnLevel.setPosition(SceneScaling.scaleX(270.f + row * 900.0f), SceneScaling.scaleY(870.f - column * 170.0f));
			// The listener needs a final copy because k keeps changing; each click opens the level
			// selection at the same index.
			final int localK = k;
			btnLevel.addListener(new ClickListener() {
				@Override public void clicked(InputEvent e, float x, float y)
				{
					levelSelections.get(localK).setOpen(true);
				}
			});
		}

		// Must run after the grid loop because it reads each button's new position: check and lock
		// share the offset (430, 90) from the button and the level number sits at (-15, 90), all
		// scaled.
		for (int k = 0; k < LevelCards.getCardCount(); k++)
		{
			final String checkImageName = String.format("imgCheck%d", k + 1);
			final String lockImageName = String.format("imgLock%d", k + 1);
			final IKIImage clearedImage = (IKIImage)getActor(checkImageName);
			final IKIImage lockedImage = (IKIImage) getActor(lockImageName);
			this.clearedImages.add(clearedImage);
			this.lockedImages.add(lockedImage);
			final Actor btnLevel = getActor(String.format("btnLevel%d", k + 1));
			clearedImage.setPosition(btnLevel.getX() + SceneScaling.scaleX(430.f), btnLevel.getY() + SceneScaling.scaleY(90.f));
			lockedImage.setPosition(btnLevel.getX() + SceneScaling.scaleX(430.f), btnLevel.getY() + SceneScaling.scaleY(90.f));
			getActor(String.format("levelNumber%d", k + 1)).setPosition(btnLevel.getX() - SceneScaling.scaleX(15.f), btnLevel.getY() + SceneScaling.scaleY(90.f));
		}

		// First refresh, now that the image lists are filled.
		addButtonSounds();
		activateInput();

		((IKITextButton)getActor("btnMainMenu")).addListener(new ClickListener() {
			@Override public void clicked(InputEvent e, float x, float y)
			{
				hub.mainScene.setScene("SceneMainMenu");
			}
		});

		((IKITextButton)getActor("btnTutorials")).addListener(new ClickListener() {
			@Override public void clicked(InputEvent e, float x, float y)
			{
				hub.mainScene.setScene("SceneBoardTutorial1_1");
			}
		});

		((IKITextButton)getActor("btnQuitGame")).addListener(new ClickListener() {
			@Override public void clicked(InputEvent e, float x, float y)
			{
				hub.mainScene.reset();
			}
		});

	}

	/**
	 * Refreshes check and lock images each time the scene is shown, so they follow the active
	 * user's current progress.
	 */
	@Override public void show() {
		super.show();
		addButtonSounds();
		activateInput();
		this.hub.musicController.play("MainMenu");
	}

}

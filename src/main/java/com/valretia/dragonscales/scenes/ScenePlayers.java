/*
 * Lets the player choose, create or delete a user profile and then start playing as that user.
 * dispose2 looks up the layout's actors by name, wires their click listeners, and then opens
 * either the name-entry window (no users yet) or the players list window. User data lives in
 * hub.userManager, and addButtonSounds rebuilds the list widget from it after every change.
 * selectedPlayerName and playerToDelete carry the chosen name from one listener to the next. Each
 * window change calls hideAllWindows first, so only one dialog shows at a time, and
 * playSelectedPlayer is the single route into a game scene.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIScrollPane;
import com.valretia.PUIG2.actors.widgets.IKIStringList;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKITextField;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.app.users.UserFileManager;

public class ScenePlayers extends StageScene {

	//======================================================================================================
	// F I E L D S
	//======================================================================================================

	// Widgets 
	IKIStringList							playersList;
	/**
	 * Name last taken from the list selection; it is refreshed on list clicks, on delete and in
	 * playSelectedPlayer, and it is shown in the duplicate-name message.
	 */
	String 									selectedPlayerName = "";
	/**
	 * Captured when the delete dialog opens, so the confirm handler removes exactly the name that
	 * was shown in the warning.
	 */
	String 									playerToDelete;
	IKITextButton 							playButton;
	private IKITextButton 					deleteButton;
	
	private IKIWindow 						playersWindow;
	private IKIWindow 						newPlayerWindow;
	IKIWindow 								deletePlayerWindow;
	IKIWindow 								duplicatedUserWindow;

	IKILabel								duplicatedUserLabel;
	IKILabel								deletePlayerLabel;
	
	IKITextField 							playerNameField = null;
	private float							newPlayerWindowY = 0.0f;
	private MyTextFieldListener 			nameFieldListener = new MyTextFieldListener();
	private MyTextFieldFilter 				nameFieldFilter = new MyTextFieldFilter();
	private IKIScrollPane 					playersScrollPane = null;
	private IKIImage 						scrollBackground = null;

	//======================================================================================================
	// C O N S T R U C T O R S   &   I N I T I A L I Z A T I O N
	//======================================================================================================
	
	public ScenePlayers(String id, IKIApplicationListener listener) {
		super(id, listener);
	}

	//======================================================================================================
	// P U B L I C     M E T H O D S
	//======================================================================================================

	@Override public final void dispose2() 
	{
		// Every widget is fetched by its layout name and cast, so renaming an actor in the scene
		// file breaks this setup.
		scrollBackground = (IKIImage) findActor2("scrollBg");
		
		newPlayerWindow = (IKIWindow) findActor2("winNewPlayer");
		newPlayerWindow.setVisible(false);
		
		playerNameField = (IKITextField) findActor2("txtPlayerName");
		// Names are capped at 9 characters, and the filter below rejects anything but letters and
		// digits.
		playerNameField.setMaxLength(9);
		playerNameField.setTextFieldListener(nameFieldListener);
		playerNameField.setOnlyFontChars(true);
		playerNameField.setTextFieldFilter(nameFieldFilter);
		
		Actor btnOKNewPlayer = findActor2("btnOKNewPlayer");
		btnOKNewPlayer.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				
				String userName = playerNameField.getText();
				
				// Blank input is ignored and leaves the window open; names are stored trimmed and
				// upper-cased, so "bob" becomes "BOB".
				if (!userName.trim().equals("")) {

					String newUserName = userName.trim().toUpperCase();
					
					// This exact name is rejected without any message.
					if (newUserName.equals("SUPER-XKLIBUR")) return;
					
					// The user file is saved whatever addUser returns; only CREATED leads to play,
					// and any other result is treated as a duplicate name.
					int userResult = hub.userManager.addUser(newUserName);
					hub.userManager.save();
					
					if (userResult == UserFileManager.UserResult.CREATED)
					{	
						addButtonSounds();
						updatePlayButtonVisibility();
						
						// The list has just been rebuilt by addButtonSounds, so the new name can
						// be selected before playing.
						playersList.setSelected(newUserName);
						playSelectedPlayer();
					}
					else
					{
						String repeatedName = "";
						// The lookup ignores case, so a typed "Bob" matches an existing "BOB";
						// that entry is then selected so its OK button plays as that user.
						for (String existingName: playersList.getItems()) {
							if (existingName.toLowerCase().equals(newUserName.toLowerCase())) {
								repeatedName = existingName;
								break;
							}
						}
						
						assert !repeatedName.equals("");
						
						playersList.setSelected(repeatedName);
						selectedPlayerName = repeatedName;
						
						// Show the "duplicated name" message
						hideAllWindows();
						duplicatedUserLabel.setAlignment(Align.top | Align.left, Align.left);
						duplicatedUserLabel.setText(String.format("%s '%s' %s", MessageBase.getMessage(142),
								selectedPlayerName,
								MessageBase.getMessage(143)));
						duplicatedUserWindow.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.show(), Actions.fadeIn(0.5f)));
						
					}
				}
			}
		});

		Actor btnCancelNewPlayer = findActor2("btnCancelNewPlayer");
		btnCancelNewPlayer.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				showPlayersWindow();
			}
		});
		
		// Keeps the window's layout Y position before any animation moves it.
		newPlayerWindowY = newPlayerWindow.getY();
		
		playersWindow = (IKIWindow) findActor2("winPlayers");
		playersWindow.setVisible(false);
		
		playersScrollPane = (IKIScrollPane) findActor2("scrollPlayers");
		// Drops the vertical scroll bar track drawable from the pane's style.
		playersScrollPane.getStyle().vScroll = null;
		
		deleteButton = (IKITextButton) findActor2("btnDelete");
		deleteButton.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) 
			{
				// The delete confirmation is shown only when the selection yields a non-empty
				// name.
				selectedPlayerName = playersList.getSelection().first();
				if (!selectedPlayerName.equals("")) {
				
					playerToDelete = selectedPlayerName;
					deletePlayerLabel.setAlignment(Align.top | Align.left, Align.left);
					deletePlayerLabel.setText(String.format("%s '%s'. %s", 
						MessageBase.getMessage(140),
						playerToDelete, 
						MessageBase.getMessage(141) )
					);
					hideAllWindows();
					deletePlayerWindow.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.show(), Actions.fadeIn(0.5f)));
				}
			}
		});
		deleteButton.setVisible(false);
		
		playButton = (IKITextButton) findActor2("btnPlay");
		// The original position is captured once so each list click can reset the button before
		// shaking it again.
		final float playButtonX = playButton.getX();
		final float playButtonY = playButton.getY();
		playButton.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				playSelectedPlayer();
			}
		});
		
		// Move the play button into the players window
		playersWindow.addActor(playButton);

		playButton.setVisible(false);
		
		IKITextButton createNewPlayerButton = (IKITextButton) findActor2("btnCreateNewPlayer");
		createNewPlayerButton.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				activateInput();
			}
		});
		
		IKITextButton backButton = (IKITextButton) findActor2("btnBack");
		backButton.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				hub.mainScene.setScene("SceneMainMenu");				
			}
		});

		
		playersList = (IKIStringList) findActor2("listPlayers");  
		playersList.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) 
            {
				// Now refresh the selected player name
				selectedPlayerName = playersList.getSelection().first();

				updatePlayButtonVisibility();
            	// The six moves add up to zero (5 − 10 + 5 + 2 − 4 + 2), so the shake ends where
            	// it started; clearing actions and resetting the position stops repeated clicks
            	// from making it drift.
            	if (playButton.isVisible()) {
            		playButton.clearActions();
            		playButton.setPosition(playButtonX, playButtonY);
            		playButton.addAction(Actions.sequence(
            				Actions.moveBy(0.0f,  5.0f, 0.08f),
            				Actions.moveBy(0.0f,-10.0f, 0.08f),
            				Actions.moveBy(0.0f,  5.0f, 0.08f),
            				Actions.moveBy(0.0f,  2.0f, 0.04f),
            				Actions.moveBy(0.0f, -4.0f, 0.04f),
            				Actions.moveBy(0.0f,  2.0f, 0.04f)
            		));
            	}
            }
        });
		
		duplicatedUserWindow = (IKIWindow) findActor2("winDuplicatedUser");
		
		duplicatedUserLabel = (IKILabel) findActor2("lblDuplicatedUserText");
		// Placeholder text; the message is rebuilt from message texts 142 and 143 whenever the
		// dialog opens.
		duplicatedUserLabel.setText("Name is already taken. Do you want to play as this user?");
		duplicatedUserLabel.setWrap(true);
		
		Actor btnOKDupUser = findActor2("btnOKDuplicatedUser");
		btnOKDupUser.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				playSelectedPlayer();
			}
		});
		
		Actor btnCancelDupUser = findActor2("btnCancelDuplicatedUser");
		btnCancelDupUser.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				activateInput();
			}
		});
		
		deletePlayerWindow = (IKIWindow) findActor2("winDeletePlayer");
		
		deletePlayerLabel = (IKILabel) findActor2("lblDeletePlayerText");
		deletePlayerLabel.setText("You are about to delete this user. Are you sure?");
		deletePlayerLabel.setWrap(true);
		
		Actor btnOKDeleteUser = findActor2("btnOKDeletePlayer");
		btnOKDeleteUser.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				
				// The index is read before removal because addButtonSounds rebuilds the list.
				// Example: deleting the last of 3 entries (index 2) leaves 2 items, so current is
				// clamped to 1 and the new last user becomes selected and active.
				int current = playersList.getSelectedIndex();
				
				hub.userManager.removeUser(playerToDelete);
				addButtonSounds();
				updatePlayButtonVisibility();
				
				if (current >= playersList.getItems().size) current = playersList.getItems().size - 1;
				if (current < -1) current=0;

				if (current >= -1 && current < playersList.getItems().size) {
					playersList.setSelectedIndex(current);
					hub.userManager.activateUser(playersList.getSelection().first());
				}

				// Saved only after a replacement user has been activated, so the file records both
				// the removal and the new active user.
				hub.userManager.save();

				showPlayersWindow();
			}
		});
		
		Actor btnCancelDeleteUser = findActor2("btnCancelDeletePlayer");
		btnCancelDeleteUser.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				showPlayersWindow();
			}
		});
		
		addButtonSounds();
		// The very first run, with no users, goes straight to name entry with a default name
		// filled in.
		if (hub.userManager.getUserCount() == 0)
			activateInput();
		else
			showPlayersWindow();

		updatePlayButtonVisibility();
	}
 
	/**
	 * Generates a new name for a new user, e.g. PLAYER1, PLAYER2...
	 * @return A non repeated name or empty string
	 */
	private String generateDefaultPlayerName()
	{
		// Falls back to the first default name when the hub or user manager is not yet set.
		if (hub == null || hub.userManager == null) {
			return "PLAYER1";
		}

		Array<String> repeatedNames = new Array<String>();
		
		for (int i=0; i < hub.userManager.getUserCount(); ++i) {
			assert hub.userManager.getUser(i) != null;
			repeatedNames.add(hub.userManager.getUser(i).getName());
		}
		
		// Tries PLAYER1 up to PLAYER98 and returns the first one not taken. Example: with PLAYER1
		// and PLAYER2 in use it returns PLAYER3; if all 98 are taken it returns "".
		for (int i=1; i<99; i++) {
			String testName = String.format("%s%d", "PLAYER", i);
			if (!repeatedNames.contains(testName, false))
				return testName;
		}

		return "";
	}

	/**
	 * Accepts only letters and digits, so spaces and punctuation never reach the name field.
	 */
	public class MyTextFieldFilter implements TextField.TextFieldFilter {
		@Override public boolean acceptChar(TextField textField, char key) {
			return (' ' != key && Character.isLetterOrDigit(key));
		}
	}

	public class MyTextFieldListener implements TextField.TextFieldListener {
		
		/**
		 * Enter runs the same create-or-duplicate logic as the OK button in the new player window.
		 */
		@Override 
		public void keyTyped (TextField textField, char key) {
			
			// Enter on desktop ('\r') or Android ('\n')
			if (('\r' == key) || ('\n' == key)) {
				
				String userName = playerNameField.getText();
				
				if (!userName.trim().equals("")) {

					String newUserName = userName.trim().toUpperCase();
					
					if (newUserName.equals("SUPER-XKLIBUR")) return;
					
					int userResult = hub.userManager.addUser(newUserName);
					hub.userManager.save();
					
					if (userResult == UserFileManager.UserResult.CREATED)
					{	
						addButtonSounds();
						updatePlayButtonVisibility();
						
						playersList.setSelected(newUserName);
						playSelectedPlayer();
					}
					else
					{
						String repeatedName = "";
						for (String existingName: playersList.getItems()) {
							if (existingName.toLowerCase().equals(newUserName.toLowerCase())) {
								repeatedName = existingName;
								break;
							}
						}
						
						assert !repeatedName.equals("");
						
						playersList.setSelected(repeatedName);
						selectedPlayerName = repeatedName;
						
						// Show the "duplicated name" message
						hideAllWindows();
						duplicatedUserLabel.setAlignment(Align.top | Align.left, Align.left);
						duplicatedUserLabel.setText(String.format("%s '%s' %s", MessageBase.getMessage(142),
								selectedPlayerName,
								MessageBase.getMessage(143)));
						duplicatedUserWindow.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.show(), Actions.fadeIn(0.5f)));
						
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the players list from hub.userManager: it collects every user name, sorts them
	 * alphabetically, replaces the list items and reselects the active user if there is one.
	 */
	final void addButtonSounds() {
		
		Array<String> playerNames = new Array<String>();
		String settedUserName = "";
		
		for (int i=0; i < hub.userManager.getUserCount(); ++i) {
			playerNames.add(hub.userManager.getUser(i).getName());
			if (hub.userManager.getUser(i).isActive())
				settedUserName = hub.userManager.getUser(i).getName();
		}
		
		playerNames.sort(); 
		playersList.setItems(playerNames);
		
		if (!settedUserName.trim().equals(""))
			playersList.setSelected(settedUserName);

		// show/hide scroll background
		if ((playersScrollPane != null) && (scrollBackground != null)) {
			
			// Layout must run before isScrollY so the check reflects the new item count; the
			// scroll background shows only when the list overflows the pane.
			playersScrollPane.layout();
			
			if (playersScrollPane.isScrollY()) {
				scrollBackground.setVisible(true);
				
			} else {
				
				scrollBackground.setVisible(false);
				
			}
		}
	}

	final void updatePlayButtonVisibility() {
		assert playButton != null;
		// The delete button always follows the play button's visibility, so both appear only when
		// the list has items.
		playButton.setVisible(playersList.getItems().size > 0 && playersList.getSelection() != null);
		deleteButton.setVisible(playButton.isVisible());
	}

	final void playSelectedPlayer() {

		if (playersList.getSelection() != null)
		{	
			selectedPlayerName = playersList.getSelection().first();
			
			// Get user scene name
			int index = hub.userManager.indexOf(selectedPlayerName);
			String userScene = "";
			if (index >= 0) 
			{
				User user = (User) hub.userManager.getUser(index);
				
				assert user != null;
				
				if (user.getSavedWhere().equals("SceneBoardBasic")) 
				{
					int worldNumber = user.getLevel() + 1;
					int levelNumber = user.getSubLevel() + 1;
					Gdx.app.log(SceneMainMenu.class.getSimpleName(), "ScenePlayers requested to go to " + worldNumber + "-" + levelNumber);
					
					SceneBoardBasic.requestedLevel = 
						new SceneBoardBasic.SceneBoardBasicRequestedLevel(worldNumber, levelNumber);
					
					// Build the name of the scene we have to load according to the selected level
					levelNumber = SceneBoardBasic.requestedLevel.levelNumber;
					worldNumber = SceneBoardBasic.requestedLevel.worldNumber;
					// World 20 maps its level to a boss card instead; --levelNumber turns the
					// 1-based level into a 0-based array index, so level 3 picks _BOSS_2 and loads
					// that card's board number.
					if (worldNumber != 20) {
						userScene = String.format("SceneBoard%d", worldNumber);
					}
					else {
						SceneLevelSelection.Card[] bossCards = {
							SceneLevelSelection.Card._BOSS_0,
							SceneLevelSelection.Card._BOSS_1,
							SceneLevelSelection.Card._BOSS_2,
							SceneLevelSelection.Card._BOSS_3,
							SceneLevelSelection.Card._BOSS_4
						};

						assert levelNumber > 0;
						assert levelNumber < 6;

						userScene = String.format("SceneBoard%d", SceneLevelSelection.getLevel(bossCards[--levelNumber]).boardNumber);
						
					}
				}
				
			}
			
			Gdx.app.log("GAMEHUB", "We are going to play as user " + selectedPlayerName);
			// Activating the user before reading getActiveUser lets the saved scene of the chosen
			// user decide where play resumes.
			hub.userManager.activateUser(selectedPlayerName);

			assert hub.userManager.getActiveUser() != null;
			 
			if (hub.userManager.getActiveUser() != null) 
			{
				hub.closed = false; 
				
				String savedWhere = hub.userManager.getActiveUser().getSavedWhere();
				// A user with no saved scene falls back to the current scene name.
				if (savedWhere.trim().equals("")) {
					savedWhere = hub.mainScene.getCurrentSceneName();
				}
				
				assert !savedWhere.trim().equals("");
				
				// The userscene will be empty if the selected scene is not SceneBoardBasic
				if (!savedWhere.equals("SceneBoardBasic"))
					hub.mainScene.setScene(savedWhere); 
				else
				{
					assert userScene != null;
					assert !userScene.trim().equals("");
					hub.mainScene.setScene(userScene); 
				}
			}
		}
	}

	final void activateInput() 
	{
		hideAllWindows();
		
		// Initialize the new player name
		playerNameField.setText(generateDefaultPlayerName());
		// Puts the cursor after the default name so typing extends it.
		if (playerNameField.getText() != null)
			playerNameField.setCursorPosition(playerNameField.getText().length());
		playerNameField.validate();
		
		// Give the name field keyboard focus
		getDefaultStage().setKeyboardFocus(playerNameField);

		newPlayerWindow.toFront();
		// Hiding the window and clearing old actions lets the fade-in always start from an
		// invisible, fully transparent state, even if a previous fade was still running.
		newPlayerWindow.setVisible(false);
		newPlayerWindow.clearActions();
		newPlayerWindow.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.show(), Actions.fadeIn(0.5f)));	
	}

	final void showPlayersWindow() {
		hideAllWindows();
		playersWindow.setVisible(true);
	}

	final void hideAllWindows() {
		deletePlayerWindow.setVisible(false);
		duplicatedUserWindow.setVisible(false);
		newPlayerWindow.setVisible(false);
		playersWindow.setVisible(false);
	}

	@Override public final void prepare()
	{
		super.prepare();
		
		// The field is only set once dispose2 has run, so the first prepare call skips it.
		if (playerNameField != null) {
			// Try to initialize the new player name
			playerNameField.setText(generateDefaultPlayerName());
		}
	}
}

/*
 * Shows the stalled-board window with message 29 and plays a sound. OK runs the caller's callback.
 * Cancel refreshes five hero powers in the shared deck and hides the window. The constructor finds
 * the widgets by actor name and starts the window hidden.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.dragonscales.BoardRegistry;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales3.scenes.HeroPowerDeck;
import com.valretia.osiki.extra.Callback;

public class SequenceStalledWindow extends Sequence {
  public static class StalledWindowListener extends ClickListener {
  }

  /**
   * Shared cancel handler: it calls updatePower on five deck powers, then hides the window. It is
   * a StalledWindowListener, so the removal loop strips it before it is added again, which keeps a
   * single copy on the button.
   */
  final InputListener resetListener = new StalledWindowListener() {
    @Override
    public void clicked(InputEvent event, float x, float y) {
      HeroPowerDeck powerDeck = BoardRegistry.getHeroPowerDeck();
      powerDeck.updatePower(HeroPowerDeck.DeckPower.Berserk);
      powerDeck.updatePower(HeroPowerDeck.DeckPower.BanditBlade);
      powerDeck.updatePower(HeroPowerDeck.DeckPower.DragonSlayer);
      powerDeck.updatePower(HeroPowerDeck.DeckPower.DistortedConfusion);
      powerDeck.updatePower(HeroPowerDeck.DeckPower.Ray);

      hideWindow(stalledWindow);
    }
  };

  IKIWindow stalledWindow;
  IKITextButton okButton;
  IKITextButton cancelButton;

  public SequenceStalledWindow(SceneBoardBasic scene) {
    super(scene);

    final IKILabel lblStalledText = findActor("lblStalledText");
    lblStalledText.setWrap(true);
    lblStalledText.setText(MessageBase.getMessage(29));
    stalledWindow = findActor("winStalled");
    stalledWindow.setVisible(false);
    okButton = findActor("btnOKStalled");
    cancelButton = findActor("btnCancelStalled");
  }

  @Override
  public final void execute() {
    // Hides the window, then removes this sequence from the Sequence registry.
    hideWindow(stalledWindow);
    Sequence.unregister(this);
  }

  @Override
  public final void executeAfterDelay(Callback callback, float delaySeconds) {
    // Both buttons drop this sequence's earlier listeners, so a click runs only the current
    // callback and at most one reset.
    for (EventListener listener: okButton.getListeners()) {
      if (listener instanceof StalledWindowListener) {
        okButton.removeListener(listener);
      }
    }
    for (EventListener listener: cancelButton.getListeners()) {
      if (listener instanceof StalledWindowListener) {
        cancelButton.removeListener(listener);
      }
    }
    okButton.addListener(new StalledWindowListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        callback.run(null);
      }
    });
    cancelButton.addListener(resetListener);
    // The sound plays as the window opens.
    playSound("boardLocked");
    showWindow(stalledWindow);
  }
}

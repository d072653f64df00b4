/*
 * Drives the hero power info window. The constructor finds the window and seven labels by actor
 * name, so each name must exist in the scene layout. It fills each label with a two-part markup
 * text and lays them out to wrap at a fixed width. executeAfterDelay binds the close button to the
 * caller's callback and shows the window; execute hides it and unregisters the sequence.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;
import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.extra.Callback;

public class SequenceShowMagilogWindow extends Sequence {
  /**
   * Marker type; instanceof on it picks out the listeners this sequence added, so other listeners
   * on the close button are left in place.
   */
  public static class ShowMagilogWindowListener extends ClickListener {
  }

  /**
   * Click handler that hides the window; its marker type lets the removal loop in
   * executeAfterDelay recognise it.
   */
  final InputListener hideWindowListener = new ShowMagilogWindowListener() {
    @Override
    public void clicked(InputEvent event, float x, float y) {
      hideWindow(magilogWindow);
    }
  };

  IKIWindow magilogWindow;
  IKITextButton closeButton;

  public SequenceShowMagilogWindow(SceneBoardBasic scene) {
    super(scene);

    magilogWindow = findActor("winPowerInfo");
    // The window starts hidden with its title from message 139 until showWindow is called.
    magilogWindow.setTitleAsString(MessageBase.getMessage(139));
    magilogWindow.setVisible(false);
    closeButton = findActor("btnCloseWinPowerInfo");

    IKILabel lblPowerInfoPrescience       = findActor("lblPowerInfoPrescience");
    IKILabel lblPowerInfoImprovedPrescience = findActor("lblPowerInfoImprovedPrescience");
    IKILabel lblPowerInfoRay          = findActor("lblPowerInfoRay");
    IKILabel lblPowerInfoDragonSlayer = findActor("lblPowerInfoDragonSlayer");
    IKILabel lblPowerInfoBerserk      = findActor("lblPowerInfoBerserk");
    IKILabel lblPowerInfoConfusion    = findActor("lblPowerInfoConfusion");
    IKILabel lblPowerInfoBanditBlade   = findActor("lblPowerInfoBanditBlade");

    // markupEnabled is set on the font data, so it applies to every label drawing with that font.
    // The white font and actor colours keep the markup colours from being tinted.
    lblPowerInfoPrescience.getStyle().font.getData().markupEnabled = true;
    lblPowerInfoPrescience.getStyle().fontColor = Color.WHITE;
    lblPowerInfoPrescience.setColor(Color.WHITE);
    lblPowerInfoImprovedPrescience.getStyle().font.getData().markupEnabled = true;
    lblPowerInfoImprovedPrescience.getStyle().fontColor = Color.WHITE;
    lblPowerInfoImprovedPrescience.setColor(Color.WHITE);
    lblPowerInfoBanditBlade.getStyle().font.getData().markupEnabled = true;
    lblPowerInfoBanditBlade.getStyle().fontColor = Color.WHITE;
    lblPowerInfoBanditBlade.setColor(Color.WHITE);

    lblPowerInfoRay.getStyle().font.getData().markupEnabled = true;
    lblPowerInfoRay.getStyle().fontColor = Color.WHITE;
    lblPowerInfoRay.setColor(Color.WHITE);
    lblPowerInfoBerserk.getStyle().font.getData().markupEnabled = true;
    lblPowerInfoBerserk.getStyle().fontColor = Color.WHITE;
    lblPowerInfoBerserk.setColor(Color.WHITE);
    lblPowerInfoDragonSlayer.getStyle().font.getData().markupEnabled = true;
    lblPowerInfoDragonSlayer.getStyle().fontColor = Color.WHITE;
    lblPowerInfoDragonSlayer.setColor(Color.WHITE);

    lblPowerInfoConfusion.getStyle().font.getData().markupEnabled = true;
    lblPowerInfoConfusion.getStyle().fontColor = Color.WHITE;
    lblPowerInfoConfusion.setColor(Color.WHITE);

    // Each label shows its first message in the brown hex colour followed by a colon, then its
    // second message in black. The empty [] tag closes each colour, so it does not spill into the
    // next part.
    lblPowerInfoPrescience.setText("[#A52A2A]" + MessageBase.getMessage(170) + ":[]" + " [BLACK]" + MessageBase.getMessage(171) + "[]");
    lblPowerInfoImprovedPrescience.setText("[#A52A2A]" + MessageBase.getMessage(172) + ":[]" + " [BLACK]" + MessageBase.getMessage(173) + "[]" );
    lblPowerInfoRay.setText("[#A52A2A]" + MessageBase.getMessage(176) + ":[]" + " [BLACK]" + MessageBase.getMessage(177) + "[]");
    lblPowerInfoBerserk.setText("[#A52A2A]" + MessageBase.getMessage(180) + ":[]" + " [BLACK]" + MessageBase.getMessage(181) + "[]");
    lblPowerInfoDragonSlayer.setText("[#A52A2A]" + MessageBase.getMessage(174) + ":[]" + " [BLACK]" + MessageBase.getMessage(175) + "[]");
    lblPowerInfoConfusion.setText("[#A52A2A]" + MessageBase.getMessage(182) + ":[]" + " [BLACK]" + MessageBase.getMessage(183) + "[]");
    lblPowerInfoBanditBlade.setText("[#A52A2A]" + MessageBase.getMessage(178) + ":[]" + " [BLACK]" + MessageBase.getMessage(179) + "[]");

    // A fixed width of 630 combined with wrapping below makes long descriptions break into several
    // lines instead of widening the label.
    lblPowerInfoPrescience.setWidth(630);
    lblPowerInfoImprovedPrescience.setWidth(630);

    lblPowerInfoRay.setWidth(630);
    lblPowerInfoDragonSlayer.setWidth(630);
    lblPowerInfoBerserk.setWidth(630);
    lblPowerInfoConfusion.setWidth(630);
    lblPowerInfoBanditBlade.setWidth(630);

    lblPowerInfoPrescience.setWrap(true);
    lblPowerInfoImprovedPrescience.setWrap(true);
    lblPowerInfoRay.setWrap(true);
    lblPowerInfoDragonSlayer.setWrap(true);
    lblPowerInfoBerserk.setWrap(true);
    lblPowerInfoConfusion.setWrap(true);
    lblPowerInfoBanditBlade.setWrap(true);

    // Places the text block at the top left and left-aligns each wrapped line.
    lblPowerInfoPrescience.setAlignment(Align.topLeft,Align.left);
    lblPowerInfoImprovedPrescience.setAlignment(Align.topLeft,Align.left);
    lblPowerInfoRay.setAlignment(Align.topLeft,Align.left);
    lblPowerInfoDragonSlayer.setAlignment(Align.topLeft,Align.left);
    lblPowerInfoBerserk.setAlignment(Align.topLeft,Align.left);
    lblPowerInfoConfusion.setAlignment(Align.topLeft,Align.left);
    lblPowerInfoBanditBlade.setAlignment(Align.topLeft,Align.left);
  }

  @Override
  public final void execute() {
    // Hides the window, then removes this sequence from the Sequence registry.
    hideWindow(magilogWindow);
    Sequence.unregister(this);
  }

  @Override
  public final void executeAfterDelay(Callback callback, float delaySeconds) {
    // Old marker listeners are removed first. Otherwise repeated showings would stack handlers,
    // and one click would also run earlier callbacks.
    for (EventListener listener: closeButton.getListeners()) {
      if (listener instanceof ShowMagilogWindowListener) {
        closeButton.removeListener(listener);
      }
    }
    // The new handler runs this call's callback with null.
    closeButton.addListener(new ShowMagilogWindowListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        callback.run(null);
      }
    });
    showWindow(magilogWindow);
  }
}

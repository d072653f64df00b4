/*
 * Shows message 152 as a timed message through the SequenceInternalMessage base; execute just
 * defers to the base class.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.extra.Callback;

public class SequencePlayChainExhausted extends SequenceInternalMessage {
  public SequencePlayChainExhausted(SceneBoardBasic scene) {
    super(scene);
  }

  @Override
  public final void execute() {
    super.execute();
  }

  @Override
  public final void executeAfterDelay(Callback callback, float delaySeconds) {
    showTimedMessage(String.format("%s", MessageBase.getMessage(152)));
  }
}

/*
 * Puts one fixed message from the message table on the persistent message path, ignoring the
 * callback and the delay. execute keeps the parent's behaviour of hiding the label and particles
 * and unregistering.
 */
package com.valretia.dragonscales3.scenes.controllers;

import com.valretia.dragonscales.scenes.SceneBoardBasic;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.extra.Callback;

public class SequenceFloodBoardOverflow extends SequenceInternalMessage {

    public SequenceFloodBoardOverflow(SceneBoardBasic scene) {
        super(scene);
    }

    @Override
    public final void execute() {
        super.execute();
    }

    @Override
    public final void executeAfterDelay(Callback cb, float delay) {
        showForeverMessage(String.format("%s", MessageBase.getMessage(153)));
    }
}

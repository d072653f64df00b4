/*
 * Plain holder of public references for a level-selection dialog: a root group, a window, six text
 * buttons, a close image button and a title label. Nothing is assigned here, so each field stays
 * null until it is set.
 */
package com.valretia.dragonscales.scenes.extra;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.valretia.PUIG2.actors.widgets.IKIImageButton;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.actors.widgets.IKIWindow;

public class MapLevelSelectionConfig {
    public Group root;
    public IKIWindow dialogWindow;
    public IKITextButton helpButton;
    public IKITextButton extraButton;
    public IKITextButton backButton;
    public IKITextButton okButton;
    public IKITextButton cancelButton;
    public IKITextButton confirmButton;
    public IKIImageButton closeButton;
    public IKILabel titleLabel;
}

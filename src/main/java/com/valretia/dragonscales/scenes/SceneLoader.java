/*
 * Loading scene that advances the asset service every frame and shows its progress on a bar.
 * dispose2 has to run before render, because it caches the asset service and looks up the bar and
 * label actors by name. It also empties the bar and centres the loading text. Each render then
 * calls update, copies the progress into the bar, and once update reports completion calls dispose
 * on the hub's main scene.
 */
package com.valretia.dragonscales.scenes;

import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIProgressBar;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.app.assets.AssetService;

public class SceneLoader extends StageScene {
    private AssetService loadTask;
    private IKIProgressBar progressBar;
    private IKILabel loadingLabel;

    public SceneLoader(String name, IKIApplicationListener owner) {
        super(name, owner);
    }

    public SceneLoader(String name, IKIApplicationListener owner, String parentName) {
        super(name, owner, parentName);
    }

    @Override public final void dispose2() {
        loadTask = hub.assetService;
        assert loadTask != null;
        // Get resources
        progressBar = (IKIProgressBar) getActor("IKIProgressBar1");
        progressBar.setHorizontalFillFactor(0);
        loadingLabel = (IKILabel) getActor("lblLoading");
        loadingLabel.setText(MessageBase.getMessage(137));
        loadingLabel.autosize();
        // Centres the label across a 1920-wide layout. For example, a label 320 wide gets x =
        // (1920 - 320) * 0.5 = 800.
        loadingLabel.setX((1920 - loadingLabel.getWidth()) * 0.5f);
    }

    @Override public final boolean isReady() {
        assert hub.assetService.isQueueEmpty();
        reloadAssets();
        return true;
    }

    @Override public void render(float deltaSeconds) {
        super.render(deltaSeconds);
        // Update loading task
        boolean result = loadTask.update();
        progressBar.setHorizontalFillFactor(loadTask.getProgress());
        // Check condition to exit scene
        if (result)
            hub.mainScene.dispose();
    }
}

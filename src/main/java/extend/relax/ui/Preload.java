/*
 * A loading screen. load synchronously loads the assets its scene JSON refers to, builds the view
 * and finds the progress label. set shows the screen and adds a per-frame action that runs onDone
 * and removes the screen once the loader is done and both wait flags are true. setAssetDelivery
 * and setWaitOpenAd each close one flag until a download finishes or an ad is ready. set reopens
 * both flags and clears overlay actions, so those two calls only take effect when made after set.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import editor.object.ActorParser;
import editor.sceneloader.SceneUtils;

import game.core.load.LoaderImp;
import game.core.load.serialize.AssetNode;
import game.core.scene2d.UI;

import download.DownloadManager;

import platform.PlatformService;

public class Preload extends UI {

    public Label lbLoading;

    public static Preload instance;

    boolean endOpenAdWaiting = false;
    boolean endDownloadPopup = false;

    @Override
    public void load() {
        super.load();

        String json = SceneAssetLoader.getUIData(getClass().getSimpleName());
        // Only asset paths found in the loader's node map are queued, and unknown paths are
        // skipped.
        SceneUtils.getAssetToLoad(getClass().getSimpleName(), json, (key, path) -> {
            AssetNode node = LoaderImp.get().mapNodes.get(path);
            if (node != null) {
                LoaderImp.get().loadAssetNode(node);
            }
        });

        LoaderImp.get().assetManager.update();
        LoaderImp.get().finishLoading();

        // Built only after the loads above, from the same JSON that listed the assets.
        Actor view = ActorParser.jsonToActor(json);

        addActor(view);
        view.setVisible(true);
        lbLoading = findActor("lbProgress");
    }

    public void set(Runnable onDone) {
        lbLoading.setVisible(true);
        clearActions();
        overlay.clearActions();
        endDownloadPopup =true;
        endOpenAdWaiting=true;
        show();

        overlay.addAction(new Action() {
            int progress = 0;

            @Override
            public boolean act(float delta) {
                // Polled every frame. The label shows the asset manager's progress as a
                // percentage, so 0.42 reads 42%, and it shows 99% once finished.
                if (LoaderImp.get().update() && endOpenAdWaiting && endDownloadPopup) {
                    progress = 99;
                    onDone.run();
                    Preload.this.remove();
                }else{
                    progress = (int) (LoaderImp.get().assetManager.getProgress() * 100);
                }
                lbLoading.setText(progress + "%");
                return false;
            }
        });
    }

    public Preload setAssetDelivery() {
        // Closes the download flag and hides the percentage. The flag reopens when the download
        // manager reports completion.
        endDownloadPopup =false;
        lbLoading.setVisible(false);
        DownloadManager.instance.onComplete(()-> endDownloadPopup =true).start();

        return this;
    }

    public Preload setWaitOpenAd(){
        endOpenAdWaiting=false;
        // The ad flag reopens after at most 5 seconds, or sooner once the platform reports an ad
        // ready. If no ad is loaded at all, it opens at once.
        overlay.addAction(Actions.delay(5f,Actions.run(()-> endOpenAdWaiting=true)));
        overlay.addAction(new Action(){
            @Override
            public boolean act(float delta) {
                if(PlatformService.get().isAdReady()){
                    endOpenAdWaiting=true;
                    return true;
                }
                return false;
            }
        });
        if (!PlatformService.get().isAdLoaded())endOpenAdWaiting=true;
        return this;
    }

}

/*
 * Shows a 3D dart model in a Scene3DGroup over the cloned layout, and moves it along its local
 * negative z axis once a touch on this screen is released.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import game.core.load.LoaderImp;

import scene3d.ModelActor;
import scene3d.Scene3DGroup;

public class Dart extends LoadableUI {
    ModelActor dart;

    private void throwDart() {
        dart.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // The action returns false, so it never finishes; each release adds another one
                // and their speeds add up, so two releases move the dart 20 units per second.
                dart.instance.transform.translate(0, 0, -10 * delta);
                return false;
            }
        });
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone);

        Group group = new Scene3DGroup();
        addActor(group);
        String name = "dart/dart.g3db";
        LoaderImp.get().assetManager.load(name, Model.class);
        // finishLoading blocks until the model is loaded, so it can be fetched right away on the
        // next line.
        LoaderImp.get().assetManager.finishLoading();
        Model m = LoaderImp.get().assetManager.get(name, Model.class);
        group.addActor(dart = new ModelActor(m));
        dart.instance.transform.translate(0, 0, -5);
        dart.instance.transform.rotate(Vector3.Y, 195);
        dart.instance.transform.rotate(Vector3.X, -70);

        addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                throwDart();
            }
        });
    }
}

/*
 * A lazily created shared Stage with a stretch viewport of the Config size, drawing with the main
 * stage's batch. It adds itself to the input multiplexer one frame later and both acts and draws
 * on every update call.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import game.core.init.Config;
import game.core.init.GStage;
import game.core.init.IStageUpdate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;

public class StretchStage extends Stage implements IStageUpdate {

    // static field
    private static StretchStage instance;

    //static method
    public static StretchStage get() {
        if (instance == null) {
            instance = new StretchStage();
        }
        return instance;
    }

    //constructor
    public StretchStage() {
        // Sharing the main stage's batch assumes GStage is already set up when this runs.
        super(new StretchViewport(Config.WIDTH, Config.HEIGHT), GStage.get().getStage().getBatch());
        getCamera().position.set(0, 0, 0);
        // Deferred to the render thread, and the cast needs the current input processor to be an
        // InputMultiplexer.
        Gdx.app.postRunnable(() -> ((InputMultiplexer) Gdx.input.getInputProcessor()).addProcessor(this));
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void resize(int width, int height) {
        getViewport().update(width, height);
    }

    @Override
    public void update(float delta) {
        // Act runs before draw, so each frame renders the state it has just updated.
        super.act(delta);
        super.draw();
    }
}

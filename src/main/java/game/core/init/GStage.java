package game.core.init;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.scene2d.UI;

/**
 * The main stage. It shows at least Config.WIDTH by Config.HEIGHT, extended to the window's shape,
 * with the camera centred on 0,0, so (0,0) is the middle of the screen. UI.uiGroup is its first
 * child; popups are added to its root above it.
 */
public class GStage {
    /** Shared by actors that draw shapes; made with the stage. */
    public static ShapeRenderer shapeRenderer;

    private static GStage instance;

    /** Run every frame, in order, before the main stage acts and draws. */
    public final SnapshotArray<IStageUpdate> updates = new SnapshotArray<>(IStageUpdate.class);
    /** Visible size of the stage in stage units, set on every resize. */
    public float stageW, stageH, halfStageW, halfStageH;

    private final Stage stage;
    private Runnable restartListener;

    /**
     * Makes the stage on first call, so the first call must come from the render thread after the
     * GL context exists (ApplicationListener.create).
     */
    public static GStage get() {
        if (instance == null) {
            instance = new GStage();
        }
        return instance;
    }

    private GStage() {
        stage = new Stage(new ExtendViewport(Config.WIDTH, Config.HEIGHT));
        // The Stage centred its camera on the world's middle; 0,0 becomes the screen's centre.
        stage.getCamera().position.set(0, 0, 0);
        shapeRenderer = new ShapeRenderer();
        stage.addActor(UI.uiGroup);
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode != Input.Keys.R || restartListener == null) {
                    return false;
                }
                restartListener.run();
                return true;
            }
        });
        // Stages that come later (world, stretch) add themselves after this one.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage));
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public Stage getStage() {
        return stage;
    }

    /** Runs when the R key is pressed, to restart the current level; null for none. */
    public void setRestartListener(Runnable restartListener) {
        this.restartListener = restartListener;
    }

    public void resize(int width, int height) {
        Viewport viewport = stage.getViewport();
        // The camera keeps its position (0,0 unless a screen moved it).
        viewport.update(width, height);
        stageW = viewport.getWorldWidth();
        stageH = viewport.getWorldHeight();
        halfStageW = stageW / 2;
        halfStageH = stageH / 2;
        IStageUpdate[] items = updates.begin();
        for (int i = 0, n = updates.size; i < n; i++) {
            items[i].resize(width, height);
        }
        updates.end();
    }

    /**
     * Clears the screen, runs the updates (they draw behind), then acts and draws the main stage on
     * top.
     */
    public void render(float delta) {
        ScreenUtils.clear(0, 0, 0, 1);
        IStageUpdate[] items = updates.begin();
        for (int i = 0, n = updates.size; i < n; i++) {
            items[i].update(delta);
        }
        updates.end();
        stage.getViewport().apply();
        stage.act(delta);
        stage.draw();
    }

    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();
        instance = null;
    }
}

package extend.world.util;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Draws the outlines of the world's bodies and joints over the world stage while active.
 */
public class WorldDebug {
    private static WorldDebug instance;
    private Box2DDebugRenderer renderer;
    private boolean active;

    public static WorldDebug get() {
        if (instance == null)
            instance = new WorldDebug();
        return instance;
    }

    public void active(boolean active) {
        this.active = active;
        if (active && renderer == null)
            renderer = new Box2DDebugRenderer();
    }

    /**
     * Called by WorldController after it draws the world stage.
     */
    public void render(World world, Camera camera) {
        if (active)
            renderer.render(world, camera.combined);
    }
}

package physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Moves its actor by a velocity (units per second) that gravity pulls down. It never finishes by
 * itself; remove it or pause it to stop the motion.
 */
public class PhysicsAction extends Action {
    /** How far inside the stage's side edges the actor turns back when onBounce is set. */
    static final float WALL_MARGIN = 40;

    public final Vector2 velocity = new Vector2();
    /** Downward acceleration in units per second squared. */
    public float gravity = 1000;
    /**
     * When set, the actor bounces off the stage's left and right edges (its x velocity flips) and
     * this runs after each bounce.
     */
    public Runnable onBounce;

    boolean paused = false;
    boolean gravityEnabled = true;
    /** Turns the actor to face its velocity each step. */
    boolean autoRotate = false;
    float maxSpeed = Float.MAX_VALUE;

    private final Vector2 tmp = new Vector2();

    @Override
    public boolean act(float delta) {
        if (paused)
            return false;
        Actor actor = getTarget();
        if (gravityEnabled)
            velocity.y -= gravity * delta;
        velocity.limit(maxSpeed);
        actor.moveBy(velocity.x * delta, velocity.y * delta);
        if (autoRotate && !velocity.isZero())
            actor.setRotation(velocity.angleDeg());
        if (onBounce != null)
            checkWalls(actor);
        return false;
    }

    private void checkWalls(Actor actor) {
        Stage stage = actor.getStage();
        if (stage == null || actor.getParent() == null)
            return;
        float x = actor.getParent().localToStageCoordinates(tmp.set(actor.getX(), actor.getY())).x;
        float wall = stage.getWidth() / 2 - WALL_MARGIN;
        // Only while moving outwards, so a bounce is not undone on the next step.
        if (Math.abs(x) > wall && velocity.x * x > 0) {
            velocity.x = -velocity.x;
            onBounce.run();
        }
    }

    /**
     * Also stops the motion: the velocity goes back to zero.
     */
    @Override
    public void reset() {
        super.reset();
        velocity.setZero();
    }

    public PhysicsAction setVelocity(Vector2 velocity) {
        this.velocity.set(velocity);
        return this;
    }

    /**
     * Adds an instant push to the velocity.
     */
    public PhysicsAction addForce(Vector2 force) {
        velocity.add(force);
        return this;
    }

    public PhysicsAction setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    public PhysicsAction setGravityEnabled(boolean gravityEnabled) {
        this.gravityEnabled = gravityEnabled;
        return this;
    }

    public PhysicsAction setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
        return this;
    }

    public PhysicsAction setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        return this;
    }
}

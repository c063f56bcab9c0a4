package util;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

/**
 * Ready-made actions for moving an actor's centre and for repeating work. Speeds are in units per
 * second, so a move lasts its distance divided by the speed.
 */
public class MoveActionFactory {
    /**
     * Runs the runnable every interval seconds, the first time after one interval, until the
     * action is removed.
     */
    public static Action repeat(float interval, Runnable runnable) {
        return Actions.forever(Actions.delay(interval, Actions.run(runnable)));
    }

    /**
     * Moves the actor's centre in a straight line to pos. The duration is fixed from where the
     * actor is when this is called.
     */
    public static Action moveTo(Actor actor, Vector2 pos, float speed) {
        float distance = pos.dst(actor.getX(Align.center), actor.getY(Align.center));
        return Actions.moveToAligned(pos.x, pos.y, Align.center, distance / speed);
    }

    /**
     * Moves the actor's centre from one point to another in a straight line, starting at from.
     */
    public static Action move(Vector2 from, Vector2 to, float speed) {
        return curve(from.dst(to) / speed, new Bezier<>(new Vector2(from), new Vector2(to)));
    }

    /**
     * Moves the actor's centre along the quadratic curve from start to end, pulled towards control,
     * in duration seconds.
     */
    public static Action curveMove(float duration, Vector2 start, Vector2 control, Vector2 end) {
        return curve(duration, new Bezier<>(new Vector2(start), new Vector2(control), new Vector2(end)));
    }

    private static Action curve(float duration, Bezier<Vector2> path) {
        return new TemporalAction(duration) {
            final Vector2 point = new Vector2();

            @Override
            protected void update(float percent) {
                path.valueAt(point, percent);
                target.setPosition(point.x, point.y, Align.center);
            }
        };
    }
}

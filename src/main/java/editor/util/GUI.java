package editor.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

/**
 * Small scene2d helpers.
 */
public class GUI {
    private static TextureRegion defaultRegion;

    /** The actor's centre in its parent's coordinates. */
    public static Vector2 actorPos(Actor actor) {
        return new Vector2(actor.getX(Align.center), actor.getY(Align.center));
    }

    /** The actor's centre in stage coordinates, with every transform up to the root applied. */
    public static Vector2 actorStagePos(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
    }

    /** Moves the actor into the parent, keeping where it is on the stage (not its rotation or scale). */
    public static void addActorNotChangePosition(Actor actor, Group parent) {
        Vector2 pos = new Vector2(actor.getX(), actor.getY());
        if (actor.getParent() != null) {
            actor.getParent().localToStageCoordinates(pos);
        }
        parent.stageToLocalCoordinates(pos);
        parent.addActor(actor);
        actor.setPosition(pos.x, pos.y);
    }

    /** A plain white 100 by 100 region, for actors that are only a coloured box. */
    public static TextureRegion getDefaultRegion() {
        if (defaultRegion == null) {
            Pixmap pixmap = new Pixmap(100, 100, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            defaultRegion = new TextureRegion(new Texture(pixmap));
            pixmap.dispose();
        }
        return defaultRegion;
    }

    /** A colour from hex "rrggbb" or "rrggbbaa". */
    public static Color newColor(String hex) {
        return Color.valueOf(hex);
    }

    /** Sets the bar's width to the given part (0 to 1) of the full width. */
    public static void setProgress(Actor bar, float percent, float width) {
        bar.setWidth(width * percent);
    }
}

/*
 * Keeps a rolling list of stage-space points fed by addPoint and, on each draw, stretches one
 * shared white pixel into a rotated, tinted quad for each pair of neighbouring points.
 */
package effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * A swipe trail: a line through the last points added (in stage coordinates), thin at the oldest
 * end and thick at the newest, drawn in the actor's color.
 */
public class TrailActor extends Actor {
    /**
     * addPoint drops the oldest point beyond this count, so at most 9 segments are drawn.
     */
    static final int MAX_POINTS = 10;
    static final float WIDTH = 16;
    private static TextureRegion pixel;

    final Array<Vector2> points = new Array<>();
    private final Vector2 a = new Vector2(), b = new Vector2();

    public void addPoint(Vector2 stagePoint) {
        points.add(new Vector2(stagePoint));
        if (points.size > MAX_POINTS)
            points.removeIndex(0);
    }

    /**
     * Removes every point.
     */
    public void reset() {
        points.clear();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // One point makes no segment, and without a parent the stage points cannot be converted.
        if (points.size < 2 || getParent() == null)
            return;
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        for (int i = 1; i < points.size; i++) {
            // The batch draws in the parent's coordinates.
            getParent().stageToLocalCoordinates(a.set(points.get(i - 1)));
            getParent().stageToLocalCoordinates(b.set(points.get(i)));
            float length = a.dst(b);
            // The width grows linearly toward the newest point: with 10 points, segment 1 is 16 *
            // 1 / 9 ≈ 1.8 wide and segment 9 is 16.
            float width = WIDTH * i / (points.size - 1);
            float angle = MathUtils.atan2(b.y - a.y, b.x - a.x) * MathUtils.radDeg;
            // The origin (0, width / 2) is the middle of the quad's left edge, so the rotation
            // pivots on a and the quad's centre line runs from a to b.
            batch.draw(getPixel(), a.x, a.y - width / 2, 0, width / 2, length, width, 1, 1, angle);
        }
        // Restores the batch tint so later draws are not coloured.
        batch.setColor(Color.WHITE);
    }

    private static TextureRegion getPixel() {
        if (pixel == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            pixel = new TextureRegion(new Texture(pixmap));
            pixmap.dispose();
        }
        return pixel;
    }
}

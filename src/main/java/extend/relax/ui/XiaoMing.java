/*
 * Draws a round texture as a triangle fan of 128 rim points plus a centre point, and lets the
 * player stretch it by dragging. While the drag lasts, each move restores the original vertices
 * from cloneVerts, then pulls the rim near the touch angle out toward the finger and pushes the
 * opposite rim out slightly. On release the shape is restored and the actor is flung away from the
 * release point, bouncing inside fixed limits until it returns to initPos. The region's vertex
 * array is edited in place, and center and cloneVerts are filled at the end of showCircle.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;
import com.esotericsoftware.spine.utils.TwoColorPolygonBatch;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;

public class XiaoMing extends LoadableUI {
    /**
     * Draws the polygon region at its own position; a running action on it (the fling or the
     * return move) blocks new drags in touchDown.
     */
    Actor circle;

    /**
     * Flings the circle straight away from target at 5000 units per second and reflects it off the
     * limits x in [-360, 360] and y in [-640, 640].
     */
    private void bounce(Vector2 target) {
        // target is in stage coordinates and center in the circle's, as in touchDragged.
        Vector2 speed = new Vector2(target).sub(circle.getX(), circle.getY()).sub(center).nor().scl(-1).scl(5000);
        // clearAction drops any running action so only this fling moves the circle.
        GActor.get(circle).clearAction().action(new Action() {
            float elapsed = 0;

            @Override
            public boolean act(float delta) {
                elapsed += delta;
                getActor().moveBy(speed.x * delta, speed.y * delta);
                boolean bounce = false;
                // On crossing a limit, that speed component flips sign and the position is clamped
                // back to the edge, so the circle never stays outside the box.
                if (circle.getX() < -360 || circle.getX() + texture.getRegionWidth() > 360) {
                    speed.x = -speed.x;
                    if (circle.getX() < -360) circle.setX(-360);
                    else circle.setX(360 - texture.getRegionWidth());
                    bounce = true;
                }
                if (circle.getY() < -640 || circle.getY() + texture.getRegionHeight() > 640) {
                    speed.y = -speed.y;
                    if (circle.getY() < -640) circle.setY(-640);
                    else circle.setY(640 - texture.getRegionHeight());
                    bounce = true;
                }
                if (bounce) {
                    // The fling only ends on a frame that hits an edge after 1.5 s, so it can run
                    // on past 1.5 s until the next bounce.
                    if (elapsed >= 1.5f) {
                        // Swaps in a 0.2 s move back to the start position; returning true ends
                        // this action.
                        GActor.get(circle).clearAction().action(Actions.moveTo(initPos.x, initPos.y, 0.2f));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    Vector2 center;
    /**
     * Number of rim points; the vertex array holds 2 floats per point, 256 in all, with the centre
     * pair after them at 256 and 257.
     */
    int circlePointCount;
    float radius;
    Array<Vector2> posArray = new Array<>();
    PolygonRegion region;
    /**
     * Untouched copy of the first vertices, used by resetPos to undo each deformation.
     */
    FloatArray cloneVerts;
    TextureRegion texture;
    /**
     * Start position, used as the target of the return move after a fling.
     */
    Vector2 initPos;

    /**
     * Wraps a float index that has run over either end of the 256 rim floats by up to one full
     * length: -2 becomes 254 and 257 becomes 1, so the centre pair is never reached.
     */
    int getId(int id) {
        if (id < 0) {
            return circlePointCount * 2 + id;
        } else {
            if (id >= circlePointCount * 2) {
                return id - circlePointCount * 2;
            }
        }
        return id;
    }

    @Override
    public void loadView() {
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(GActor.get(findActor("icon_setting")).get());
        showCircle();
    }

    /**
     * Deforms the rim toward a drag: id is the x float index of the touched rim point, and length
     * is the drag distance from the centre.
     */
    void move(int id, float length) {
        // Starts from the original shape each time, so repeated drag events do not pile up
        // offsets.
        resetPos();
        length = Math.min(450, length);
        // A touch inside the circle (or a length below the radius) leaves the shape round.
        if (length < radius) return;
        posArray.clear();
        float[] vertices = region.getVertices();
        Vector2 tmp = new Vector2(vertices[getId(id)], vertices[getId(id + 1)]);
        // dir is the outward unit direction of the touched rim point; every offset in the first
        // loop runs along it.
        Vector2 dir = new Vector2(tmp).sub(center).nor();
        // 先处理选中的
        final int half = circlePointCount / 2;
        // i steps by 2 floats, so each pass moves one point on each side, 32 passes in all; the
        // two sides span about 90 degrees each way.
        for (int i = 0; i < half; i += 2) {
            // At i = 0 progress is 1 and the point moves the full length - radius; at i = 62 the
            // input is 2/64 and the offset is close to zero, giving a pointed pull that fades.
            float progress = Interpolation.fastSlow.apply((half - i) * 1f / half);
            float lengthOffset = MathUtils.lerp(radius, length, progress) - radius;
            Vector2 offset = new Vector2(dir);
            offset.scl(lengthOffset);
            int xId = getId(i + id), yId = getId(i + 1 + id);
            Vector2 pos = new Vector2(vertices[xId], vertices[yId]).add(offset);
            vertices[xId] = pos.x;
            vertices[yId] = pos.y;
            // 另一半
            xId = getId(-i - 2 + id);
            yId = getId(-i - 1 + id);
            pos = new Vector2(vertices[xId], vertices[yId]).add(offset);
            vertices[xId] = pos.x;
            vertices[yId] = pos.y;
        }
        // 处理对面
        id = getId(id + half + half);
        tmp.set(vertices[getId(id)], vertices[getId(id + 1)]);
        dir.set(tmp).sub(center).nor();
        float min = 0, max = 20;
        min += radius;
        max += radius;
        // The far bulge grows with the drag, from 0 extra at length 0 to 20 extra at 450; for
        // example a length of 225 gives radius + 10.
        max = MathUtils.lerp(min, max, length / 450);
        for (int i = 0; i < half; i += 2) {
            float progress = Interpolation.fastSlow.apply((half - i) * 1f / half);
            float lengthOffset = MathUtils.lerp(radius, max, progress) - radius;
            Vector2 offset = new Vector2(dir);
            offset.scl(lengthOffset);
            int xId = getId(i + id), yId = getId(i + 1 + id);
            Vector2 pos = new Vector2(vertices[xId], vertices[yId]).add(offset);
            vertices[xId] = pos.x;
            vertices[yId] = pos.y;
            // 另一半
            xId = getId(-i - 2 + id);
            yId = getId(-i - 1 + id);
            pos = new Vector2(vertices[xId], vertices[yId]).add(offset);
            vertices[xId] = pos.x;
            vertices[yId] = pos.y;
        }
    }

    /**
     * Copies cloneVerts back into the region's own vertex array, so the next draw shows the round
     * shape.
     */
    void resetPos() {
        float[] vertices = region.getVertices();
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = cloneVerts.get(i);
        }
    }

    void showCircle() {
        texture = LoaderImp.getTextureRegion("face2");
        final float width = texture.getRegionWidth(), height = texture.getRegionHeight();
        circlePointCount = 128;
        // 360 / 128 = 2.8125 degrees between rim points.
        float deg = 360f / circlePointCount;
        radius = width / 2;
        FloatArray verts = new FloatArray();
        ShortArray triangle = new ShortArray();
        for (int i = 0; i < circlePointCount; i++) {
            Vector2 vec = new Vector2(1, 0).rotateDeg(i * deg).scl(radius);
            vec.add(0, 0);
            // Coordinates are relative to the region's lower left corner, so the rim is centred at
            // (width/2, height/2).
            verts.add(vec.x + width / 2, vec.y + height / 2);
        }
        // The centre vertex takes point index 128, which the fan triangles below use as their
        // shared corner.
        verts.add(radius, radius); //circle center
        // Each triangle joins rim point i, the next rim point and the centre; the last one wraps
        // back to point 0 to close the fan.
        for (int i = 0; i < circlePointCount; i++) {
            triangle.add(i);
            if (i == circlePointCount - 1) {
                triangle.add(0);
            } else {
                triangle.add(i + 1);
            }
            triangle.add(circlePointCount);
        }
        region = new PolygonRegion(new TextureRegion(texture), verts.toArray(), triangle.toArray());
        circle = new Actor() {
            // The cast needs the stage to draw with a TwoColorPolygonBatch; any other batch type
            // throws here.
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                ((TwoColorPolygonBatch) batch).draw(region, getX(), getY());
            }
        };
        // Centres the circle horizontally on x = 0 and puts its middle at y = 200.
        circle.setPosition(-(texture.getRegionWidth() / 2), 200 - texture.getRegionHeight() / 2);
        addActor(circle);
        initPos = new Vector2(circle.getX(), circle.getY());
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Turning down the touch while the fling or return move runs keeps drags from
                // fighting the action.
                if (circle.getActions().size > 0) return false;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                Vector2 loc = new Vector2(event.getStageX(), event.getStageY());
                // Moves the stage point into the circle's local frame by subtracting its position;
                // rotation and scale are not applied.
                loc.add(-circle.getX(), -circle.getY());
                Vector2 centerOffset = new Vector2(loc).sub(center);
                float angle = centerOffset.angleDeg(new Vector2(1, 0));
                // For example an angle of 100 degrees gives 100 / 2.8125 = 35.5, then 35, rounded
                // up to 36 and doubled to float index 72; 358 degrees gives 127, then 128, then
                // 256, which getId wraps to 0.
                int id = (int) (angle / deg);
                if (id % 2 != 0) {
                    id = id + 1; // 只取2的倍数
                }
                id = id * 2; // 每个点 x，y
                float len = centerOffset.len();
                move(id, len);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // The shape is made round again before the fling, so the circle flies undeformed.
                resetPos();
                bounce(new Vector2(event.getStageX(), event.getStageY()));
            }
        });
        // center and cloneVerts are only read from the listener and from bounce, which run after
        // this method ends.
        center = new Vector2(radius, radius);
        cloneVerts = new FloatArray(verts);
    }
}

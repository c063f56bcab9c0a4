/*
 * Builds a zipper screen in which two columns of 50 teeth open as a slider is dragged down. A
 * separate, hidden set of teeth placed along a Bezier curve supplies template offsets and
 * rotations for the open shape. On every drag, updateZipper puts each tooth back at its rest pose
 * stored in mapPos, then lays the teeth above the slider along the template, starting from the
 * first such tooth. Dragging below y = -500 counts as a win and loadLevel resets the slider and
 * picks a random tooth texture.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;

import editor.util.Debug;
import editor.util.GUI;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;

import game.core.init.GStage;

public class Zipper extends LoadableUI {
    Group grZipper;
    TextureRegion textureRegion = LoaderImp.getTextureRegion("keo5_0");
    /**
     * Rest centre and rotation of each visible tooth, keyed by the tooth actor and read on each
     * update.
     */
    ObjectMap<Actor, ToothPos> mapPos;

    private void initZipper() {
        // Teeth are 45 units apart, starting at the bottom edge of the stage (-stageH / 2) and
        // rising with the index.
        float len = 45;
        float startY = -GStage.get().stageH / 2;
        mapPos = new ObjectMap<>();
        // The left group is made first and the right one second; updateZipper pairs these with the
        // template groups by z-index, so both must keep this order.
        Group grLt = GActor.group().parent(grZipper).get(), grRt = GActor.group().parent(grZipper).get();
        float moreOffset = -15;
        for (int i = 0; i < 50; i++) {
            Actor lt = GActor.img(textureRegion).parent(grLt).sclSize(0.7f).origin(Align.center).pos(0, startY + i * len, Align.left).moveX(moreOffset).get();
            // The right tooth mirrors the left tooth's centre across x = 0 and sits 20 units
            // higher, so the two columns interleave.
            Actor rt = GActor.img(textureRegion).parent(grRt).sclSize(0.7f).origin(Align.center).sclX(-1).sclX(-1).pos(-lt.getX(Align.center), startY + i * len, Align.center).moveY(20).get();
            mapPos.put(rt, new ToothPos(rt, i, true));
            mapPos.put(lt, new ToothPos(lt, i, false));
        }
    }

    Group grZipPos;

    private void win() {
        Debug.Log("WIN");
        loadLevel();
    }

    void initZipCalculatePos() {
        // Quadratic curve from (0, 0) through the control point (50, 300) to (500, 600) that gives
        // the shape of the opened teeth.
        Bezier<Vector2> bezier = new Bezier<>(new Vector2(0, 0), new Vector2(50, 300), new Vector2(500, 600));
        grZipPos = GActor.group().get();
        Group grLt = GActor.group().parent(grZipPos).get(), grRt = GActor.group().parent(grZipPos).get();
        Vector2 value = new Vector2();
        // One template tooth per 0.04 step of the curve parameter; it is rotated to the curve's
        // tangent minus 90 degrees.
        for (float f = 0; f < 1; f += 0.04f) {
            bezier.valueAt(value, f);
            Actor tmp = GActor.img(textureRegion).parent(grLt).sclSize(0.5f).pos(value.x, value.y, Align.left).origin(Align.center).rotate(bezier.derivativeAt(new Vector2(), f).angleDeg() - 90).get();
            // The right template copies the left one's size, mirrors its centre across x = 0,
            // flips it horizontally and negates its rotation.
            GActor.img(textureRegion).parent(grRt).size(tmp.getWidth(), tmp.getHeight()).pos(-tmp.getX(Align.center), tmp.getY(Align.center), Align.center)
                    .origin(Align.center).sclX(-1).rotate(-tmp.getRotation()).get();
        }
    }

    /**
     * Puts the slider back at y = 450 and gives every tooth "keo5_0" or "keo5_1" at random, then
     * redraws the closed zipper.
     */
    void loadLevel() {
        drag.setY(450);
        String level = "keo5_" + MathUtils.random(0, 1);
        // Assumes each child of grZipper is a Group of teeth.
        for (Actor ac : grZipper.getChildren()) {
            for (Actor img : ((Group) ac).getChildren()) {
                GActor.get(img).drawable(level);
            }
        }
        updateZipper();
    }

    Actor drag;

    @Override
    public void loadView() {
        addActor(clone.findActor("ui"));
        clone.setVisible(true);
        UIUtils.btMenu(GActor.get(findActor("icon_setting")).get());
        Group grView = findActor("grView");
        drag = GActor.get(grView.findActor("grDrag")).get();
        drag.addListener(new ClickListener() {
            float dragOffset;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Keeps the grab point's distance from the slider centre, so the slider does not
                // jump to the finger.
                dragOffset = event.getStageY() - drag.getY(Align.center);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                drag.setY(event.getStageY() - dragOffset, Align.center);
                // Past -500 the round is won; unfocusAll ends this drag so it stops moving the
                // slider that was just reset.
                if (drag.getY() < -500) {
                    win();
                    getStage().unfocusAll();
                }
                updateZipper();
            }
        });
        grZipper = grView.findActor("grZipper");
        // Order matters: updateZipper, called from loadLevel, needs both mapPos and grZipPos.
        initZipper();
        initZipCalculatePos();
        loadLevel();
    }

    /**
     * Rebuilds every tooth's pose from the slider's current y; nothing from the previous update is
     * kept.
     */
    void updateZipper() {
        float fy = drag.getY();
        for (Actor group : grZipper.getChildren()) {
            // The template group with the same z-index as the column holds its matching left or
            // right curve.
            Group calu = (Group) grZipPos.getChild(group.getZIndex());
            int id = 0;
            boolean startMove = false;
            Actor sy = null;
            for (Actor img : ((Group) group).getChildren()) {
                img.setColor(Color.WHITE);
                ToothPos pos = mapPos.get(img);
                // First restores the rest pose and makes the tooth visible, so teeth below the
                // slider show as closed.
                GActor.get(img).pos(pos.position).rotate(pos.rotation).visible(true);
                if (!startMove) {
                    // The first tooth whose y is above the slider becomes the anchor sy; it and
                    // the ones after it follow the template.
                    if (img.getY() > fy) {
                        startMove = true;
                        sy = img;
                        id = 0;
                    } else continue;
                }
                // Teeth past the end of the template are hidden.
                if (id >= calu.getChildren().size) {
                    img.setVisible(false);
                    continue;
                }
                Actor c1 = calu.getChild(id); // 获取计算好的点位
                id++;
                Actor c2 = calu.getChild(0); // 获取计算好的第一个点位
                Vector2 bp = GUI.actorStagePos(c1).sub(GUI.actorStagePos(c2)); // 相对第一个点位的偏移
                // Places the tooth at the anchor's position plus the template offset and copies
                // the template's rotation.
                GActor.get(img).pos(sy).moveBy(bp.x, bp.y).rotate(c1.getRotation());
            }
        }
    }

    /**
     * Rest pose of one tooth, taken from the actor's centre and rotation when it is created.
     */
    static class ToothPos {
        public Vector2 position;
        public float rotation;
        public int index;
        boolean mirrored;

        public ToothPos(Actor actor, int index, boolean mirrored) {
            position = new Vector2(actor.getX(Align.center), actor.getY(Align.center));
            rotation = actor.getRotation();
            this.index = index;
            this.mirrored = mirrored;
        }
    }
}

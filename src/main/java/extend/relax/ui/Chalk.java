/*
 * Finger painting on a screen-sized RGBA pixmap. Touches on the touch actor are turned from stage
 * coordinates into screen pixels, and drawLine stamps filled circles between the previous and the
 * current point. The whole pixmap is then copied into a texture, which a proxy actor redraws every
 * frame. Tapping a chalk piece or the eraser runs updateView, which raises the chosen piece and
 * sets the brush color; the eraser's color is fully transparent, so painting with it clears
 * pixels. loadView must run before any touch, because it creates the pixmap, the texture and the
 * cursor actors that the listener uses.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.object.ActorUtils;
import editor.util.GUI;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

public class Chalk extends LoadableUI {
    /**
     * Effect id started by playSound; stopSound stops it again when the throttle delay ends.
     */
    String lastSound;
    private Texture texture;
    private Pixmap pixmap;
    Color[] colors;
    Color color;
    int colorId;

    Actor erasor;
    Actor movingChalk;
    Actor movingErasor;
    Group chalk;
    Group grDraw;
    /**
     * Bounds of the touch actor, read once in loadView; drawCircle skips any stamp whose stage
     * position falls outside them.
     */
    Rectangle touchArea;
    Color eraseColor;

    boolean isErasor = false;
    private boolean drawing;
    /**
     * Previous touch point in screen pixels, which is also the pixmap's pixel space; each drag
     * draws from here to the new point.
     */
    private int lastX;
    private int lastY;

    /**
     * False while a drag sound is playing, so playSound starts at most one effect per 0.3 seconds.
     */
    boolean canPlay = true;

    int lineWidth = 15;

    /**
     * Scratch vector reused by drawCircle, so a stamp allocates nothing.
     */
    Vector2 tmp = new Vector2();

    private void drawCircle(int x, int y) {
        getStage().screenToStageCoordinates(tmp.set(x, y));
        // The stamp is given in screen pixels, so it is mapped back to stage coordinates before it
        // is compared with the touch bounds.
        if (!touchArea.contains(tmp)) return;
        // With Blending.None the brush color is written as it is; under SourceOver the eraser's
        // zero alpha would leave pixels unchanged instead of clearing them.
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.setColor(color);

        // the eraser (transparent color) uses a wider brush
        int w = lineWidth / 2;
        // At lineWidth 22 the chalk radius is 11 and the eraser radius is 44.
        if (color.a == 0) w = 4 * w;
        pixmap.fillCircle(x, y, w);
        pixmap.setBlending(Pixmap.Blending.SourceOver);
    }

    // Bresenham line, stamping a circle at every step
    private void drawLine(int x1, int y1, int x2, int y2) {
        // From (0,0) to (3,1), e starts at 2 and the loop stamps (0,0), (1,0), (2,1) and (3,1):
        // one circle per step, max(dx, dy) + 1 in all, with both endpoints stamped.
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        int ix = x1 < x2 ? 1 : -1, iy = y1 < y2 ? 1 : -1;
        int e = dx - dy, e2;

        while (true) {
            drawCircle(x1, y1);
            if (x1 == x2 && y1 == y2) break;

            // Doubling e keeps the math in integers; e2 > -dy steps x and e2 < dx steps y, and
            // both hold on a diagonal step.
            e2 = 2 * e;
            if (e2 > -dy) {
                e -= dy;
                x1 += ix;
            }

            if (e2 < dx) {
                e += dx;
                y1 += iy;
            }
        }
    }

    @Override
    public void loadView() {
        super.loadView();
        trackLevelStart();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        Image canvasImage = new Image();
        GActor.get(canvasImage).stretch().pos(0, 0);
        Group group = findActor("grDraw");
        // canvasImage is never added to the stage; this proxy actor wraps the current texture on
        // each frame and draws the image in its place, so texture must exist by the first render,
        // which loadView sets up below.
        group.addActor(new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                canvasImage.setDrawable(new TextureRegionDrawable(texture));
                canvasImage.draw(batch, parentAlpha);
            }
        });
        grDraw = GActor.group().parent(this).pos(0, 0).get();

        Actor touch = findActor("touch");
        touchArea = new Rectangle(touch.getX(), touch.getY(), touch.getWidth(), touch.getHeight());
        GActor.get(touch).addListener(new ClickListener() {
            void moveChalk(float x, float y) {
                movingChalk.setPosition(x, y + 20, Align.top);
            }

            void moveErasor(float x, float y) {
                movingErasor.setPosition(x, y + 20, Align.top);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (getStage() == null) return false;
                // The touch is turned into screen pixels because the pixmap is screen-sized and
                // shares the screen's top-left origin.
                Vector2 vector = new Vector2(event.getStageX(), event.getStageY());
                getStage().stageToScreenCoordinates(vector);
                lastX = (int) vector.x;
                lastY = (int) vector.y;
                drawing = true;

                GSound.playEffect("chalk_touch");

                if (isErasor) {
                    movingErasor.setVisible(true);
                    moveErasor(event.getStageX(), event.getStageY());
                } else {
                    movingChalk.setVisible(true);
                    moveChalk(event.getStageX(), event.getStageY());
                    GActor.get(movingChalk).drawable(ActorUtils.getTextureName((Image) chalk.getChild(colorId)));
                }

                // ClickListener's touchDown result decides whether this listener gets the later
                // drag and up events for this touch.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (getStage() == null) return;
                super.touchDragged(event, x, y, pointer);
                if (drawing) {
                    if (isErasor) {
                        moveErasor(event.getStageX(), event.getStageY());
                        playSound("chalk_erasor");
                    } else {
                        moveChalk(event.getStageX(), event.getStageY());
                        playSound("chalk_drag");
                    }
                    Vector2 vector = new Vector2(event.getStageX(), event.getStageY());
                    getStage().stageToScreenCoordinates(vector);
                    int screenX = (int) vector.x;
                    int screenY = (int) vector.y;

                    drawLine(lastX, lastY, screenX, screenY);
                    // The whole pixmap is uploaded after every drag segment, not only the area
                    // that changed.
                    texture.draw(pixmap, 0, 0);

                    lastX = screenX;
                    lastY = screenY;
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // With drawing false, touchDragged draws nothing until the next touchDown.
                drawing = false;
                movingErasor.setVisible(false);
                movingChalk.setVisible(false);
            }
        });

        // Sized to the back buffer in pixels, so screen coordinates index it directly.
        pixmap = new Pixmap(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 1f);

        texture = new Texture(pixmap);

        colors = new Color[]{
                GUI.newColor("2cbbf4"),
                GUI.newColor("f72f33"),
                GUI.newColor("ffe02e"),
                GUI.newColor("31f223")
        };
        color = colors[0];

        Group grColors = GActor.group().get();
        for (int i = 0; i < colors.length; i++) {
            Group colorItem = GActor.group().parent(grColors).get();
            GActor.img(GUI.getDefaultRegion()).parent(colorItem).color(colors[i]);
        }

        chalk = findActor("chalk");
        for (int i = 0; i < chalk.getChildren().size; i++) {
            int finalI = i;
            // Chalk child i selects colors[i] in updateView, so there must be no more chalk pieces
            // than the four colors.
            GActor.get(chalk.getChild(i)).addListener(() -> {
                isErasor = false;
                colorId = finalI;
                updateView();
            });
        }

        // Transparent white; only its zero alpha matters, since drawCircle uses it to tell the
        // eraser apart.
        eraseColor = new Color(Color.WHITE);
        eraseColor.a = 0;

        erasor = GActor.get(findActor("eraser")).addListener(() -> {
            isErasor = true;
            updateView();
        }).get();
        movingErasor = ActorParser.cloneActor(erasor);
        addActor(movingErasor);
        movingErasor.setVisible(false);

        // The floating chalk cursor starts as a copy of the first piece; touchDown swaps in the
        // selected piece's texture.
        movingChalk = ActorParser.cloneActor(chalk.getChild(0));
        GActor.get(movingChalk).parent(this).sclSize(0.6f).visible(false).origin(Align.top).rotate(30);

        colorId = 0;
        // Scales the brush from 15 px on a 720-wide screen; a 1080-wide screen gives 1.5 * 15 =
        // 22.
        lineWidth = (int) (Gdx.graphics.getWidth() / 720f * 15);
        updateView();
    }

    /**
     * Leaving the screen takes it out of its parent for good (each visit builds a new one), so the
     * screen-sized pixmap and its texture are released then.
     */
    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent == null) {
            pixmap.dispose();
            texture.dispose();
        }
    }

    /**
     * Each effect plays for at most 0.3 seconds. The delayed action re-enables playing and stops
     * the last effect in the same step, so a continuous drag restarts the sound about three times
     * a second.
     */
    void playSound(String id) {
        if (!canPlay) return;
        canPlay = false;
        GSound.playEffect(id);
        lastSound = id;
        addAction(Actions.delay(0.3f, Actions.run(() -> {
            canPlay = true;
            stopSound();
        })));
    }

    void stopSound() {
        GSound.stopEffect(lastSound);
    }

    void updateView() {
        for (Actor a : chalk.getChildren()) {
            // Every piece goes back to its rest height before the selected one is raised, so only
            // one piece stays lifted.
            a.setY(-447.39f, Align.bottom);
        }
        erasor.setY(-475.07f, Align.bottom);

        if (isErasor) {
            erasor.moveBy(0, 50);
            color = eraseColor;
        } else {
            chalk.getChild(colorId).moveBy(0, 5);
            color = colors[colorId];
        }
    }
}

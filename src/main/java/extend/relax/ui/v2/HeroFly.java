/*
 * A one-screen cannon launch game: the player touches or drags to aim a cannon, releases to fly
 * the hero along a physics path, and scores by landing on the next ground, which then spawns a new
 * ground and scrolls the view. Aiming writes the shared direction vector, turns the cannon head,
 * seats the hero in it and simulates a hidden clone to draw preview dots; shoot reads the same
 * vector and adds a per-frame collision check. The ground order in grGround matters: the last
 * child is the target and the one before it is where the cannon stands. loadView resolves every
 * actor before loadLevel first uses them.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.StickHero.Ground;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import physics.PhysicsAction;

import ads.AdManager;

public class HeroFly extends LoadableUI {
    Group groundPrefab;
    Group groundOddPrefab;
    Actor touch;
    Group grLine;
    Actor canonHeadPoint;
    Actor cannonTailPoint;
    TrajectoryDrawer lineDrawer;
    Group grItem;
    Actor cannonHead;

    Group grGround, grView;
    /**
     * Shared by every flight; setPhysic resets it and sets its velocity before each use.
     */
    PhysicsAction physicAction = new PhysicsAction().setPaused(false);
    int skinCharacter = 0;
    Label lbScore;
    Actor imHighScore;
    int score;
    Actor waterin, waterout;
    Image player;
    /**
     * Draws the one dot sprite at each point, offset by this actor's own position; setPoints swaps
     * the array, so shoot's clear() empties whichever array getPremove last returned.
     */
    class TrajectoryDrawer extends Actor {
        Sprite dot;
        public TrajectoryDrawer() {
            dot = new Sprite(LoaderImp.getTextureRegion("herofly_dot"));
        }

        public Array<Vector2> points = new Array<>();
        public void setPoints(Array<Vector2> points) {
            this.points = points;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            for (Vector2 point : points) {
                dot.setPosition(point.x + getX(), point.y + getY());
                dot.draw(batch);
            }
        }
    }
    /**
     * Hidden clone of the player that gets the same launch velocity, so its simulated path matches
     * the real flight.
     */
    Actor previewActor;
    PhysicsAction previewPhysics = new PhysicsAction();
    /**
     * Steps the clone 0.01 seconds at a time until it has four samples at least 50 units apart.
     * The first sample is the start position, because an empty array always accepts a point. It is
     * then dropped, so three dots are returned.
     */
    Array<Vector2> getPremove() {
        Array<Vector2> points = new Array<>();
        setPhysic(previewPhysics);
        // The player is already centred on the cannon head by setGunRotation(float), so the
        // simulation starts where the real shot will.
        previewActor.setPosition(player.getX(Align.center), player.getY(Align.center), Align.center);
        previewActor.clearActions();
        previewActor.addAction(previewPhysics);

        // simulate the flight on a hidden clone and sample points at least 50 units apart
        int pointCount;
        while ((pointCount = points.size) < 4) {
            previewActor.act(0.01f);
            Vector2 curentPos = new Vector2(previewActor.getX(Align.center), previewActor.getY(Align.center));
            if (points.size == 0 || points.peek().dst(curentPos) > 50) {
                points.add(curentPos);
            }
        }
        if (pointCount > 0) {
            points.removeIndex(0);
        }
        return points;
    }

    /**
     * Keeps the bottom y so a skin of another size still stands on the same line.
     */
    private void setCharacter(int id) {
        skinCharacter = id;
        float y = player.getY(Align.bottom);
        GActor.get(player).drawableResize("skin_" + id).y(y, Align.bottom);
    }
    private void setScore(int score) {
        this.score = score;
        lbScore.setText("" + this.score);
    }
    /**
     * Clears old grounds, builds a two-wide start ground at y -100, puts the cannon on it and the
     * hero in the level head, resets the score, then newGround adds the first target and moves the
     * camera.
     */
    private void loadLevel() {
        trackLevelStart();

        grGround.clearChildren();
        grView.clearActions();

        Actor startGround = new Ground().set(groundPrefab).setWidth(2);
        GActor.get(startGround).parent(grGround).x(startGround.getX(), Align.center).y(-100).get();
        cannon.setPosition(startGround.getX(), startGround.getY());
        setGunRotation(0);
        setScore(0);
        newGround();
    }

    /**
     * Waits one second before the popup. REPLAY rebuilds the level and shows an interstitial.
     * REVIVE passes two callbacks to the rewarded ad: one shows the popup again, the other
     * revives.
     */
    private void lose() {
        EventBus.post(EventType.END_GAME);
        GSound.playEffect("sfx_die");
        delay(1, ()->{
            Popup popup = Popup.showPopupWithSetting().desc("SCORE: " + score);
            popup
                    .bt1("REPLAY", ()-> {
                        loadLevel();
                        AdManager.showInterstitial();
                    }).bt3("REVIVE", ()->{
                AdManager.showRewarded(()->popup.show(), ()-> {
                    revive();
                });
            });
        });
    }

    /**
     * Grounds and score are kept, so the player retries the same gap from the same cannon; the
     * item is shown again even if it was taken.
     */
    private void revive() {
        setGunRotation(0);
        touch.setTouchable(Touchable.enabled);
        grItem.getChildren().first().setVisible(true);
    }

    Group getRandomGround() {
        // random(0, 4) is inclusive, so the odd prefab comes up one time in five.
        if (MathUtils.random(0, 4) == 0) return groundOddPrefab;
        return groundPrefab;
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.rotateGame();
        UIUtils.setBackgroundRotate(findActor("bg"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        Group grSkin = GActor.group().get();
        // Inclusive bound, so SKIN_COUNT + 1 skin items are built, ids 0 through SKIN_COUNT.
        for (int i = 0; i <= StickHero.SKIN_COUNT; i++) {
            Group skinItem = GActor.group().parent(grSkin).get();
            GActor.img("skin_" + i).parent(skinItem).get();
        }
        UIUtils.ScrollControl slider = new UIUtils.ScrollControl();
        slider.setScroll(this, grSkin, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                setCharacter(id);
            }

            @Override
            public void onSetCloneItem(Group group) {

            }
        }, UserData.get().unlockSet.stickHero);
        slider.table.getParent().setY(-360, Align.bottom);
        grView = findActor("grView");
        cannon = grView.findActor("cannon");
        player = grView.findActor("player");
        grGround = grView.findActor("grGround");
        grLine = grView.findActor("grLine");
        cannonHead = cannon.findActor("head");
        canonHeadPoint = cannon.findActor("headPoint");
        cannonTailPoint = cannon.findActor("tailPoint");
        canonHeadPoint.setVisible(false);
        cannonTailPoint.setVisible(false);

        // Cloned after player is found and kept invisible; it exists only for getPremove.
        previewActor = ActorParser.cloneActor(player);
        grView.addActor(previewActor);
        previewActor.setVisible(false);

        groundPrefab = clone.findActor("ground");
        groundOddPrefab = clone.findActor("ground_odd");

        // A 1280 square input catcher inside grView; moveCamera moves it along with the view so it
        // stays over the visible area.
        touch = GActor.get(new Actor()).size(1280, 1280).parent(grView).pos(0, 0)
                .addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        setGunRotation(event.getStageX(), event.getStageY());
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void touchDragged(InputEvent event, float x, float y, int pointer) {
                        setGunRotation(event.getStageX(), event.getStageY());
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        // Every release fires, and shoot then disables this actor until the hero
                        // lands or is revived.
                        super.touchUp(event, x, y, pointer, button);
                        shoot();
                    }
                }).get();
        grLine.addActor(lineDrawer = new TrajectoryDrawer());

        waterin = grView.findActor("water_in");
        waterout = grView.findActor("water_out");
        // Both water strips are stageH wide, centred on x 0 with their bottom at -halfStageW;
        // moveCamera then keeps them centred under the view.
        GActor.get(waterin).size(GStage.get().stageH, waterin.getHeight()).x(0, Align.center).y(-GStage.get().halfStageW, Align.bottom);
        GActor.get(waterout).size(GStage.get().stageH, waterout.getHeight()).x(0, Align.center).y(-GStage.get().halfStageW, Align.bottom);

        lbScore  = findActor("lbScore");
        imHighScore = grView.findActor("imHighScore");
        grItem = grView.findActor("grItem");
        // The strawberry becomes grItem's first child, which shoot, revive and setRandomItem all
        // reach through first().
        GActor.img("item_strawberry").parent(grItem);
        loadLevel();
    }

    /**
     * Holds tail minus touch point in grView space; setGunRotation(float, float) writes it and
     * setPhysic reads it.
     */
    Vector2 direction = new Vector2();
    private void shoot() {
        GSound.playEffect("sfx_hero_fly");
        // Blocks re-aiming in flight, since aiming would clear the player's actions and reposition
        // it.
        touch.setTouchable(Touchable.disabled);

        setPhysic(physicAction);
        player.clearActions();
        player.addAction(physicAction);
        lineDrawer.points.clear();
        // After 0.3 seconds the hero spins three full turns in one second, then eases back
        // upright.
        player.addAction(
                Actions.delay(0.3f,
                    Actions.sequence(
                        Actions.rotateBy(-1080, 1, Interpolation.slowFast),
                        Actions.rotateTo(0, 0.5f)
                    ))

        );

        // The rectangles are taken once at launch: the target is grGround's last child, and the
        // item rectangle uses the item's position at that moment.
        player.addAction(new Action() {
            Rectangle playerRect = new Rectangle(player.getX(), player.getY(), player.getWidth(), player.getHeight());
            Rectangle groundRect = getGroundRectangle((Ground) grGround.getChildren().peek());
            Actor item = grItem.getChildren().first();
            Rectangle groundItem = new Rectangle(item.getX(), item.getY(), item.getWidth(), item.getHeight());
            boolean isGetItem;
            @Override
            public boolean act(float delta) {
                playerRect.setPosition(player.getX(), player.getY());
                // The item can be collected only once per flight, as it is hidden on first
                // overlap.
                if (item.isVisible() && playerRect.overlaps(groundItem)) {
                    item.setVisible(false);
                    isGetItem = true;
                }
                if (playerRect.overlaps(groundRect)) {
                    // A landing counts only when the hero's centre is past the rectangle's left
                    // edge. For example, with the rectangle at x 600, a centre of 590 is a side
                    // hit that knocks the hero back and loses.
                    if (player.getX(Align.center) > groundRect.x) {
                        player.clearActions();
                        RotateToAction rotate = Actions.rotateTo(0, 0.2f);
                        rotate.setUseShortestDirection(true);
                        player.addAction(rotate);
                        player.addAction(Actions.moveToAligned(player.getX(Align.center), groundRect.y + groundRect.height, Align.bottom, 0.1f));
                        // One point for landing, one more for the item and one more near the
                        // marker, so three at most.
                        int addScore = 1;
                        if (isGetItem) addScore++;
                        if (isHighPoint()) addScore++;
                        if (addScore > 0) {
                            setScore(score + addScore);
                            GActor.get(UIUtils.textFly("+" + addScore)).parent(grView).pos(player).get();
                            GSound.playEffect("sfx_point");
                        }
                        newGround();
                    } else {
                        player.clearActions();
                        physicAction.reset();
                        // The hero is knocked back left and down at (-500, -200) while it tips
                        // over to 180 degrees.
                        physicAction.setVelocity(new Vector2(-500, -200));
                        player.addAction(physicAction);
                        RotateToAction r = Actions.rotateTo(180, 0.5f);
                        r.setUseShortestDirection(true);
                        player.addAction(r);
                        lose();

                    }
                    // Returning true ends this action, so the check stops after a landing or a
                    // side hit.
                    return true;
                }
                // Falling below y -360 without touching the target also loses.
                if (player.getY() < -360) {
                    lose();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The hero must land within 20 units horizontally of the marker, which newGround sets at the
     * top centre of the target.
     */
    boolean isHighPoint() {
        return Math.abs(player.getX(Align.center) - imHighScore.getX(Align.center)) < 20;
    }
    /**
     * Launch velocity is twice the vector from the cannon tail to the touch point, turned to the
     * barrel's angle, since direction holds tail minus touch. A touch 100 right of and 200 above
     * the tail gives (200, 400).
     * Dragging farther from the tail makes a stronger shot.
     */
    void setPhysic(PhysicsAction physicAction) {
        physicAction.reset();
        physicAction.setPaused(false);
        // A copy is rotated so direction stays unchanged for both the preview and the real shot.
        Vector2 tmp = new Vector2(direction);
        physicAction.setVelocity(tmp.rotateDeg(180).scl(2));

    }

    Group cannon;
    void setGunRotation(float stageX, float stageY) {
        Vector2 position = new Vector2(stageX, stageY);
        // Touches come in stage space while grView is shifted by the camera, so they are converted
        // first.
        grView.stageToLocalCoordinates(position);

        Vector2 tailPos = cannonTailPoint.localToAscendantCoordinates(grView, new Vector2(cannonTailPoint.getWidth()/2, cannonTailPoint.getHeight()/2));
        direction.set(tailPos).sub(position);

        // The angle is shifted by 180 and clamped. For example, 300 gives direction 210 degrees,
        // and the velocity, turned a further 180, leaves at 30 degrees, up and to the right.
        float degrees = direction.angleDeg(Vector2.Y);
        // The 230 to 340 clamp keeps the barrel inside a fixed arc whatever the touch position;
        // direction turns with it (its length kept), so the shot leaves along the barrel.
        degrees = MathUtils.clamp(degrees + 180, 230, 340);
        direction.setAngleDeg(degrees - 90);
        setGunRotation(degrees);
        // The preview is rebuilt on every aim change, after the hero has been reseated at the
        // head.
        lineDrawer.setPoints(getPremove());
    }

    /**
     * The head rotates first, so the head point's grView position already reflects the new angle.
     * Clearing the player's actions stops any flight or landing motion.
     */
    void setGunRotation(float degrees) {
        cannonHead.setRotation(degrees);
        Vector2 headPos = canonHeadPoint.localToAscendantCoordinates(grView, new Vector2(canonHeadPoint.getWidth()/2, canonHeadPoint.getHeight()/2));
        player.clearActions();
        player.setPosition(headPos.x, headPos.y, Align.center);
        player.setRotation(degrees);
    }

    /**
     * Slides grView for 0.5 seconds so its centre goes to x = -(player centre) - 500. It then
     * trims grGround to at most three grounds, oldest first, keeping the current and target
     * grounds.
     */
    void moveCamera() {
        grView.clearActions();
        Vector2 viewPos = new Vector2(-player.getX(Align.center) - 500, 0);
        grView.addAction(Actions.sequence(
                Actions.moveToAligned(viewPos.x, viewPos.y, Align.center, 0.5f),
                Actions.run(() -> {
                    grView.clearActions();
                    while (grGround.getChildren().size > 3) {
                        grGround.getChildren().get(0).remove();
                    }
                })));
        // This follower never returns true; the clearActions at the end of the slide is what stops
        // it.
        grView.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                waterin.setX(-grView.getX(), Align.center);
                waterout.setX(-grView.getX(), Align.center);
                return false;
            }
        });
        touch.setPosition(-viewPos.x, -viewPos.y, Align.center);

        // The second-to-last ground is the one just landed on, or the start ground after
        // loadLevel.
        Rectangle currentGround = getGroundRectangle((Ground) grGround.getChildren().get(grGround.getChildren().size - 2));
        cannon.setPosition(currentGround.x + currentGround.getWidth()/2, currentGround.y + currentGround.getHeight());

        // The cannon drops 100 and rises back over 0.3 seconds; then the hero glides into the head
        // and turns to match its angle.
        GActor.get(cannon).clearAction().moveBy(0, -100)
                .action(Actions.sequence(
                        Actions.moveBy(0, 100, 0.3f),
                        Actions.run(()->{
                            Vector2 headPos = canonHeadPoint.localToAscendantCoordinates(grView, new Vector2(canonHeadPoint.getWidth()/2, canonHeadPoint.getHeight()/2));
                            player.clearActions();
                            player.addAction(Actions.moveToAligned(headPos.x, headPos.y, Align.center, 0.3f));
                            player.addAction(Actions.rotateTo(cannonHead.getRotation(), 0.3f));
                            GSound.playEffect("sfx_hero_jump");
                        })
                ));

    }

    Rectangle getGroundRectangle(Ground ground) {
        // Tiles are 76 units. The height counts the children of the ground's first child, and the
        // width counts the ground's own children. Two columns of five give a 152 by 380 rectangle,
        // starting 40 left of the ground's x, with its top 30 above the ground's y.
        float h = 76 * ((Group)ground.getChildren().first()).getChildren().size;
        return new Rectangle(ground.getX() - 40,  - h + ground.getY() + 30, 76 * ground.getChildren().size, h);
    }

    void newGround() {
        final Actor last = grGround.getChildren().peek();
        // random(2, 2) always yields 2, so every new ground has the same width.
        Ground ground = new Ground().set(getRandomGround()).setWidth(MathUtils.random(2, 2));
        ground.setHeight(5);
        // Placed 600 to 900 to the right of the previous ground at a random y from -200 to 100.
        GActor.get(ground).parent(grGround).pos(last).moveBy(600 + MathUtils.random(0, 300), 0).y(MathUtils.random(-200, 100)).get();
        Rectangle rectangle = getGroundRectangle(ground);
        imHighScore.setPosition(rectangle.getX() + rectangle.getWidth()/2, rectangle.getY() + rectangle.getHeight(), Align.center);
        setRandomItem();
        moveCamera();
        touch.setTouchable(Touchable.enabled);
    }

    void setRandomItem() {
        // The item is centred midway between the previous ground's right edge and the new ground's
        // left edge, 100 to 250 above the higher of their y values.
        Ground prevGround = (Ground) grGround.getChild(grGround.getChildren().size - 2);
        Ground lastGround = (Ground) grGround.getChild(grGround.getChildren().size - 1);
        float higherY = prevGround.getY() < lastGround.getY() ? lastGround.getY() : prevGround.getY();
        float center = (prevGround.getRightX() + lastGround.getLeftX()) / 2;
        GActor.get(grItem.getChildren().first()).visible(true).pos(center, higherY + MathUtils.random(100, 250), Align.center);
    }
}

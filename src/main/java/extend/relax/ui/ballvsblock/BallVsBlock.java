/*
 * Runs a Box2D ball-breaker game. The player drags on the touch area to aim, and on release every
 * resting ball is fired in turn from the launch point. Bricks count down one per contact, and
 * items add, multiply, bounce or clear lines of bricks. When the last ball reaches the ground,
 * nextRound raises the level, adds a ball, spawns a row above the field and shifts everything
 * down, then checks for a loss. Contact callbacks run inside the physics step, so changes to
 * bodies are posted with Gdx.app.postRunnable. loadView must run first: it resolves the prefabs
 * and the world before loadLevel spawns anything.
 */
package extend.relax.ui.ballvsblock;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import editor.object.ActorParser;
import editor.object.GameObject;
import editor.object.GameObjectUtils;
import editor.object.cb.Run;
import editor.object.component.Component;
import editor.sceneloader.Scene;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;
import extend.world.box2d.BodyComponent;
import extend.world.util.ArrayContactListener;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.CollectionUtil;

import java.util.Iterator;

import com.badlogic.gdx.Gdx;

import events.EventBus;

import ads.AdManager;

public class BallVsBlock extends LoadableUI {
    public static String BALL_VS_BLOCK_PATH = "games/ballvsblock";
    Scene worldScene;
    Group grBall, grBrick, grItem, edge, grView;
    Actor line, touch, ballPrefab;
    Group brickPrefab, itemPrefab;
    /**
     * Row spacing in world units, used both for placing new rows and for the one-row shift in
     * moveUp and getMoveY.
     */
    float blockHeight = 1.375f;
    /**
     * Target height of the top row after a shift; a new row is first placed one blockHeight above
     * this and then moved down.
     */
    float maxY = 5.5f;
    BodyComponent ground;
    /**
     * Set by setEndGame and cleared by startTurn; while true, canShoot refuses every aim.
     */
    boolean end = false;
    /**
     * Actors from the most recent newRow call; revive destroys exactly these.
     */
    Array<Actor> lastLine = new Array<>();
    /**
     * Columns per row; newRow places column i at x = -3.7 + i * 1.5, so the columns run from -3.7
     * to 3.8.
     */
    int col = 6;
    /**
     * Items touched this round; a set, so repeated contacts register an item once, and nextRound
     * destroys whatever is left here.
     */
    ObjectSet<Actor> itemsRemove = new ObjectSet<>();
    TextureRegionDrawable[] squares;
    Actor btDown;
    Label lbScore, lbBallCount, lbBest;
    /**
     * Launch point: y sits 0.3 above the ground body, and x moves to wherever the first ball of a
     * round lands.
     */
    Vector2 ballPos;
    float ballSpeed = 30;
    int level;
    Color[] brickColors;
    /**
     * Balls currently at rest; when it equals the number of children in grBall, every ball has
     * landed and a shot is allowed.
     */
    int ballCount;
    /**
     * lastBallCount and ballShooted are set by shoot and let setBallCount show how many balls are
     * still waiting to fire.
     */
    int lastBallCount;
    int ballShooted;

    private void addPrefab() {
        Group prefab = clone.findActor("prefab");
        ballPrefab = prefab.findActor("ball");
        brickPrefab = prefab.findActor("bricks");
        itemPrefab = prefab.findActor("items");
    }

    /**
     * The angle is measured from straight up, so aims within 88 degrees either side of vertical
     * pass; a level aim at 90 degrees is rejected, as is any aim while balls are still in flight.
     */
    private boolean canShoot(float x, float y) {
        if (end) return false;
        Vector2 dir = new Vector2(x, y).sub(ballPos);
        float angle = dir.angleDeg(Vector2.Y);
        if (angle <= 88 || angle >= 272) {
            if (ballCount == grBall.getChildren().size) return true;
        }
        return false;
    }

    private void itemAdd(BodyComponent curItem, Body item) {
        // Taken off the round's list, so it is destroyed once and gives one ball, however many
        // contacts it had.
        if (!itemsRemove.remove(curItem.actor)) return;
        WorldController.get().destroy(curItem.gameObject, true);
        // The new ball takes the touching ball's speed in a random direction, starting from that
        // ball's position.
        BodyComponent ball = WorldCreator.getBodyComponent(newBall());
        Vector2 dir = item.getLinearVelocity();
        dir.rotateDeg(MathUtils.random(0, 360));
        ball.pos(item.getPosition()).velocity(dir.x, dir.y);
    }

    private void itemBounce(Body item) {
        // item is the ball's body, so the ball that touched the item gains one pending ground
        // bounce.
        WorldCreator.getObj(item).getComponent(BallComponent.class).setGroundBounce();
    }

    private void itemChange(Body item) {
        BodyComponent ball = WorldCreator.getObj(item);
        // Sends the ball upward at ballSpeed, tilted by a random angle between -40 and 40 degrees.
        ball.velocity(new Vector2(0, 1).rotateDeg(MathUtils.random(-40, 40)).scl(ballSpeed));
    }

    private void itemMul(Body item) {
        BallComponent ball = WorldCreator.getObj(item).getComponent(BallComponent.class);
        // A ball multiplies at most once per round, because canMultiply is only restored by
        // BallComponent.reset when the ball lands.
        if (!ball.canMultiply) return;
        ball.canMultiply = false;
        Actor copy = newBall();
        BodyComponent copyBody = WorldCreator.getBodyComponent(copy);
        Vector2 dir = item.getLinearVelocity();
        dir.rotateDeg(MathUtils.random(0, 360));
        copyBody.pos(item.getPosition()).velocity(dir.x, dir.y);
        setBallChange(copy);
        ball = copyBody.getComponent(BallComponent.class);
        // The copy is also blocked, so copies can't chain into further copies in the same round.
        ball.canMultiply = false;
    }

    private void itemRemoveCross(BodyComponent curItem) {
        itemRemoveVer(curItem);
        itemRemoveHor(curItem);
    }

    private void itemRemoveHor(BodyComponent curItem) {
        // Hits every brick whose center lies within 1 unit of the item's height, one decrement
        // each.
        remove((it) -> Math.abs(curItem.body.getPosition().y - it.getY(Align.center)) < 1);
        effectLine(curItem.actor, false);
    }

    private void itemRemoveVer(BodyComponent curItem) {
        // Hits every brick whose center lies within 1 unit of the item's x, one decrement each.
        remove((it) -> Math.abs(curItem.body.getPosition().x - it.getX(Align.center)) < 1);
        effectLine(curItem.actor, true);
    }

    private void moveBallToGround(BodyComponent ball, BallComponent data, boolean instant) {
        // Deactivated so the resting ball ignores physics until shoot reactivates it.
        ball.body.setActive(false);
        ball.velocity(0, 0);
        ballCount++;
        setBallCount();
        data.reset();
        // The first ball to land decides where the next round launches from.
        if (ballCount == 1) ballPos.x = ball.body.getPosition().x;
        // A ball that hit the ground is snapped to the launch height before it slides; with
        // instant, as in quickMoveDown, it keeps its height and glides from mid-air.
        if (!instant) ball.posY(ballPos.y);
        moveAction(ball, ballPos, 0.2f);
        // The last ball to land ends the round.
        if (ballCount == grBall.getChildren().size) {
            nextRound();
        }
    }

    private void nextRound() {
        // The level is raised first so that the bricks spawned by newRow get the new level's
        // value.
        setLevel(level + 1);
        newBallAtGround();
        // Every ball, including the one just added, is now at rest.
        ballCount = grBall.getChildren().size;
        // The row is spawned one row above maxY and then brought into place by moveDown together
        // with the older rows.
        newRow(maxY + blockHeight);
        moveDown();
        for (Actor it : itemsRemove) {
            WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(it), true);
        }
        itemsRemove.clear();
        startTurn();
    }

    /**
     * Ends the round early: every ball still moving is sent to the launch point, and resting balls
     * have zero velocity and are skipped.
     */
    private void quickMoveDown() {
        btDown.setVisible(false);
        Iterator<Actor> iter = grBall.getChildren().iterator();
        while (iter.hasNext()) {
            BodyComponent ball = WorldCreator.getBodyComponent(iter.next());
            if (ball.velocity().len() > 0) {
                moveBallToGround(ball, ball.getComponent(BallComponent.class), true);
            }
        }
    }

    private void revive() {
        // Clears the newest row and lifts the board by one row, giving room after a loss.
        for (Actor it : lastLine) {
            WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(it), true);
        }
        moveUp();
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        lbScore = findActor("lbScore");
        lbBallCount = findActor("lbBallCount");
        lbBest = findActor("lbBest");
        GActor.get(btDown = findActor("btDown")).effBtn().addListener(this::quickMoveDown);
        // Eight square drawables are loaded, named by suffix 0 to 7.
        squares = new TextureRegionDrawable[8];
        for (int i = 0; i < squares.length; i++) {
            squares[i] = new TextureRegionDrawable(LoaderImp.getTextureRegion("ballbreak_square_" + i));
        }
        String[] colorStrings = new String[]{
                "29d2fc", "2982fc", "29fc46", "29fca0", "fc8729", "d229fc", "fc5029"
        };
        brickColors = new Color[colorStrings.length];
        for (int i = 0; i < brickColors.length; i++) {
            brickColors[i] = GUI.newColor(colorStrings[i]);
        }
        // Prefabs must be resolved before loadLevel, since newBall, randomBrick and randomItem
        // clone them.
        addPrefab();
        addWorld();
        loadLevel();
    }

    void addWorld() {
        // Reloading replaces any previous world scene and clears the physics world before
        // rebuilding it.
        if (worldScene != null) worldScene.root.remove();
        overlay.remove();
        WorldController.get().clear();
        WorldController.get().world.setGravity(new Vector2(0, -10));
        worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(clone.findActor("world")));
        grView = worldScene.root.findActor("grView");
        grBall = grView.findActor("grBall");
        grBrick = grView.findActor("grBrick");
        grItem = grView.findActor("grItem");
        line = worldScene.root.findActor("line");
        edge = worldScene.root.findActor("edge");
        touch = worldScene.root.findActor("touch");
        touch.setVisible(true);
        // Pressing and dragging show the aim line; releasing hides it and fires if canShoot
        // accepts the release point.
        touch.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                showLine(event.getStageX(), event.getStageY());
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                showLine(event.getStageX(), event.getStageY());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                line.setVisible(false);
                if (canShoot(event.getStageX(), event.getStageY())) {
                    shoot(event.getStageX(), event.getStageY());
                }
            }
        });
        ground = WorldCreator.getBodyComponent(worldScene.root.findActor("bot"));
        // Only contacts with balls are handled; the work is posted because bodies can't be changed
        // during a Box2D contact callback.
        ground.contactListener = new MyContactListener() {
            @Override
            public void beginContact(Body b, Contact contact) {
                super.beginContact(b, contact);
                BodyComponent curBall = WorldCreator.getObj(b);
                if (isBall(curBall)) {
                    Gdx.app.postRunnable(() -> bounceBall(curBall));
                }
            }

            // A ball with a pending ground bounce bounces once; otherwise it returns to the launch row.
            private void bounceBall(BodyComponent curBall) {
                BallComponent ball = curBall.getComponent(BallComponent.class);
                if (ball.groundBounce) {
                    ball.groundBounce = false;
                    ball.setNormalColor();
                } else {
                    moveBallToGround(curBall, ball, false);
                }
            }
        };
        // The launch point's x starts at 0 and is moved later by moveBallToGround.
        ballPos = new Vector2(0, ground.body.getPosition().y + 0.3f);
    }

    Actor newBall() {
        Actor ball = ActorParser.cloneActor(ballPrefab);
        grBall.addActor(ball);
        WorldController.get().setWorldActors(ball);
        Scene.instantiate(ball);
        BodyComponent body = WorldCreator.getBodyComponent(ball);
        // An ArrayContactListener lets several listeners share the body; it must be assigned
        // before setBodyComponent, which casts the body's listener to this type.
        ArrayContactListener contactListener = new ArrayContactListener();
        body.contactListener = contactListener;
        contactListener.listeners.add(new ArrayContactListener() {
            @Override
            public void beginContact(Body b, Contact contact) {
                super.beginContact(b, contact);
                GSound.playEffect("SFX_ballblock_collide");
            }
        });
        body.addComponent(new BallComponent());
        ChangeVelocity changeVelocity = new ChangeVelocity();
        changeVelocity.setBodyComponent(body);
        body.addComponent(changeVelocity);
        return ball;
    }

    /**
     * Without a y, the row goes one blockHeight above the most recently added brick, or at maxY
     * when there are none.
     */
    void newRow() {
        float startY = maxY;
        if (grBrick.getChildren().size > 0) {
            startY = grBrick.getChildren().peek().getY() + blockHeight;
        }
        newRow(startY);
    }

    private void newRow(float startY) {
        lastLine.clear();
        // One random column holds an item; every other column gets a brick with probability 4 in 5
        // (random 0..4 not 0), else stays empty. For example, rand 2 puts the item at x -0.7.
        int rand = MathUtils.random(0, col - 1);
        for (int i = 0; i < col; i++) {
            Actor it;
            if (rand == i) {
                it = randomItem();
            } else {
                boolean create = MathUtils.random(0, 4) != 0;
                it = create ? randomBrick() : null;
            }
            if (it != null) {
                WorldCreator.getBodyComponent(it).pos(-3.7f + i * 1.5f, startY);
                lastLine.add(it);
            }
        }
    }

    Actor randomItem() {
        Actor item = itemPrefab.findActor("add");
        // On every fifth level the item is always "add"; otherwise the choice is drawn again until
        // it is a visible child other than "add".
        if (!isFifthLevel()) {
            do {
                item = itemPrefab.getChildren().random();
            } while (item == itemPrefab.findActor("add") || !item.isVisible());
        }
        Actor newItem = ActorParser.cloneActor(item);
        grItem.addActor(newItem);
        WorldController.get().setWorldActors(newItem);
        Scene.instantiate(newItem);
        BodyComponent body = WorldCreator.getBodyComponent(newItem);
        body.contactListener = new MyContactListener() {
            @Override
            public void beginContact(Body b, Contact contact) {
                super.beginContact(b, contact);
                // The contact adds the item whatever body b is.
                itemsRemove.add(newItem);
                // The item is queued for removal at the next round and its effect runs after the
                // physics step. Only "add" destroys itself at once, and leaves the queue.
                Gdx.app.postRunnable(() -> collectItem(body, b));
            }

            private void collectItem(BodyComponent curItem, Body item) {
                GSound.playEffect("SFX_ballblock_item");
                switch (curItem.actor.getName()) {
                    // Dispatch is by the cloned actor's name; any other name only plays the sound.
                    case "add":
                        itemAdd(curItem, item);
                        break;
                    case "bounce":
                        itemBounce(item);
                        break;
                    case "hor":
                        itemRemoveHor(curItem);
                        break;
                    case "ver":
                        itemRemoveVer(curItem);
                        break;
                    case "cross":
                        itemRemoveCross(curItem);
                        break;
                    case "mul":
                        itemMul(item);
                        break;
                }
            }
        };
        return newItem;
    }

    Actor randomBrick() {
        Actor actor = ActorParser.cloneActor(brickPrefab.getChildren().random());
        grBrick.addActor(actor);
        WorldController.get().setWorldActors(actor);
        Scene.instantiate(actor);
        BodyComponent body = WorldCreator.getBodyComponent(actor);
        BrickComponent brick = new BrickComponent();
        body.addComponent(brick);
        // Brick value is the level, doubled on fifth levels: level 10 gives 20 hits, level 11
        // gives 11.
        int times = isFifthLevel() ? 2 : 1;
        brick.setValue(level * times);
        body.contactListener = new MyContactListener() {
            @Override
            public void beginContact(Body b, Contact contact) {
                super.beginContact(b, contact);
                // Every contact costs exactly one point of value.
                brick.decrease();
            }
        };
        GActor.get(((Group) actor).getChild(0)).color(getColorByLevel());
        return actor;
    }

    Color getColorByLevel() {
        // The color changes every 5 levels and cycles through the 7 colors: level 37 gives 37 / 5
        // = 7, and 7 % 7 = 0, the first color.
        return brickColors[(level / 5) % brickColors.length];
    }

    boolean isFifthLevel() {
        // True for levels 5, 10, 15 and so on.
        return level % 5 == 0;
    }

    boolean isSquare(Actor it) {
        return it.getName().equals("0");
    }

    /**
     * Visits bricks first, then items, in child order.
     */
    void loopBrickAndItem(Run.ICallback<Actor> callback) {
        for (Actor it : grBrick.getChildren()) {
            callback.run(it);
        }
        for (Actor it : grItem.getChildren()) {
            callback.run(it);
        }
    }

    void moveAction(BodyComponent ball, Vector2 pos, float duration) {
        // The actor is animated by the action, and each update writes the actor's center back to
        // the body so the physics position follows the visual one.
        MoveToAction action = new MoveToAction() {
            @Override
            protected void update(float percent) {
                super.update(percent);
                ball.pos(ball.actor.getX(Align.center), ball.actor.getY(Align.center));
            }
        };
        action.setPosition(pos.x, pos.y);
        action.setDuration(duration);
        action.setAlignment(Align.center);
        ball.actor.addAction(action);
    }

    void moveDown() {
        // A single offset is computed once from the oldest brick, then applied to every brick and
        // item.
        float startY = getMoveY();
        loopBrickAndItem((it) -> {
            BodyComponent body = WorldCreator.getBodyComponent(it);
            moveAction(body, new Vector2(body.body.getPosition()).add(0, startY), 0.2f);
        });
        // The loss check runs as soon as the move actions are started.
        checkLose();
    }

    void checkLose() {
        if (isLose()) {
            setEndGame();
        }
    }

    void moveUp() {
        // Everything moves up by exactly one row; no loss check follows.
        float startY = blockHeight;
        loopBrickAndItem((it) -> {
            BodyComponent body = WorldCreator.getBodyComponent(it);
            moveAction(body, new Vector2(body.body.getPosition()).add(0, startY), 0.2f);
        });
    }

    private void setBallCount() {
        // While a volley is firing, it shows the balls not yet fired: 5 balls with 2 fired shows
        // x3. Once all are fired, it shows the resting count.
        int count = ballShooted < lastBallCount ? lastBallCount - ballShooted : ballCount;
        lbBallCount.setText("x" + count);
    }

    private void setEndGame() {
        EventBus.post(EventType.END_GAME);
        // end blocks further shots until startTurn runs again.
        end = true;
        GSound.playEffect("sfx_die");
        Popup popup = Popup.showPopupWithSetting()
                .title("END")
                .desc("SCORE: " + level);
        popup.bt1("REPLAY", () -> {
                    loadLevel();
                    AdManager.showInterstitial();
                })
                .bt3("REVIVE", () -> {
                    AdManager.showRewarded(() -> popup.show(),
                            this::revive);
                });
    }

    private void showLine(float x, float y) {
        // The line is hidden first so that it stays hidden whenever the aim is invalid.
        line.setVisible(false);
        if (!canShoot(x, y)) return;
        Vector2 dir = new Vector2(x, y).sub(ballPos);
        // The line's bottom sits on the launch point and is rotated by the same angle canShoot
        // tests.
        GActor.get(line)
                .visible(true)
                .pos(ballPos.x, ballPos.y, Align.bottom)
                .rotate(dir.angleDeg(Vector2.Y));
    }

    float getMoveY() {
        if (grBrick.getChildren().size == 0) {
            return maxY;
        }
        // Child 0 is the oldest brick still present, which is also the lowest.
        final float y = grBrick.getChild(0).getY(Align.center);
        float startY = maxY;
        // A brick above maxY (the only row, just spawned) is brought to maxY; otherwise the board
        // drops one row. Example: oldest at 6.875 gives 5.5 - 6.875 = -1.375; oldest at 4.0 gives
        // (4.0 - 1.375) - 4.0 = -1.375.
        if (!(y > startY)) {
            startY = y - blockHeight;
        }
        startY = startY - y;
        return startY;
    }

    boolean isLose() {
        if (grBrick.getChildren().size == 0) return false;
        // The game is lost when the oldest brick's bottom edge comes within 2 units above the
        // launch height.
        return grBrick.getChildren().first().getY() < ballPos.y + 2;
    }

    boolean isBall(BodyComponent body) {
        // A body counts as a ball only while its actor is a direct child of grBall.
        return body.actor.getParent() == grBall;
    }

    static void setBallChange(Actor ball) {
        ball.setColor(Color.GREEN);
    }

    private void loadLevel() {
        trackLevelStart();
        // Every brick, ball and item from the previous game is destroyed, each group walked from
        // the end.
        CollectionUtil.loopReverse(grBrick.getChildren(), (actor) -> WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(actor), true));
        CollectionUtil.loopReverse(grBall.getChildren(), (actor) -> WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(actor), true));
        CollectionUtil.loopReverse(grItem.getChildren(), (actor) -> WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(actor), true));
        itemsRemove.clear();
        line.setVisible(false);
        setLevel(1);
        newRow();
        // After the clear the group is empty, so this adds exactly one ball.
        while (grBall.getChildren().size < 1) {
            newBallAtGround();
        }
        startTurn();
    }

    void setLevel(int level) {
        this.level = level;
        lbScore.setText(level + "");
        // The saved best score is written only when the current level beats it.
        if (UserData.get().highScore.ballVsBlock < this.level) {
            UserData.get().highScore.ballVsBlock = this.level;
            UserData.get().save();
        }
        lbBest.setText("BEST: " + UserData.get().highScore.ballVsBlock);
    }

    void newBallAtGround() {
        BodyComponent ball = WorldCreator.getBodyComponent(newBall());
        ball.pos(ballPos);
        // The ball waits inactive at the launch point until shoot activates it.
        ball.body.setActive(false);
    }

    void shoot(float x, float y) {
        if (grBall.getChildren().size == 0) return;
        ballCount = 0;
        // One direction serves the whole volley, taken from the first ball's position toward the
        // release point and scaled to ballSpeed.
        Vector2 dir = new Vector2(x, y).sub(GUI.actorPos(grBall.getChildren().first())).nor().scl(ballSpeed);
        ballShooted = 0;
        lastBallCount = grBall.getChildren().size;
        int index = 0;
        for (Actor actor : grBall.getChildren()) {
            BodyComponent body = WorldCreator.getBodyComponent(actor);
            // Balls leave 0.05 s apart: with 4 balls the delays are 0, 0.05, 0.1 and 0.15 s.
            float delay = 0.05f * index;
            body.actor.addAction(Actions.delay(delay, Actions.run(() -> {
                body.body.setActive(true);
                body.impulseCenter(dir);
                ballShooted++;
                setBallCount();
            })));
            index++;
        }
        // Once the last ball has fired, the skip button appears if the round is still running,
        // that is, if canShoot now fails for the same aim.
        delay(0.05f * grBall.getChildren().size, () -> {
            if (!end && !canShoot(x, y))
                GActor.get(btDown).visible(true);
        });
    }

    void startTurn() {
        end = false;
        ballCount = grBall.getChildren().size;
        // clearAction also cancels a pending button reveal that shoot queued in the previous
        // round.
        GActor.get(btDown).clearAction().visible(false);
        setBallCount();
    }

    void effectLine(Actor ball, boolean ver) {
        // A green bar is centered on the item and turned 90 degrees for vertical lines; it fades
        // in and out over 0.2 s and then removes itself.
        Actor line = GActor.img("ballbreak_bottom_bar").color(Color.GREEN).parent(worldScene.root).sclSize(0.0125f).origin(Align.center).rotate(ver ? 90 : 0).pos(ball).opacity(0).action(Actions.sequence(Actions.fadeIn(0.1f), Actions.fadeOut(0.1f), Actions.removeActor())).get();
        // The bar is then stretched to five times its length.
        GActor.get(line).sclX(line.getScaleX() * 5);
    }

    void remove(ActorFilter filter) {
        // Each matching brick loses one point; bricks that reach 0 are destroyed later through a
        // posted task.
        CollectionUtil.loopReverse(grBrick.getChildren(), (it) -> {
            if (filter.matches(it)) {
                GameObject go = GameObjectUtils.getGameObjectFromActor(it);
                go.getComponent(BrickComponent.class).decrease();
            }
        });
    }

    // Detects a ball stuck bouncing between the side edges at the same height and turns it.
    public static class ChangeVelocity extends Component {
        public BodyComponent bodyComponent;
        /**
         * lastY and lastX hold the ball's position at its previous contact of any kind.
         */
        float lastY;
        float lastX;
        int countLoop = 0;
        /**
         * Tolerance in world units for "same height" and "mirrored x".
         */
        static float dt = 0.2f;

        public void changeVelocity() {
            Vector2 dir = bodyComponent.body.getLinearVelocity();
            // Turns the current velocity by 30 degrees in a random direction, keeping its speed.
            int angle = 30 * (MathUtils.randomBoolean() ? 1 : -1);
            dir.rotateDeg(angle);
            bodyComponent.velocity(dir.x, dir.y);
        }

        void reset() {
            countLoop = 0;
        }

        public void setBodyComponent(BodyComponent bodyComponent) {
            this.bodyComponent = bodyComponent;
            ((ArrayContactListener) this.bodyComponent.contactListener).listeners.add(new ArrayContactListener() {
                @Override
                public void beginContact(Body b, Contact contact) {
                    super.beginContact(b, contact);
                    Component other = WorldCreator.getObj(b);
                    float curY = bodyComponent.getY();
                    float curX = bodyComponent.getX();
                    if (other.actor.getParent().getName().equals("edge")) {
                        // An edge hit counts as a repeat when the height matches the previous
                        // contact and x is mirrored about 0, as with hits on opposite side edges.
                        // Any other edge hit restarts the count; non-edge contacts leave it alone.
                        if (Math.abs(curY - lastY) < dt && Math.abs(lastX + curX) < dt) {
                            countLoop++;
                        } else {
                            reset();
                        }
                    }
                    lastY = curY;
                    lastX = curX;
                    // Four repeated edge hits in a row trigger the turn, and counting starts over.
                    if (countLoop >= 4) {
                        ChangeVelocity.this.changeVelocity();
                        reset();
                    }
                }
            });
        }
    }

    public static class BallComponent extends Component {
        /**
         * groundBounce marks a pending bounce; groundBounceUsed limits it to one per round;
         * canMultiply limits itemMul.
         */
        boolean groundBounce = false;
        boolean groundBounceUsed = false;
        boolean canMultiply = true;

        void reset() {
            // Called when the ball lands, so every per-round allowance returns for the next
            // volley.
            canMultiply = true;
            groundBounceUsed = false;
            groundBounce = false;
            setNormalColor();
        }

        void setGroundBounce() {
            // A second bounce item in the same round has no effect.
            if (groundBounceUsed) return;
            setBallChange(actor);
            groundBounceUsed = true;
            groundBounce = true;
        }

        public void setNormalColor() {
            actor.setColor(Color.WHITE);
        }
    }

    public static class BrickComponent extends Component {
        Label lbValue;
        public int value;

        private void removeBrick() {
            // Hidden at once, while the destroy is posted so it runs outside the physics step.
            actor.setVisible(false);
            Gdx.app.postRunnable(() -> WorldController.get().destroy(gameObject, true));
        }

        public void decrease() {
            setValue(value - 1);
            if (value == 0) {
                removeBrick();
            }
        }

        @Override
        public void set(GameObject item) {
            super.set(item);
            Group group = (Group) item.actor;
            // lbValue is looked up here, so setValue works only after set has run.
            lbValue = group.findActor("lbValue");
        }

        public void setValue(int value) {
            // The value never goes below 0, so extra hits keep it at 0.
            this.value = Math.max(0, value);
            lbValue.setText(this.value + "");
            lbValue.setPosition(0, 0);
            // The font is halved for values of 100 or more, and nothing in this code sets it back.
            if (value >= 100) {
                lbValue.setFontScale(0.5f);
            }
        }
    }

    /**
     * Predicate used by remove to pick which bricks lose a point.
     */
    interface ActorFilter {
        boolean matches(Actor it);
    }
}

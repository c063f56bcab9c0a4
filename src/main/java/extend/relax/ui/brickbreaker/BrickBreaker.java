/*
 * A Box2D brick-breaker screen built on scene2d. loadView caches prefab actors, builds the physics
 * world from the scene's "world" group, then loadLevel clears balls, items and bricks and rebuilds
 * bricks from the level file. While prepare is true, touches aim and release shoots the first
 * ball; afterwards dragging moves the paddle. Contact listeners on paddle, ground, bricks and
 * balls post their game logic through Gdx.app.postRunnable. Brick hits lower hp, destroyed counts
 * toward target, and the end flag blocks further win or loss handling until startTurn clears it.
 */
package extend.relax.ui.brickbreaker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import editor.object.ActorParser;
import editor.object.ActorUtils;
import editor.object.GameObject;
import editor.object.GameObjectUtils;
import editor.object.cb.Run;
import editor.object.component.Component;
import editor.sceneloader.Scene;
import editor.sceneloader.SceneUtils;
import editor.util.AppType;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.SceneAssetLoader;
import extend.relax.ui.UIUtils;
import extend.relax.ui.ballvsblock.BallVsBlock;
import extend.relax.ui.popup.Popup;
import extend.world.box2d.BodyComponent;
import extend.world.util.ArrayContactListener;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.CollectionUtil;
import game.core.util.JsonUtil;

import unlock.UnlockManager;

import com.badlogic.gdx.Gdx;

import events.EventBus;

import com.badlogic.gdx.files.FileHandle;

import ads.AdManager;

public class BrickBreaker extends LoadableUI {
    Actor ballPrefab;
    Actor brickPrefab;
    Actor itemPrefab;
    Actor touch;
    /**
     * Number of breakable bricks in the current level; walls are not counted.
     */
    int target;
    int destroyed;
    /**
     * Set by win and lose so later contacts cannot produce a second result; startTurn resets it.
     */
    boolean end = false;
    /**
     * 1-based level number, clamped to the levels in the file by loadLevelById.
     */
    int curLevel = 1;
    Scene worldScene;
    Group grBall;
    Group grBrick;
    Group grItemPrefab;
    Group grItem;
    Group grLevelPrefab;
    Label lbBallCount;
    Label lbLevel;
    Label lbTarget;
    BodyComponent ground;
    BodyComponent paddle;
    Actor line;
    Actor paddleDrag;

    /**
     * Ball speed magnitude, used as the shot impulse, the paddle bounce velocity and the base for
     * speed items.
     */
    float speed = 10;
    /**
     * True while the ball waits on the paddle and touches aim; false after the shot, when drags
     * move the paddle.
     */
    boolean prepare = true;

    /**
     * Caches template actors that newBall, randomItem and loadLevelById clone, so it must run
     * before loadLevel.
     */
    private void addPrefab() {
        Group prefab = clone.findActor("prefab");
        itemPrefab = prefab.findActor("item");
        grItemPrefab = prefab.findActor("items");
        ballPrefab = prefab.findActor("ball");
        brickPrefab = clone.findActor("brick");
        grLevelPrefab = clone.findActor("levels");
    }

    /**
     * Called after every brick contact; the end guard keeps a win from firing after a loss or
     * twice.
     */
    private void checkWin() {
        if (end)
            return;
        if (target == destroyed)
            win();
    }

    /**
     * newBall adds to grBall, so the size grows each pass and the loop ends at three balls. With
     * one ball, two are added and each copies the first ball's velocity; with three or more, none
     * are added.
     */
    private void itemTripleBall() {
        while (true) {
            if (grBall.getChildren().size < 3) {
                BodyComponent b = WorldCreator.getBodyComponent(newBall());
                b.velocity(getFirstBall().velocity());
            } else
                break;
        }
    }

    /**
     * Rebuilds the state for curLevel: normal paddle width, all balls, items and bricks destroyed,
     * bricks rebuilt, a fresh ball on the paddle and labels refreshed.
     */
    private void loadLevel() {
        trackLevelStart();
        setPaddleScale(1);
        // Walking in reverse keeps the loop valid as destroyed actors leave the group.
        CollectionUtil.loopReverse(grBall.getChildren(), ac -> {
            GameObject go = GameObjectUtils.getGameObjectFromActor(ac);
            WorldController.get().destroy(go, true);
        });
        CollectionUtil.loopReverse(grItem.getChildren(), ac -> {
            GameObject go = GameObjectUtils.getGameObjectFromActor(ac);
            WorldController.get().destroy(go, true);
        });
        CollectionUtil.loopReverse(grBrick.getChildren(), ac -> {
            GameObject go = GameObjectUtils.getGameObjectFromActor(ac);
            WorldController.get().destroy(go, true);
        });

        // Bricks come first because loadLevelById recounts target, which setTarget then shows as
        // 0/target.
        loadLevelById();
        // Runs after the clearing, so the new ball is the only child and getFirstBall returns it.
        startTurn();
        line.setVisible(false);
        destroyed = 0;
        setLevel();
        setTarget();
    }

    /**
     * Posts END_GAME and freezes play, then after delay(1) shows the popup. REPLAY reloads the
     * same curLevel, and REVIVE goes through a rewarded ad with popup::show and revive as its
     * callbacks.
     */
    private void lose() {
        EventBus.post(EventType.END_GAME);
        end = true;
        delay(1, () -> {
            GSound.playEffect("sfx_die");
            Popup popup = Popup.showPopupWithSetting()
                    .title("GAME OVER").desc("LEVEL " + curLevel);
            popup.bt1("REPLAY", () -> {
                        loadLevel();
                        AdManager.showInterstitial();
                    })
                    .bt3("REVIVE", () -> AdManager.showRewarded(popup::show, this::revive));
        });
    }

    /**
     * Destroys whatever body touched the ground. The loss only comes when grBall is empty, so
     * extra balls from tripleball act as spares.
     */
    private void onBallCollideGround(BodyComponent b) {
        if (end)
            return;

        WorldController.get().destroy(b.gameObject, true);
        if (grBall.getChildren().size == 0) {
            lose();
        }
    }

    /**
     * Dispatches on the name that randomItem copied from a prefab. speedup sets ball speed to 1.5
     * × speed, speeddown back to 1 × speed, and bigball sets scale 1.3. An unknown name does
     * nothing beyond the sound and removal.
     */
    private void onItem(BodyComponent itemB) {
        GSound.playEffect("SFX_ballblock_item");
        WorldController.get().destroy(itemB.gameObject, true);
        switch (itemB.actor.getName()) {
            case "speedup" -> loopBall(b -> setBallSpeed(b, 1.5f));
            case "speeddown" -> loopBall(b -> setBallSpeed(b, 1f));
            case "bigball" -> loopBall(b -> setBallScale(b, 1.3f));
            case "smallpaddle" -> setPaddleScale(1);
            case "tripleball" -> itemTripleBall();
            case "bigpaddle" -> setPaddleScale(2);
        }
    }

    /**
     * Spawns an item at the brick's position, falling at 3 units per second, with its look and
     * name taken from a random prefab.
     */
    private void randomItem(BodyComponent brickB) {
        Actor item = ActorParser.cloneActor(itemPrefab);
        grItem.addActor(item);
        Scene.instantiate(item);
        WorldController.get().setWorldActors(item);

        BodyComponent itemB = WorldCreator.getBodyComponent(item);
        itemB.pos(brickB.getPos());
        itemB.velocity(0, -3);

        item.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (item.getY() < -10)
                    WorldController.get().destroy(itemB.gameObject, true);
                // Returning false keeps the action running every frame until the item is below y
                // -10 and destroyed.
                return false;
            }
        });

        // MathUtils.random(0, 5) is inclusive, so it picks one of the first six children of the
        // items group.
        Actor prefab = grItemPrefab.getChildren().get(MathUtils.random(0, 5));
        GActor.get(item).drawable(ActorUtils.getTextureName((Image) prefab)).name(prefab.getName());
    }

    /**
     * Counts the brick before removing it. random(0, 4) gives five values, so an item drops with a
     * one-in-five chance, and only while fewer than three items are on screen.
     */
    private void removeBrick(BrickComponent b) {
        destroyed++;
        setTarget();
        if (MathUtils.random(0, 4) == 0 && grItem.getChildren().size < 3)
            randomItem(b.brickBody);
        WorldController.get().destroy(b.gameObject, true);
    }

    /**
     * Puts a new ball on the paddle and clears end, keeping the remaining bricks and the destroyed
     * count.
     */
    private void revive() {
        startTurn();
    }

    private void setLevel() {
        lbLevel.setText("Level " + curLevel);
    }

    private void setTarget() {
        lbTarget.setText(destroyed + "/" + target);
    }

    /**
     * Aims from the ball toward the touch point. Example: ball at (0, -5), touch at (3, -1) gives
     * v = (3, 4), normalised to (0.6, 0.8) and scaled to (6, 8) with speed 10. The body is woken
     * first because a resting body can be asleep and ignore the impulse.
     */
    private void shoot(float stageX, float stageY) {
        BodyComponent b = getFirstBall();
        b.body.setAwake(true);
        prepare = false;
        Vector2 v = new Vector2(stageX, stageY).sub(b.getPos());
        v.nor().scl(speed);
        b.impulseCenter(v);
    }

    /**
     * Level editor panel: a text field is created over the "tf" placeholder, and Load parses its
     * text as the level number.
     */
    private void showEditor() {
        Group editor = clone.findActor("editor");
        addActor(editor);
        GActor.get(editor.findActor("btReplay")).effBtn().addListener(() -> {
        });

        Actor tf = editor.findActor("tf");
        TextField field = GActor.textField("NULL", "btn_red", "NULL", "font_white").parent(editor).size(tf.getWidth(), tf.getHeight()).pos(tf).get();
        field.getStyle().fontColor = Color.BLACK;

        GActor.get(editor.findActor("btLoad")).effBtn().addListener(() -> {
            String s = field.getText();
            try {
                // Typing 3 loads the third level. Text that isn't a number throws and is
                // ignored, leaving the current level running.
                curLevel = Integer.parseInt(s);
                loadLevel();
            } catch (Exception ignore) {
            }
        });
    }

    /**
     * Places the aim line's bottom at the ball and rotates it by the angle from the up axis to the
     * touch direction; a touch straight above gives 0 degrees.
     */
    private void showLine(float stageX, float stageY) {
        Vector2 pos = getFirstBall().getPos();
        Vector2 v = new Vector2(stageX, stageY).sub(pos);
        GActor.get(line).visible(true).pos(pos.x, pos.y, Align.bottom)
                .rotate(v.angleDeg(Vector2.Y));
    }

    private void win() {
        end = true;
        delay(1, () -> {
            Popup.showPopupWithSetting()
                    .title("WIN").desc("LEVEL: " + curLevel)
                    .bt1("NEXT", () -> {
                        curLevel += 1;
                        loadLevel();
                        AdManager.showInterstitial();
                    });
        });
    }

    /**
     * Removes any previous world scene, clears the physics world, sets gravity to -10 on y, and
     * rebuilds the world from the "world" group, then looks up groups and bodies by actor name.
     */
    void addWorld() {
        if (worldScene != null)
            worldScene.root.remove();
        overlay.remove();
        WorldController.get().clear();
        WorldController.get().world.setGravity(new Vector2(0, -10));
        Actor gWorld = clone.findActor("world");
        worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(gWorld));
        grBrick = worldScene.root.findActor("grBrick");
        grItem = worldScene.root.findActor("grItem");
        grBall = worldScene.root.findActor("grBall");
        paddle = WorldCreator.getBodyComponent(worldScene.root.findActor("paddle"));
        paddle.contactListener = new MyContactListener() {
            @Override
            public void beginContact(Body other, Contact contact) {
                super.beginContact(other, contact);
                // handled outside the physics step
                Gdx.app.postRunnable(() -> {
                    BodyComponent b = WorldCreator.getObj(other);
                    if (b.actor.getParent() == grItem) {
                        onItem(b);
                    } else if (b.actor.getParent() == grBall) {
                        // bounce angle depends on where the ball hits the paddle
                        float angle = -MathUtils.lerp(-60, 60, (b.getX() - paddle.actor.getX(Align.left)) / paddle.actor.getWidth());
                        Vector2 vel = new Vector2(0, 1).rotateDeg(angle).scl(speed);
                        b.velocity(vel);
                    }
                });
            }
        };

        // Every body touching the bottom is handed to onBallCollideGround after the step.
        ground = WorldCreator.getBodyComponent(worldScene.root.findActor("bot"));
        ground.contactListener = new MyContactListener() {
            @Override
            public void beginContact(Body other, Contact contact) {
                super.beginContact(other, contact);
                Gdx.app.postRunnable(() -> {
                    BodyComponent b = WorldCreator.getObj(other);
                    onBallCollideGround(b);
                });
            }
        };

        touch = worldScene.root.findActor("touch");
        GActor.get(touch).visible(true).addListener(new ClickListener() {
            float paddleOffsetX;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Keeps the finger's offset from the paddle so later drags move the paddle by the
                // same amount instead of snapping it under the finger.
                paddleOffsetX = event.getStageX() - paddle.getX();
                if (prepare)
                    showLine(event.getStageX(), event.getStageY());
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                if (prepare) {
                    showLine(event.getStageX(), event.getStageY());
                } else {
                    setPaddleX(event.getStageX() - paddleOffsetX);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Release always hides the aim line and shoots only while still aiming, so it ends
                // the prepare phase.
                line.setVisible(false);
                if (prepare)
                    shoot(event.getStageX(), event.getStageY());
            }
        });
        line = worldScene.root.findActor("line");
        paddleDrag = worldScene.root.findActor("paddleDrag");
        paddleDrag.remove();
        paddleDrag.addListener(new ClickListener() {
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                setPaddleX(event.getStageX());
                if (prepare)
                    getFirstBall().posX(paddle.getPos().x);
            }
        });
    }

    /**
     * Callers need at least one ball: libGDX Array.first throws on an empty array.
     */
    BodyComponent getFirstBall() {
        return WorldCreator.getBodyComponent(grBall.getChildren().first());
    }

    /**
     * On a desktop jar with the editor unlocked, the level file is read from the internal path of
     * the same name; otherwise it comes from the bundled asset.
     */
    FileHandle getLevelFile() {
        FileHandle f = SceneUtils.getAssetFile("games/brickbreaker/level/" + "BrickBreakerLevel.scene");
        return UnlockManager.get().editorUnlocked && AppType.isDesktop() && AppType.isJar() ?
                Gdx.files.internal("BrickBreakerLevel.scene") : f;
    }

    void loadLevelById() {
        String json = getLevelFile().readString();
        JsonValue root = JsonUtil.jsonReader.parse(json);
        // Descends seven nested second children of the saved scene JSON to reach the list of level
        // groups, so it depends on that saved layout.
        JsonValue gGamesJsons = root.get(1).get(1).get(1).get(1).get(1).get(1).get(1);
        // curLevel is the 1-based level number, kept within the levels in the file
        curLevel = MathUtils.clamp(curLevel, 1, gGamesJsons.size);
        // Worked example with 5 levels: 7 clamps to 5 (index 4), and any value of 0 or below
        // loads level 1 (index 0).
        gGamesJsons = gGamesJsons.get(curLevel - 1);
        // The chosen level is turned back into JSON and parsed as a group whose children only
        // supply positions and BrickData; the playable bricks are clones of brickPrefab.
        String levelJson = gGamesJsons.toJson(JsonWriter.OutputType.json);
        target = 0;
        Group gBricks = (Group) ActorParser.jsonToActor(levelJson);
        for (Actor aBrick : gBricks.getChildren()) {
            Actor brick = ActorParser.cloneActor(brickPrefab);
            grBrick.addActor(brick);
            GActor.get(brick).parent(grBrick).pos(aBrick);
            Scene.instantiate(brick);

            GameObject brickObj = GameObjectUtils.getGameObjectFromActor(brick);
            BodyComponent brickB = brickObj.getComponent(BodyComponent.class);
            // BrickComponent is attached before setHp runs, and it holds the body so removeBrick
            // can place an item at it.
            BrickComponent b = new BrickComponent();
            brickB.addComponent(b);
            b.brickBody = brickB;
            BrickData data = GameObjectUtils.getGameObjectFromActor(aBrick).getComponent(BrickData.class);
            int hp = data.hp;
            // hp 10 marks an unbreakable wall
            boolean isWall = hp == 10;
            if (isWall) {
                GActor.get(brick).drawable("break_brick_4");
                b.isWall = true;
            } else {
                b.setHp(hp);
                target++;
            }
            // Each contact posts one hit followed by a win check, so the count and the check
            // happen after the physics step.
            brickB.contactListener = new MyContactListener() {
                @Override
                public void beginContact(Body other, Contact contact) {
                    super.beginContact(other, contact);
                    Gdx.app.postRunnable(() -> {
                        b.onCollideWithBall();
                        checkWin();
                    });
                }
            };
        }
    }

    /**
     * Order matters: labels and prefabs must exist before addWorld and loadLevel use them, and the
     * editor panel is added only when unlocked.
     */
    @Override
    public void loadView() {
        super.loadView();
        SceneAssetLoader.loadExtendAsset(BallVsBlock.BALL_VS_BLOCK_PATH, this);
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        lbLevel = findActor("lbLevel");
        lbTarget = findActor("lbTarget");
        lbBallCount = findActor("lbBallCount");
        addPrefab();
        addWorld();
        loadLevel();
        if (UnlockManager.get().editorUnlocked)
            showEditor();
    }

    void loopBall(Run.ICallback<BodyComponent> cb) {
        for (Actor ac : grBall.getChildren()) {
            BodyComponent b = WorldCreator.getBodyComponent(ac);
            cb.run(b);
        }
    }

    /**
     * Clones the ball prefab into grBall, registers and instantiates it, and gives it a listener
     * list that plays the collide sound on any contact. It also attaches
     * BallVsBlock.ChangeVelocity to its body.
     */
    Actor newBall() {
        Actor b = ActorParser.cloneActor(ballPrefab);
        grBall.addActor(b);
        WorldController.get().setWorldActors(b);
        Scene.instantiate(b);

        BodyComponent ballB = WorldCreator.getBodyComponent(b);
        ArrayContactListener contactListener = new ArrayContactListener();
        ballB.contactListener = contactListener;
        contactListener.listeners.add(new MyContactListener() {
            @Override
            public void beginContact(Body other, Contact contact) {
                super.beginContact(other, contact);
                Gdx.app.postRunnable(BrickBreaker::playCollideSound);
            }
        });

        BallVsBlock.ChangeVelocity c = new BallVsBlock.ChangeVelocity();
        c.setBodyComponent(ballB);
        ballB.addComponent(c);
        return b;
    }

    private static void playCollideSound() {
        GSound.playEffect("SFX_ballblock_collide");
    }

    /**
     * Sets an absolute scale, so a second bigball does not grow the ball further. The fixture
     * radius is rebuilt to match: a width of 0.4 at scale 1.3 gives radius 0.26.
     */
    void setBallScale(BodyComponent b, float scale) {
        Actor ac = b.actor;
        ac.setScale(scale);
        Fixture fixture = b.body.getFixtureList().get(0);
        CircleShape shape = (CircleShape) fixture.getShape();
        shape.setRadius(ac.getScaleX() * ac.getWidth() / 2);
    }

    /**
     * Keeps the current direction and sets the magnitude to scaleSpeed × speed, for example 1.5 ×
     * 10 = 15. A zero velocity stays zero because libGDX nor leaves a zero vector unchanged.
     */
    void setBallSpeed(BodyComponent b, float scaleSpeed) {
        Vector2 vel = b.body.getLinearVelocity().nor().scl(scaleSpeed * speed);
        b.velocity(vel);
    }

    /**
     * Rebuilds the box fixture with half-extents from the scaled width. Example: width 2 at scale
     * 2 gives half-width 2. The scale is absolute, so repeated bigpaddle items do not stack.
     */
    void setPaddleScale(float scaleX) {
        paddle.actor.setScaleX(scaleX);
        Fixture fixture = paddle.body.getFixtureList().first();
        PolygonShape shape = (PolygonShape) fixture.getShape();
        shape.setAsBox(paddle.actor.getWidth() * scaleX / 2, paddle.actor.getHeight() / 2, new Vector2(), 0);
    }

    /**
     * Clamps the paddle centre to -4..4 world units and moves the body and the drag handle
     * together.
     */
    void setPaddleX(float x) {
        x = MathUtils.clamp(x, -4, 4);
        paddle.posX(x);
        paddleDrag.setX(x, Align.center);
    }

    /**
     * Clears end, adds a ball and centres it 0.5 above the paddle body with zero velocity.
     * setPaddleX(0) then re-syncs the drag handle with the paddle.
     */
    void startTurn() {
        end = false;
        newBall();
        prepare = true;
        paddle.posX(0);
        BodyComponent b = getFirstBall();
        b.pos(0, paddle.body.getPosition().y + 0.5f);
        b.velocity(0, 0);
        setPaddleX(0);
    }

    /**
     * Design-time data read from each brick in the level file; hp 10 marks a wall.
     */
    public static class BrickData extends Component {
        public int hp;
    }

    /**
     * Inner class so setHp can call removeBrick on the enclosing screen.
     */
    public class BrickComponent extends Component {
        boolean isWall;
        BodyComponent brickBody;
        int hp;

        void onCollideWithBall() {
            if (isWall)
                return;
            setHp(hp - 1);
        }

        /**
         * hp is clamped to 0..3, so any stored value above 3 other than the wall value starts at
         * 3. Example: 3 is red, a hit makes 2 (red), then 1 (white), then 0 removes the brick.
         */
        void setHp(int hp) {
            if (isWall)
                return;
            hp = MathUtils.clamp(hp, 0, 3);
            this.hp = hp;
            if (this.hp <= 0)
                removeBrick(this);
            else if (this.hp == 1)
                gameObject.actor.setColor(Color.WHITE);
            else
                gameObject.actor.setColor(Color.RED);
        }
    }
}

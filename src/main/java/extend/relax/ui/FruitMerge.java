/*
 * Runs a fruit-merge drop game on a Box2D world built from a cloned scene. loadView builds the UI
 * and world, and loadLevel clears fruits and spawns a held fruit with its body inactive. Touch
 * drags move that fruit sideways within the bound, and release activates its body so it falls.
 * Each fruit's contact listener calls collect to replace two equal fruits with one of the next id.
 * Its overflow action calls lose when it stays above the top. The fields end, currentFruit,
 * currentDrag and nextId are shared by these callbacks and decide whether touches are accepted.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import game.core.scene2d.GActor;
import editor.object.ActorParser;
import editor.object.GameObject;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;
import extend.world.box2d.BodyComponent;
import extend.world.box2d.CircleCollider2D;
import extend.world.util.WorldController;

import game.core.load.LoaderImp;
import game.core.scene2d.GSound;
import game.core.util.CollectionUtil;

import events.EventBus;

import ads.AdManager;

public class FruitMerge extends LoadableUI {
    boolean end = false;
    /**
     * collect stops merging at this id, so new fruits never go above id 10.
     */
    final int MAX_FRUIT_ID = 10;
    /**
     * These are read from the bound actor before it is removed. drag clamps x to ±maxX, so the
     * area is treated as centred on x 0. Overflow compares fruit centres against maxY.
     */
    float maxX, maxY;

    Actor bound, next_icon;
    Label lbScore;
    int score, nextId;

    Actor touch;
    Group grLine, fruitPrefab;
    /**
     * currentFruit is null once the held fruit is dropped. currentDrag keeps pointing at the last
     * held fruit.
     */
    BodyComponent currentFruit;
    BodyComponent currentDrag;
    Group grFruit;

    Scene worldScene;

    private void addPrefab() {
        fruitPrefab = clone.findActor("prefab");
    }

    private void addWorld() {
        // Removes an earlier world scene and clears the controller, so the world can be rebuilt
        // without leftovers.
        if (worldScene != null) worldScene.root.remove();
        overlay.remove();
        WorldController.get().clear();
        // Scaling (0, -10) by 3 gives a gravity of (0, -30).
        Vector2 g = new Vector2(0, -10).scl(3);
        WorldController.get().world.setGravity(g);
        worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(clone.findActor("world")));
        grFruit = worldScene.root.findActor("grFruit");
        bound = worldScene.root.findActor("bound");
        maxY = bound.getY(Align.top);
        maxX = bound.getX(Align.right);
        bound.remove();

        touch = worldScene.root.findActor("touch");
        touch.setVisible(true);
        touch.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false rejects the touch, so no drag or drop follows after a loss or
                // while no fruit is held.
                if (end || currentFruit == null) return false;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                drag(event.getStageX());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                drop();
            }
        });

        grLine = worldScene.root.findActor("grLine");
        Actor line_prefab = grLine.getChild(0);
        // Clone i is moved down by (i+1)*0.5, so 17 copies reach from 0.5 to 8.5 below the first
        // line.
        for (int i = 0; i < 17; i++) {
            GActor.get(ActorParser.cloneActor(line_prefab)).parent(grLine).moveY(-(i+1) * 0.5f);
        }
    }

    private void loadLevel() {
        trackLevelStart();
        // Iterates from the end, which keeps the pass valid if destroying a fruit removes its
        // actor from grFruit.
        CollectionUtil.loopReverse(grFruit.getChildren(), e -> {
            WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(e), true);
        });
        setScore(0);
        grLine.setVisible(false);
        end = false;
        nextId = 0;
        newDropFruit();
    }

    void collect(BodyComponent current, BodyComponent target) {
        if (current.actor.getStage() == null || target.actor.getStage() == null) return;
        if (!current.body.isActive() || !target.body.isActive()) return;
        // The actor name holds the id that newFruit set.
        int id = Integer.parseInt(current.actor.getName());
        if (id >= MAX_FRUIT_ID) return;
        GSound.playEffect("fruitmerge_collect");
        // The new fruit takes the midpoint. Fruits at (1, 2) and (3, 4) give (2, 3).
        Vector2 pos = new Vector2((current.getPos().x + target.getPos().x) / 2, (current.getPos().y + target.getPos().y) / 2);
        newFruit(id + 1).pos(pos.x, pos.y);
        WorldController.get().destroy(current.gameObject, true);
        WorldController.get().destroy(target.gameObject, true);
        // Score grows by twice the merged id, so merging two id-3 fruits adds 6.
        setScore(score + 2*id);
    }

    void drag(float x) {
        float r = currentDrag.actor.getWidth() / 2;
        grLine.setVisible(true);
        // With maxX 5 and a width of 2, r is 1 and x is clamped to [-4, 4], which keeps the fruit
        // inside the bound.
        x = MathUtils.clamp(x, -maxX + r, maxX - r);
        currentDrag.posX(x);
        grLine.setX(x);
    }

    void drop() {
        grLine.setVisible(false);
        // Clearing listeners and activating the body hands the fruit to physics. The null
        // currentFruit lets its first contact spawn the next held fruit.
        currentDrag.actor.clearListeners();
        currentDrag.body.setActive(true);
        currentFruit = null;
        GSound.playEffect("fruitmerge_drop");
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        lbScore = findActor("lbScore");
        next_icon = findActor("next_icon");
        addPrefab();
        addWorld();
        loadLevel();
    }

    void lose() {
        // end makes repeated calls do nothing, for example when several overflow actions fire.
        if (end) return;
        EventBus.post(EventType.END_GAME);
        end = true;
        GSound.playEffect("sfx_die");
        Popup popup = Popup.showPopupWithSetting().title("END")
            .desc("SCORE: " + score);
        popup.bt1("REPLAY", () -> {
                loadLevel();
                AdManager.showInterstitial();
            }).bt3("REVIVE", () -> {
                AdManager.showRewarded(() -> popup.show(), () -> revive());
            });
    }

    private void revive() {
        end = false;
        // Only fruits whose centre is above maxY - 2 are removed, which clears the top before play
        // resumes.
        CollectionUtil.loopReverse(grFruit.getChildren(), e -> {
            if (e.getY(Align.center) > maxY - 2)
                WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(e), true);
        });
        newDropFruit();
    }

    private void randomNextId() {
        // The random bounds are inclusive, so dropped fruits have ids 0 to 7.
        setNextId( MathUtils.random(0,MAX_FRUIT_ID - 3));
    }

    void setNextId(int id) {
        this.nextId = id;
        GActor.get(next_icon).drawableResize("fruitmerge_icon_" + nextId);
    }

    void newDropFruit() {
        if (currentFruit != null)
            WorldController.get().destroy(currentFruit.gameObject, true);
        BodyComponent fruit = newFruit(nextId);
        currentFruit = fruit;
        // The held fruit stays inactive and does not fall until drop activates it.
        fruit.body.setActive(false);
        CircleCollider2D circle = fruit.getComponent(CircleCollider2D.class);
        // A radius of 40 gives y = 2.5 + 0.5 = 3.0.
        fruit.pos(0, 2.5f + circle.radius * 0.0125f);
        grLine.setPosition(fruit.getX(), fruit.getY());
        currentDrag = fruit;
        randomNextId();
    }

    BodyComponent newFruit(int id) {
        GSound.playEffect("fruitmerge_new");
        Actor actor = ActorParser.cloneActor(fruitPrefab.getChild(id));
        grFruit.addActor(actor);
        GameObject gameObject = GameObjectUtils.getGameObjectFromActor(actor);
        CircleCollider2D circle = gameObject.getComponent(CircleCollider2D.class);
        // The radius is half the texture width, using integer division, so a width of 81 gives 40.
        circle.radius = LoaderImp.getTextureRegion("fruitmerge_" + id).getRegionWidth() / 2;
        WorldController.get().setWorldActors(actor);
        Scene.instantiate(actor);
        // The name must be the id, because collect parses it and the contact listener compares
        // names.
        gameObject.actor.setName("" + id);
        BodyComponent component = gameObject.getComponent(BodyComponent.class);
        // Each fruit gets its own listener, since firstContact is tracked per fruit.
        component.contactListener = new FruitContactListener(this, gameObject, component);
        return component;
    }

    private void setScore(int score) {
        this.score = score;
        lbScore.setText(score+"");
    }
}

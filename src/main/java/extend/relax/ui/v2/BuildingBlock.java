/*
 * Runs a tower-stacking game: a hook carrying a block swings left and right across the world
 * stage, and each touch drops a physics copy of the block from the hook's position. drop arms a
 * miss check and a BlockLandListener; landings on the previous top score and pan the camera up
 * through setCameraPosY, while misses and slips call lose. Each drop raises the hook speed, and
 * the hook gets a new random block when it turns around.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.object.ActorUtils;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.world.WorldConfig;
import extend.world.box2d.BodyComponent;
import extend.world.util.WorldController;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class BuildingBlock extends LoadableUI {
    Scene world;
    String blockData;
    Group grBlocks;
    Group grHook;
    Image imgHook;
    Label lbScore;
    int score;
    float speed;
    Camera camera;
    Actor bg;
    boolean end = false;

    Actor touch;

    private void drop() {
        // The hook is empty between a drop and its next turn, so taps in that time do nothing.
        if (!imgHook.isVisible())
            return;
        speed += 0.5f;

        // Read before cloneBlock, which appends the new block to grBlocks and would make it the
        // peek.
        final Actor topBlock = grBlocks.getChildren().peek();
        final Actor block = cloneBlock();
        GActor.get(block).drawable(ActorUtils.getTextureName(imgHook));
        // The drop point is the centre of the hook image in world stage coordinates, which the
        // body transform uses directly.
        final Vector2 dropPos = imgHook.localToStageCoordinates(new Vector2(imgHook.getWidth() / 2, imgHook.getHeight() / 2));
        imgHook.setVisible(false);
        GSound.playEffect("sfx_building_drop");

        BodyComponent bodyComp = GameObjectUtils.getGameObjectFromActor(block).getComponent(BodyComponent.class);
        bodyComp.body.setTransform(dropPos.x, dropPos.y, 0);

        // After 0.1 s this checks every frame whether the block's bottom has passed below the old
        // top's top, meaning it missed; BlockLandListener clears it on landing.
        block.addAction(Actions.delay(0.1f, new Action() {
            @Override
            public boolean act(float delta) {
                if (block.getY(Align.bottom) < topBlock.getY(Align.top)) {
                    lose();
                    return true;
                }
                return false;
            }
        }));

        bodyComp.contactListener = new BlockLandListener(this, block, bodyComp, topBlock);
    }

    final void effectHighScore() {
        GActor.get(grBlocks.getChildren().peek()).action(sequence(
                color(Color.RED, 0.1f)
                , Actions.delay(0.2f)
                , color(Color.WHITE, 0.1f)
        ));
        GSound.playEffect("sfx_building_match");
    }

    final boolean isHighScore() {
        if (grBlocks.getChildren().size < 2)
            return false;
        Actor top = grBlocks.getChildren().peek();
        Actor prevTop = grBlocks.getChildren().get(grBlocks.getChildren().size - 2);
        // Aligned means the x of the two newest blocks differ by under 0.1, e.g. 3.05 and 3.0.
        return Math.abs(top.getX() - prevTop.getX()) < 0.1f;
    }

    private void loadLevel() {
        trackLevelStart();
        // Speed resets to 5 here and rises by 0.5 per drop.
        speed = 5;
        // destroy the bodies of the previous tower
        for (Actor actor : grBlocks.getChildren()) {
            WorldController.get().world.destroyBody(GameObjectUtils.getGameObjectFromActor(actor).getComponent(BodyComponent.class).body);
        }
        grBlocks.clearChildren();
        setCameraPosY(0);

        Actor block = cloneBlock();
        BodyComponent bodyComp = GameObjectUtils.getGameObjectFromActor(block).getComponent(BodyComponent.class);
        // The base block sits at (0, -5) with the ground texture and becomes the first top for
        // drop.
        bodyComp.body.setTransform(0, -5, 0);
        GActor.get(block).drawable("apartment_ground");

        end = false;
        setScore(0);
    }

    final void lose() {
        if (end) return;
        EventBus.post(EventType.END_GAME);
        end = true;
        Popup popup = Popup.showPopupWithSetting()
                .desc("SCORE: " + score);
        popup.bt1("REPLAY", () -> {
            loadLevel();
            AdManager.showInterstitial();
        });

        GSound.playEffect("sfx_die");
        UIUtils.setPopupGoOut(popup);
    }

    void addWorld() {
        WorldController.get().world.setGravity(new Vector2(0, -10));
        camera = WorldController.get().worldStage.getCamera();

        blockData = ActorParser.actorToJson(clone.findActor("block"));

        overlay.remove();
        String worldData = ActorParser.actorToJson(clone.findActor("world"));
        world = UIUtils.addSceneToWorld(worldData);
        bg = world.root.findActor("bg");
        GActor.get(bg).origin(Align.center).scl(1.4f);

        grBlocks = world.root.findActor("grBlocks");
        grHook = world.root.findActor("hook");
        imgHook = grHook.findActor("block");
        // A one-element array holds the direction so the anonymous action can change it. The hook
        // turns when it passes WIDTH moving right or -WIDTH moving left, and refills only if its
        // block was dropped.
        final int[] d = {1};
        final float limit = WorldConfig.WIDTH;
        grHook.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // At speed 5 and a 0.016 s frame the hook moves 0.08 units.
                grHook.moveBy(delta * speed * d[0], 0);
                if (grHook.getX() * d[0] > limit) {
                    d[0] *= -1;
                    if (!imgHook.isVisible()) {
                        GActor.get(imgHook).visible(true).drawable("apartment_mid" + MathUtils.random(1, 4));
                    }
                }
                return false;
            }
        });
    }

    Actor cloneBlock() {
        // Each block is rebuilt from the JSON saved in addWorld, so addWorld must run first.
        Actor block = ActorParser.jsonToActor(blockData);
        block.setVisible(true);
        UIUtils.addActorToWorld(block);
        Scene.instantiate(block);
        BodyComponent bodyComp = GameObjectUtils.getGameObjectFromActor(block).getComponent(BodyComponent.class);
        bodyComp.body.setGravityScale(2);
        grBlocks.addActor(block);
        return block;
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        lbScore = findActor("lbScore");

        touch = GActor.get(findActor("touch"))
                .visible(true)
                .addListener(this::drop)
                .get();


        // addWorld sets camera, blockData and grBlocks, which loadLevel needs.
        addWorld();
        loadLevel();
    }

    void setCameraPosY(float y) {
        // x is reset to 0 each time; the hook's y stays 5 units above the camera centre and the
        // background stays centred on it.
        camera.position.set(0, y, 0);
        grHook.setY(camera.position.y + 5);
        bg.setY(camera.position.y, Align.center);
    }

    void setScore(int score) {
        this.score = score;
        lbScore.setText("" + this.score);
    }
}

/*
 * A one-tap shoot-up minigame: each tap fires the gun, pushing it opposite its barrel, while the
 * view scrolls to follow it upward. loadView wires the scene actors, the per-frame actions (item
 * spawning, fall-off check, camera follow), the particles and the skin scroller, then calls
 * loadLevel. Items spawn above the gun, are collected by distance and are handled in onItem:
 * arrows push up, stars score and bullets refill the magazine. The shared `end` flag gates touches
 * and lose, and resetGun clears it. The inner Gun group wraps horizontally through its draw
 * override.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GParticle;
import game.core.scene2d.GSound;
import game.core.util.Util;

import com.badlogic.gdx.Gdx;

import events.EventBus;

import anim.FrameAnimAction;

import physics.PhysicsAction;

import ads.AdManager;

public class ShootUp extends LoadableUI {

    /**
     * Full magazine size, restored by resetGun and by bullet pickups.
     */
    final int MAX_BULLET_COUNT = 12;
    Vector2 headPos = new Vector2();
    Group grView;
    Gun gun;
    /**
     * True while no round is running, so touches are ignored; resetGun sets it false and lose sets
     * it back.
     */
    boolean end = true;
    Group grItem, gunPrefab, itemPrefab;
    Group grGuide;

    int bulletCount;
    Group grBullets;
    GParticle parShoot, parArrow, parBulletReload;
    Label lbStar;
    int starCount;


    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        grView = findActor("grView");

        initGuide();

        itemPrefab = clone.findActor("items");
        grItem = findActor("grItem");
        // An Action whose act always returns false never finishes, so these anonymous actions act
        // as per-frame update hooks.
        grItem.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                checkRandomItem();
                return false;
            }
        });


        gunPrefab = clone.findActor("guns");

        gun = GActor.get(new Gun()).parent(grView).get();
        gun.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Dropping below -700 in stage y ends the round; repeated calls are harmless
                // because lose returns early once end is set.
                if (GUI.actorStagePos(gun).y < -700) {
                    lose();
                }
                return false;
            }
        });
        // The first tap of a round hides the guide and unpauses the physics that loadLevel paused,
        // then fires like every other tap.
        GActor.get(findActor("touch")).visible(true).addListener(() -> {
            if (end)
                return;
            if (grGuide.isVisible()) {
                grGuide.setVisible(false);
                gun.fling.setPaused(false);
            }
            shoot();
        });
        grView.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // The view moves opposite the gun's height, easing 10% of the gap per frame; it is
                // only applied when the result is lower, so the view never scrolls back when the
                // gun falls.
                float gunY = -gun.getY(Align.center);

                // camera only follows upwards
                float lerpY = MathUtils.lerp(grView.getY(), gunY, 0.1f);
                if (lerpY < grView.getY()) {
                    grView.setY(lerpY, Align.center);
                }
                return false;
            }
        });

        grBullets = findActor("bullets");
        // Each child of the inner group is one bullet icon, indexed by setBulletCount.
        grBullets = grBullets.findActor("b");
        lbStar = findActor("lbStar");

        // Particles are parked off-screen at x -1000 until an effect repositions them.
        parShoot = GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("gunShoot.p"))))
                .parent(this).x(-1000).scl(2).get();
        parArrow = GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("bulletReload.p"))))
                .parent(this).x(-1000).get();
        parBulletReload = GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("bulletReload2.p"))))
                .parent(this).x(-1000).get();


        // Five gun images fill the skin scroller; choosing one calls setSkin with its id, and the
        // last argument supplies the unlock state.
        Group grScroll = GActor.group().get();
        for (int i = 1; i <= 5; i++) {
            Group grGun = GActor.group().parent(grScroll).get();
            GActor.img("shootup_gun_" + i).parent(grGun).scl(0.6f).get();
        }
        new UIUtils.ScrollControl().setScroll(this, grScroll, new UIUtils.ISetScroll() {
            @Override
            public void onSetCloneItem(Group item) {

            }

            @Override
            public void onSetId(int id) {
                setSkin(id);
            }

        }, UserData.get().unlockSet.shootUp);
        // Applies a skin before loadLevel so the gun has children and a head actor from the start.
        setSkin(0);

        loadLevel();

    }

    private void initGuide() {
        grGuide = findActor("grGuide");
        // The guide ignores touches so taps fall through to the touch actor.
        grGuide.setTouchable(Touchable.disabled);
        GActor.get(grGuide.findActor("shootup_touch"))
                .action(Actions.forever(Actions.sequence(Actions.fadeIn(0.2f), Actions.fadeOut(0.2f))));
        GActor.get(grGuide.findActor("desc"))
                .action(Actions.forever(Actions.sequence(Actions.fadeIn(0.4f), Actions.fadeOut(0.4f))));
        GActor.get(grGuide.findActor("shootup_explosion"))
                .action(Actions.forever(Actions.sequence(Actions.moveBy(0, -100, 1f), Actions.moveBy(0, 100, 1f))));
        GActor.get(grGuide.findActor("shootup_direction"))
                .action(Actions.forever(Actions.sequence(Actions.moveBy(0, -50, 1f), Actions.moveBy(0, 50, 1f))));
    }

    void loadLevel() {
        trackLevelStart();
        resetGun();
        // Physics stays paused until the first tap, so the gun hangs still while the guide shows.
        gun.fling.setPaused(true);
        grGuide.setVisible(true);
        setStar(0);
    }

    void resetGun() {
        grItem.clearChildren();
        end = false;
        gun.setPosition(0, 300, Align.center);
        grView.setY(0);
        gun.setRotation(-90);
        gun.fling.velocity.set(0, 0);
        gun.removeAction(lastRotateAction);
        setBulletCount(MAX_BULLET_COUNT);
    }

    // spawns a new item once the last one has scrolled below the spawn line
    private void checkRandomItem() {
        // peek returns the most recently added item; a new one spawns when there is none or the
        // newest has dropped below 900 in stage y.
        if (grItem.getChildren().size <= 0
                || GUI.actorStagePos(grItem.getChildren().peek()).y < 900) {
            MathUtils.random(0, 3);
            randomItem();
        }
    }

    private void lose() {
        if (end) return;
        EventBus.post(EventType.END_GAME);
        end = true;
        // After half a second a score popup appears; REPLAY restarts through loadLevel, and REVIVE
        // plays a rewarded ad whose first callback reopens the popup and second revives.
        delay(0.5f, () -> {
            Popup popup = Popup.showPopupWithSetting()
                    .desc("SCORE: " + starCount);
            popup.bt1("REPLAY", () -> {
                loadLevel();
                AdManager.showInterstitial();
            }).bt3("REVIVE", () -> AdManager.showRewarded(() -> {
                popup.show();
            }, () -> {
                revive();
            }));

        });

    }

    /**
     * Reviving skips loadLevel, so starCount is kept and physics is not paused again, while items,
     * position and bullets are reset.
     */
    void revive() {
        resetGun();
    }

    void randomItem() {
        // Weighted pick over 0..8: seven values give child 0, 7 gives child 1 and 8 gives child 2,
        // so child 0 comes up 7 times in 9.
        int index = MathUtils.random(0, 8);
        if (index <= 6) index = 0;
        else if (index == 7) index = 1;
        else if (index == 8) index = 2;


        Actor item = ActorParser.cloneActor(itemPrefab.getChild(index));
        grItem.addActor(item);
        // Placed at a random x in [-300, 300] and 1000 units above the gun, inside grItem's
        // coordinates.
        item.setPosition(MathUtils.random(-300, 300), gun.getY() + 1000, Align.center);
        item.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                Vector2 itemPos = GUI.actorStagePos(item);
                if (itemPos.y < -700) {
                    item.remove();
                }
                // Pickup happens within 100 stage units of the gun; items that fell below -700 are
                // simply dropped.
                if (itemPos.dst(GUI.actorStagePos(gun)) < 100) {
                    onItem(item);
                    item.remove();
                }
                return false;
            }
        });
        setItem(item);
    }


    void setItem(Actor item) {
        // Only stars get a looping three-frame animation; other items stay static.
        switch (item.getName()) {
            case "star":
                GActor.get(item).action(new FrameAnimAction()
                        .setFrames("shootup_star_", 1, 3)
                        .setFrameDuration(0.1f)
                        .setPlayMode(Animation.PlayMode.LOOP));
                break;
        }
    }

    void onItem(Actor item) {
        switch (item.getName()) {
            case "arrow":
                GSound.playEffect("sfx_shoot_up");
                parArrow.start();
                GActor.get(parArrow).visible(true)
                        .pos(GUI.actorStagePos(item)).clearAction()
                        .moveY(-100).action(Actions.delay(1f, Actions.visible(false)));
                // An arrow always pushes straight up, whatever way the barrel points.
                addForce(new Vector2(0, 1));
                break;
            case "star":
                GActor.get(getText("+1")).pos(GUI.actorStagePos(item)).color(Color.ORANGE);
                setStar(starCount + 1);
                GSound.playEffect("sfx_shoot_point");
                break;
            case "bullet":
                parBulletReload.start();
                GActor.get(parBulletReload).visible(true)
                        .clearAction()
                        .pos(GUI.actorStagePos(gun)).moveY(-100)
                        .action(Actions.delay(1f, Actions.visible(false)));
                setBulletCount(MAX_BULLET_COUNT);
                GSound.playEffect("su_Gun_Reload");
                GActor.get(getText("RELOAD BULLET")).pos(GUI.actorStagePos(item)).color(Color.PURPLE);
                break;
        }
    }

    void setStar(int count) {
        starCount = count;
        lbStar.setText(count + "");
    }

    /**
     * Icon i shows full when i < count; with count 3 the first three are full and the rest grey.
     */
    void setBulletCount(int count) {
        bulletCount = count;
        for (int i = 0; i < grBullets.getChildren().size; i++) {
            GActor.get(grBullets.getChild(i)).drawable(i < count ? "shootup_bullet_full" : "shootup_bullet_grey");
        }
    }

    void setSkin(int id) {
        gun.setSkin(id);
        // align the guide with the new gun's head once it has been laid out
        Gdx.app.postRunnable(() -> {
            grGuide.setX(GUI.actorStagePos(gun.head).x);
        });
    }

    Action lastRotateAction;

    void addForce(Vector2 force) {
        // The force is scaled to a fixed magnitude of 1000, and the velocity is zeroed first, so
        // each push replaces the current motion instead of adding to it.
        force.nor().scl(1000);
        gun.fling.velocity.set(0, 0);
        gun.fling.addForce(force);

        if (lastRotateAction != null) {
            gun.removeAction(lastRotateAction);
        }
        // The endless spin turns the gun past whole turns, so the rotation is taken within
        // [0, 360); -90, the hanging start, is 270.
        float rotation = (gun.getRotation() % 360 + 360) % 360;
        // Picks the spin sign from the normalized angle; the hanging start gives 270, which falls
        // in the first branch and spins +400.
        boolean clockwise = rotation < 90 || rotation >= 270;
        float spin = clockwise ? 400 : -400;
        float delay = 1.5f;
        // Rotates 400 degrees over 1.5 s with fastSlow easing, then from 1.4 s on keeps turning 1
        // degree per frame in the same direction; the stored action lets the next push or reset
        // cancel it.
        gun.addAction(lastRotateAction =
                Actions.parallel(Actions.rotateBy(spin, delay, Interpolation.fastSlow),
                        Actions.delay(delay - 0.1f, Actions.forever(Actions.rotateBy(spin > 0 ? 1f : -1f)))));
    }

    Label getText(String text) {
        // The floating label rises 150 units over one second and then removes itself.
        return GActor.label(text).parent(this).fontScl(0.6f)
                .action(Actions.sequence(Actions.moveBy(0, 150, 1f), Actions.removeActor())).get();
    }

    void shoot() {
        // With no bullets left a tap only shows a notice and the gun gets no push.
        if (bulletCount <= 0) {
            Util.showNotify("OUT OF BULLET...");
        } else {
            GSound.playEffect("sfx_shoot_up");
            GActor.get(parShoot).pos(GUI.actorStagePos(gun.head));
            parShoot.start();
            setBulletCount(bulletCount - 1);
            // Pushes opposite the barrel: the unit x vector turned by rotation + 180, so a
            // rotation of -90 gives direction 90, straight up.
            addForce(new Vector2(1, 0).rotateDeg(gun.getRotation() + 180));

        }
    }


    class Gun extends Group {
        Actor head;
        /**
         * Gravity is off, so the gun moves only from pushes, capped at speed 5000.
         */
        PhysicsAction fling = new PhysicsAction().setGravityEnabled(false);

        Gun() {
            fling.setMaxSpeed(5000);
            addAction(fling);
        }


        private void shiftX(float x) {
            // Mirrors the center to -x, so the gun re-enters from the other side at the same
            // distance.
            setX(-x, Align.center);
        }

        // draws a wrapped copy on the opposite side; once the gun leaves the stage
        // while moving outwards it is moved over to the other side
        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            float x = getX(Align.center);
            float halfStageW = GStage.get().halfStageW;

            // Draws a second copy one stage width to the other side; with stageW 720 and x 400 the
            // copy is centered at -320.
            setX(GStage.get().stageW * (x < 0 ? 1 : -1) + x, Align.center);
            super.draw(batch, parentAlpha);
            // Restores the real position after drawing the copy.
            setX(x, Align.center);
            // The gun is moved across only when past the half-width and still moving outwards
            // (velocity.x and x share a sign); postRunnable keeps the move out of the draw pass.
            if (Math.abs(x) > halfStageW && (fling.velocity.x * x) > 0)
                Gdx.app.postRunnable(() -> {
                    shiftX(x);
                });
        }

        void setSkin(int id) {
            // Removes the previous skin before cloning the prefab child at that id.
            clearChildren();
            Actor gunSkin = ActorParser.cloneActor(gunPrefab.getChild(id));
            addActor(gunSkin);
            gunSkin.setPosition(0, 0, Align.center);
            head = findActor("head");

            // The head is hidden and serves only as a position marker for the shot particles and
            // the guide.
            head.setVisible(false);
            gunSkin.setVisible(true);
        }


    }

}

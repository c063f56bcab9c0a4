/*
 * Runs a catching game in which items fall from above at random and the player drags the catcher
 * sideways to catch them while avoiding bombs. spawn reschedules itself on grView every one to
 * three seconds, and each falling item moves itself with its own action. An action on grItems that
 * never finishes tests every item against a catch band near the catcher each frame. A caught item
 * adds a point, but a caught bomb, or a normal item falling below loseY, calls lose. loadLevel
 * resets score, items and the spawn chain for each round.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import editor.actor.GSpine;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GParticle;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;

public class Catch extends LoadableUI {

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        grView = findActor("grView");
        lbScore = findActor("lbScore");
        Group skinList = GActor.group().get();
        // Five skin thumbnails, catch_skin_1 to catch_skin_5, feed the scroller, whose zero-based
        // id is shifted by one for setSkin.
        for (int i = 1; i <= 5; i++) {
            Group grSkinItem = GActor.group().parent(skinList).get();
            GActor.img("catch_skin_" + i).parent(grSkinItem).scl(0.5f).get();
        }
        UIUtils.ScrollControl scrollControl = new UIUtils.ScrollControl();
        scrollControl.setScroll(this, skinList, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                setSkin(id + 1);
            }

            @Override
            public void onSetCloneItem(Group group) {
            }
        }, UserData.get().unlockSet.catchGame);
        grView = findActor("grView");
        grItems = grView.findActor("items");
        grItems.addAction(new Action() {
            Rectangle catchArea = new Rectangle();
            // range
            float catchHeight = 80;
            // item size
            Rectangle itemBounds = new Rectangle(0, 0, 10, 10);

            @Override
            public boolean act(float delta) {
                // The band starts at the catcher's left edge, covers 80% of its width and spans
                // from 160 to 80 units below its top; e.g. a top at 300 catches items whose 10 by
                // 10 box reaches into y 140..220.
                catchArea.set(catcher.getX(), catcher.getY(Align.top) - catchHeight - 80, catcher.getWidth() * 0.8f, catchHeight);
                for (Actor item : grItems.getChildren()) {
                    // Items are named by their spawn id, so the name tells a bomb from a normal
                    // item.
                    boolean boom = item.getName().equals("" + BOOM_ID);
                    itemBounds.setCenter(item.getX(Align.center), item.getY(Align.center));
                    if (catchArea.overlaps(itemBounds)) {
                        if (boom) {
                            ParticleEffect particleEffect = new ParticleEffect(LoaderImp.getParticle("boom.p"));
                            GActor.get(new GParticle(particleEffect)).parent(grView).pos(item).scl(3).get();
                            lose(true);
                        } else {
                            setScore(score + 1);
                            GSound.playEffect("catch_point");
                            GActor.label("+1").parent(grView).touchable(false).pos(item).action(Actions.sequence(
                                    Actions.moveBy(0, 50, 0.5f), Actions.fadeOut(0.2f), Actions.removeActor()));
                        }
                        item.remove();
                    }
                }
                // Returning false keeps the check running every frame for as long as grItems has
                // the action.
                return false;
            }
        });
        catcher = GActor.get(grView.findActor("catcher"))
                .addListener(new ClickListener() {
                    float grabOffset;

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // The offset keeps the catcher's center at the same distance from the
                        // finger as when it was grabbed.
                        grabOffset = catcher.getX(Align.center) - event.getStageX();
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void touchDragged(InputEvent event, float x, float y, int pointer) {
                        super.touchDragged(event, x, y, pointer);
                        // The center is clamped to plus or minus 360 less a quarter of the
                        // catcher's width, e.g. width 200 allows -310 to 310.
                        float padding = catcher.getWidth() / 4;
                        float newX = event.getStageX() + grabOffset;
                        float min = -360f + padding;
                        float max = 360f - padding;
                        newX = MathUtils.clamp(newX, min, max);
                        catcher.setX(newX, Align.center);
                    }
                }).get();
        // Items whose bottom drops below the catcher's bottom, as measured here at load, count as
        // missed.
        loseY = catcher.getY(Align.bottom);

        loadLevel();
    }

    private void loadLevel() {
        trackLevelStart();
        end = false;
        setTouchable(Touchable.enabled);
        setScore(0);
        // Clearing grView's actions stops the previous spawn chain before spawn starts a new one.
        grView.clearActions();
        grItems.clearChildren();
        catcher.setX(1);
        spawn();
    }

    private void lose(boolean boom) {
        // The end flag lets lose run once per round, even when several items trigger it.
        if (end) return;
        grItems.clearChildren();
        end = true;
        GSound.playEffect("catch_dead");
        if (boom) GSound.playEffect("sfx_bomb_break");
        setTouchable(Touchable.disabled);
        // Dropping focus stops a drag in progress before the popup shows.
        getStage().unfocusAll();
        Popup popupWithSetting = Popup.showPopupWithSetting();
        popupWithSetting.desc("SCORE: " + score)
                .bt1("REPLAY", () -> {
                    loadLevel();
                    AdManager.showInterstitial();
                });
        UIUtils.setPopupGoOut(popupWithSetting);
        EventBus.post(EventType.END_GAME);
    }

    void setSkin(int skin) {
        GActor.get(catcher).drawableResize("catch_skin_" + skin);
    }

    Image catcher;
    int score;
    Label lbScore;
    Group grItems;
    Group grView;
    float loseY;
    boolean end = true;
    int BOOM_ID = 5;

    void setScore(int score) {
        this.score = score;
        lbScore.setText("" + score);
    }

    void spawn() {
        // Each wave spawns score/10 + 1 items plus one more, e.g. score 25 gives 4; the next wave
        // follows after 1, 2 or 3 seconds, since MathUtils.random(int, int) returns a whole
        // number. After lose, the chain keeps running, but spawnRandom adds nothing while end is
        // set.
        int maxitem = score / 10 + 1;
        for (int i = 0; i < maxitem; i++)
            spawnRandom();
        spawnRandom();
        float delay = MathUtils.random(1, 3);
        grView.addAction(Actions.delay(delay, Actions.run(this::spawn)));
    }

    void spawnRandom() {
        if (end) return;
        float scaleDif = score;
        // Ids run from 0 to 5 inclusive, so one item in six is a bomb; fall speed is 100 to 300
        // units per second plus one per point scored.
        int id = MathUtils.random(0, 5);
        float speed = MathUtils.random(100, 300) + scaleDif;
        boolean boom = id == BOOM_ID;
        Actor item = boom ? new GSpine("BOOM.skel").defAnim().getSkelActor() : GActor.img("catch_item_" + id).get();
        GActor.get(item).parent(grItems).name("" + id).pos(MathUtils.random(-300, 300),
                MathUtils.random(0, 100) + 700).action(new Action() {
            @Override
            public boolean act(float delta) {
                getActor().moveBy(0, -speed * delta);
                // Returning true removes this movement action; the item then fades and is removed,
                // and only a missed normal item loses the round.
                if (getActor().getY(Align.bottom) < loseY) {
                    getActor().addAction(Actions.sequence(Actions.delay(1), Actions.fadeOut(0.3f), Actions.removeActor()));
                    if (!boom) lose(false);
                    return true;
                }
                return false;
            }
        }).get();
    }
}

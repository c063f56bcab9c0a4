/*
 * A slicing game. Each level is a group of stacked pieces cloned from a template, and every tap on
 * the touch area makes the knife cut away the topmost remaining piece. The knife sits at the top
 * edge of the piece at cutId, which counts down from the last child; when it reaches 0 the level
 * is won, and child 0 is never cut. Two scroll lists let the player pick a knife skin and jump to
 * any level.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;

public class Cut extends LoadableUI {
    Actor knife;
    /**
     * Level templates; loadLevel clones one of them into grLevel.
     */
    Group levelData;
    Group grLevel;

    Group level;
    int levelId;
    /**
     * Index of the next piece to cut in level; 0 means nothing is left.
     */
    int cutId;

    private void loadLevel() {
        trackLevelStart();
        // An index past the last template wraps to the first, so CONTINUE after the final level
        // restarts at level 0.
        if (levelId >= levelData.getChildren().size) levelId = 0;
        grLevel.clearChildren();
        level = (Group) ActorParser.cloneActor(levelData.getChild(levelId));
        level.setVisible(true);
        grLevel.addActor(level);
        // A level with n pieces allows n - 1 cuts.
        cutId = level.getChildren().size - 1;
        setKnifePos();
    }

    private void win() {
        // Touch stays blocked during the popup delay, so no taps reach the finished level.
        setTouchable(Touchable.disabled);
        delay(GameConfig.DELAY_POPUP, () -> {
            setTouchable(Touchable.enabled);
            Popup.showPopupWithSetting().desc("COMPLETED").bt1("CONTINUE", () -> {
                levelId++;
                loadLevel();
                AdManager.showInterstitial();
            }).bt2("REPLAY", () -> {
                loadLevel();
                AdManager.showInterstitial();
            });
            EventBus.post(EventType.END_GAME);
        });
    }

    void cut() {
        if (cutId == 0) return;

        Actor cutActor = level.getChild(cutId);
        // The knife position is read before cutId is decremented, so the knife starts at the piece
        // being cut and ends at the next one.
        Vector2 pos = getKnifePos();

        cutId--;
        if (cutId <= 0) win();

        GSound.playEffect("cut_knife_cut");
        Vector2 posDes = getKnifePos();
        GActor.get(knife).clearAction().pos(pos.x, pos.y, Align.bottom).action(Actions.sequence(
                Actions.moveBy(0, -50, .1f),
                Actions.run(() -> {
                    // The piece drifts up to 20 px to either side and drops by its z index over
                    // the child count, times 50. With five pieces, the top one has index 4 and
                    // falls 4/5 of 50, which is 40 px.
                    cutActor.addAction(Actions.moveBy((MathUtils.randomBoolean() ? 1 : -1) * MathUtils.random(0, 20),
                            -(MathUtils.lerp(0, 1, (float) cutActor.getZIndex() / cutActor.getParent().getChildren().size) * 50),
                            .1f));
                }),
                Actions.moveToAligned(posDes.x, posDes.y, Align.bottom, 0.1f)
        ));
    }

    Vector2 getKnifePos() {
        // Clamping keeps the index valid when cutId is 0 or the level has a single child.
        Actor n = level.getChild(MathUtils.clamp(cutId, 0, level.getChildren().size - 1));
        return new Vector2(knife.getX(Align.center), n.getY(Align.top));
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        Actor touch = findActor("touch");
        addActor(touch);
        touch.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                cut();
            }
        });
        knife = clone.findActor("knife");

        levelData = clone.findActor("levels");
        // Pieces ignore touch, so taps reach the touch actor.
        grLevel = GActor.group().parent(this).touchable(Touchable.disabled).get();

        Group knifesData = GActor.get(findActor("knifes")).parent(this).get();
        Group knifes = GActor.group().get();
        // Knives are wrapped in reverse child order, so scroll id 0 maps to the last knife
        // template.
        for (int i = knifesData.getChildren().size - 1; i >= 0; i--) {
            Actor k = knifesData.getChild(i);
            Group item = GActor.group().parent(knifes).get();
            GActor.get(k).parent(item).scl(0.1f).pos(0, 0);
        }
        Group knifeScroll = clone.findActor("knifeScroll");
        addActor(knifeScroll);
        UIUtils.ScrollControl scrollControl = new UIUtils.ScrollControl();
        scrollControl.setScroll(knifeScroll, knifes, new UIUtils.ISetScroll() {
            @Override
            public void onSetCloneItem(Group item) {
                // Starting a new table row for each item stacks the knives vertically, which
                // matches horizontal scrolling being turned off below.
                scrollControl.table.row();
            }

            @Override
            public void onSetId(int id) {
                // The knife takes the image named by the chosen item's first child, which is the
                // scaled template.
                GActor.get(knife).drawableResize(((Group) knifes.getChild(id)).getChild(0).getName());
            }
        }, UserData.get().unlockSet.cut);
        ((ScrollPane) scrollControl.table.getParent()).setScrollingDisabled(true, false);

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        UIUtils.setScroll(this, levelData, new UIUtils.ISetScroll() {
            @Override
            public void onSetCloneItem(Group item) {
                item.setScale(0.08f);
            }

            @Override
            public void onSetId(int id) {
                levelId = id;
                loadLevel();
            }
        }, -25);

        levelId = 0;
        loadLevel();
    }

    void setKnifePos() {
        Vector2 pos = getKnifePos();
        // The knife is moved into grLevel and only its y is set, to the top of the current piece;
        // x stays where it was.
        GActor.get(knife).parent(grLevel).y(pos.y, Align.bottom);
    }
}

/*
 * A bubble-wrap screen. loadLevel fills grView with 10 staggered rows of bubbles, each of which
 * pops as soon as a pointer enters it, so dragging across the sheet pops a whole line. Every pop
 * disables that bubble, swaps its image, spawns a particle and raises count. When count reaches
 * boardSize, a completion popup offers a replay that rebuilds the sheet.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;

public class MakeBubble extends LoadableUI {

    Group grView;
    Label lbCount;
    int count, boardSize;

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone);
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        grView = findActor("grView");
        lbCount = findActor("lbCount");
        loadLevel();
    }

    private void setCount(int c) {
        count = c;
        lbCount.setText("" + count);
    }

    void loadLevel() {
        trackLevelStart();
        // Clearing removes the previous bubbles with their listeners, plus any particles left from
        // the last round.
        grView.clear();
        setCount(0);

        int row = 10;
        boolean even;
        int bubbleW = 89, bubbleH = 85;
        // boardSize is counted while building: even rows hold 8 bubbles and odd rows 7, giving 5 ×
        // 8 + 5 × 7 = 75.
        boardSize = 0;
        for (int i = 0; i < row; i++) {
            even = i % 2 == 0;
            int col = even ? 8 : 7;
            for (int j = 0; j < col; j++) {
                boardSize++;
                // Position is the base (-310, -380) plus the column and row offsets. For row 1,
                // column 2 that is (178, 85), and the odd-row shift of 44.5 gives (-87.5, -295).
                Image pop = GActor.img("pop" + MathUtils.random(1, 3))
                        .parent(grView)
                        .sclSize(1)
                        .pos(-310, -380)
                        .moveBy(j * bubbleW, i * bubbleH)
                        .get();
                if (!even) {
                    pop.moveBy(bubbleW / 2f, 0);
                }
                pop.addListener(new ClickListener() {
                    @Override
                    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                        super.enter(event, x, y, pointer, fromActor);
                        // Disabling touch makes each bubble count once, since otherwise entering
                        // it again would fire this listener again.
                        pop.setTouchable(Touchable.disabled);
                        GActor.get(pop)
                                .drawable("broken_1");
                        GActor.particle("bubble.p")
                                .parent(grView)
                                .pos(pop)
                                .scl(2)
                                .moveY(0)
                                .get();
                        setCount(count + 1);
                        GSound.playEffect("makebubble_pop_" + MathUtils.random(0, 3));
                        // Each bubble adds exactly one, so the equality check fires win exactly
                        // once, on the last pop.
                        if (count == boardSize)
                            win();
                    }
                });
            }
        }
    }


    private void win() {
        GSound.playEffect("makebubble_clap");
        UIUtils.setPopupGoOut(Popup.showPopupWithSetting()
                .desc("COMPLETED")
                .bt1("REPLAY", () -> {
                    // Replay rebuilds a new random sheet and resets the counter through loadLevel.
                    loadLevel();
                    AdManager.showInterstitial();
                }));
        EventBus.post(EventType.END_GAME);
    }
}

/*
 * Runs a ball-sort puzzle: each level is read from a JSON file of tubes, built into Tube and Ball
 * actors, and laid out in a centred grid. A tap on a tube goes to onTouch, which either raises
 * that tube's top ball (choose) or sends the raised ball to the tapped tube (move) when canMove
 * allows it. choosingBall is the shared state linking those taps: it holds the raised ball or
 * null. After every move isWin checks all tubes, and win offers a replay or advances the saved
 * level counter before loadLevel rebuilds the board.
 */
package extend.relax.ui.ballsort;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import game.core.scene2d.GActor;
import editor.sceneloader.SceneUtils;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GSound;
import game.core.util.JsonUtil;

import events.EventBus;
import ads.AdManager;

public class BallSort extends LoadableUI {

    @Override
    public void loadView() {
        super.loadView();
        // The "ui" actor is taken from the loaded scene, so the findActor lookups below only
        // succeed after it has been added.
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        GActor.get(findActor("btReplay")).effBtn().addListener(() -> {
            Popup.showPopup().title("REPLAY").desc("DO YOU WANT TO REPLAY LEVEL?").bt1("REPLAY", () -> {
                loadLevel();
            }).bt2("CONTINUE", () -> {

            });
        });
        lbLevel = findActor("lbLevel");
        grTune = (grView = findActor("grView")).findActor("grTune");
        grBall = grView.findActor("grBall");

        // The level file must be read before loadLevel, which indexes levelData.list.
        levelData = JsonUtil.fromJson(SceneUtils.getAssetFile("games/ballsort/data/ballSortLevel.txt").readString(), LevelData.class);
        loadLevel();
    }

    /**
     * grTune holds only Tube actors, because isWin and sort cast every child to Tube; grBall holds
     * the ball actors.
     */
    Group grView, grTune, grBall;
    /**
     * The ball currently raised above its tube, or null when nothing is selected.
     */
    Ball choosingBall;

    Label lbLevel;

    private void initRandomBalls() {
        for (int i = 0; i < grTune.getChildren().size; i++) {
            Actor actor = grTune.getChildren().get(i);
            int randomNumBall = MathUtils.random(1, MAX_BALL_IN_TUBE - 1);
            Tube tube = (Tube) actor;
            for (int j = 0; j < randomNumBall; j++) {
                int randomColor = MathUtils.random(0, 3);
                Ball b = new Ball(randomColor);
                tube.addBall(b);
                GActor.get(b).parent(grBall).pos(tube.getSlotPosition(j));
            }
        }
    }

    /**
     * Tube capacity, used by canMove for fullness and by isSolved, which requires exactly this
     * many balls.
     */
    final int MAX_BALL_IN_TUBE = 4;

    private void loadLevel() {
        trackLevelStart();
        choosingBall = null;

        // Both groups are emptied so a replay or next level starts with no tubes or balls left
        // from the previous board.
        grTune.clearChildren();
        grBall.clearChildren();

        // Saved progress is clamped, so once it passes the last level the last level keeps
        // loading.
        int level = MathUtils.clamp(UserData.get().highScore.ballSort, 0, levelData.list.size() - 1);
        lbLevel.setText("LEVEL " + (level + 1));

        LevelNode levelNode = levelData.list.get(level);

        for (int i = 0; i < levelNode.pileData.size(); i++) {
            String str = levelNode.pileData.get(i);
            // Each entry is one ball, bottom first, because addBall appends and the top is the
            // last element; e.g. "i2,i2,,i1" gives colours 1, 1, 0, with the empty entry skipped.
            String[] split = str.split(",");
            Tube tube = new Tube();
            GActor.get(tube).parent(grTune);

            for (int j = 0; j < split.length; j++) {
                String color = split[j];
                if (color.length() > 0) {
                    // The "i" prefix is stripped and the number made zero-based, which also picks
                    // the "ballsort_" texture in Ball.
                    int cl = Integer.parseInt(color.replace("i", "")) - 1;
                    Ball b = new Ball(cl);
                    GActor.get(b).parent(grBall);

                    tube.addBall(b);
                }
            }
        }

        sort();
    }

    private void nextLevel() {
        // Only the counter is raised and saved; the caller reloads, and loadLevel clamps the
        // value.
        UserData.get().highScore.ballSort++;
        UserData.get().save();
    }

    private void onTouch(Tube tube) {
        GSound.playEffect("ui_button_click");
        if (tube.balls.size > 0) {
            Ball top = tube.balls.peek();
            if (top == choosingBall) {
                choosingBall = null;
                // Tapping the raised ball again drops it back to its own slot height and deselects
                // it.
                top.setY(top.tube.getBallPosition(top).y, Align.center);
                return;
            }
            if (choosingBall == null) {
                choose(top);
            } else {
                if (canMove(choosingBall, tube)) {
                    // top.tube is the tapped tube here, so this is a move onto it.
                    move(choosingBall, top.tube);
                } else {
                    choose(top);
                }
            }
        } else {
            // An empty tube can only receive; with nothing raised, move's canMove check rejects
            // the null ball.
            move(choosingBall, tube);
        }
    }

    private void win() {
        EventBus.post(EventType.END_GAME);
        // The popup waits one second, which leaves the last move's animation time to finish.
        delay(1, () -> {
            GSound.playEffect("sfx_correct");
            Popup.showPopupWithSetting().desc("COMPLETED").bt1("REPLAY", () -> {
                loadLevel();
                AdManager.showInterstitial();
            }).bt2("NEXT LEVEL", () -> {
                nextLevel();
                loadLevel();
                AdManager.showInterstitial();
            });

        });
    }

    boolean canChoose(Ball top) {
        return top.tube.balls.peek() == top;
    }

    /**
     * An empty tube takes any colour. A tube holding MAX_BALL_IN_TUBE balls is full. A ball never
     * moves onto its own tube.
     */
    boolean canMove(Ball b, Tube tube) {
        // Covers a tap on an empty tube when no ball is raised.
        if (b == null) {
            return false;
        }
        Array<Ball> balls = tube.balls;
        if (balls.size >= MAX_BALL_IN_TUBE) {
            return false;
        }
        if (balls.size > 0) {
            Ball top = balls.peek();
            // A non-empty tube accepts only a ball matching its top colour.
            if (top.color != b.color) {
                return false;
            }
        }
        if (tube == b.tube) {
            return false;
        }
        return true;
    }

    void choose(Ball top) {
        if (!canChoose(top)) {
            return;
        }
        if (choosingBall != null) {
            // return to prev (down)
            choosingBall.clearActions();
            // Lowers the previously raised ball to its slot before another one is raised.
            GActor.get(choosingBall).clearAction().action(
                    Actions.moveToAligned(choosingBall.tube.getX(Align.center), choosingBall.tube.getBallPosition(choosingBall).y, Align.center, 0.1f));

        }
        choosingBall = top;
        GActor.get(top).clearAction().action(
                Actions.moveToAligned(top.tube.getX(Align.center), top.tube.getSlotPosition(5).y, Align.center, 0.1f));
    }


    boolean isWin() {
        for (Actor actor : grTune.getChildren()) {
            Tube tube = (Tube) actor;
            if (!tube.isSolved()) {
                return false;
            }
        }
        return true;
    }

    void move(Ball chooseBall, Tube tube) {
        // can not move
        if (!canMove(chooseBall, tube)) {
            return;
        }
        // addBall runs first and re-points chooseBall.tube at the destination, so pos2 and topPos
        // below are measured on the new tube.
        tube.addBall(chooseBall);
        Vector2 chooseBallPos = GUI.actorPos(chooseBall);
        Vector2 pos2 = chooseBall.tube.getBallPosition(chooseBall);
        Vector2 topPos = chooseBall.tube.getSlotPosition(5);
        SequenceAction seq = Actions.sequence();
        Array<Vector2> posList = new Array<>();
        // The flight height is the higher of the ball's current y and the destination's hover
        // slot, so the ball rises, slides across, then drops; each leg takes 0.1 seconds.
        float flyHeight = topPos.y > chooseBallPos.y ? topPos.y : chooseBallPos.y;
        posList.add(new Vector2(chooseBallPos.x, flyHeight));
        posList.add(new Vector2(topPos.x, flyHeight));
        posList.add(new Vector2(pos2.x, pos2.y + 0));
        posList.add(new Vector2(pos2.x, pos2.y));
        for (Vector2 p : posList) {
            seq.addAction(Actions.moveToAligned(p.x , p.y, Align.center, 0.1f));
        }
        GActor.get(chooseBall).clearAction().action(
                seq
        );

        // The selection is cleared before the win check, so no ball stays selected once a win is
        // detected.
        choosingBall = null;

        // The win check runs at once on the model, while the flight animation is still playing.
        if (isWin()) {
            win();
        }
    }

    void sort() {
        for (int i = 0; i < grTune.getChildren().size; i++) {
            Tube tube = (Tube) grTune.getChildren().get(i);
            int row = i % 6;
            int col = i / 6;
            // Tubes fill six per row: i % 6 steps x by 105 and i / 6 steps y by 300, so i = 7
            // lands at (-155, 40) before centring.
            GActor.get(tube).pos(-260, -260).moveBy(row * 105, col  * 300);
        }

        // selectRanked with rank 1 returns the lowest-ranked tube, so the normal comparator gives
        // the leftmost centre and the reversed one the rightmost.
        float minX = grTune.getChildren().selectRanked((actor1, actor2) -> actor1.getX() > actor2.getX() ? 1 : -1, 1).getX(Align.center);
        float maxX = grTune.getChildren().selectRanked((actor1, actor2) -> actor1.getX() > actor2.getX() ? -1 : 1, 1).getX(Align.center);

        float minY = grTune.getChildren().selectRanked((actor1, actor2) -> actor1.getY() > actor2.getY() ? 1 : -1, 1).getY(Align.center);
        float maxY = grTune.getChildren().selectRanked((actor1, actor2) -> actor1.getY() > actor2.getY() ? -1 : 1, 1).getY(Align.center);

        // The midpoint of the tube centres' bounding box; shifting every tube by it centres the
        // grid on the group origin.
        float ox = ((minX + maxX) / 2);
        float oy = ((minY + maxY) / 2);

        for (Actor actor : grTune.getChildren()) {
            actor.moveBy(-ox, -oy);
        }


        // Balls are snapped to their slots only after the tubes have their final positions.
        for (int i = 0; i < grTune.getChildren().size; i++) {
            Tube tube = (Tube) grTune.getChildren().get(i);
            for (int j = 0; j < tube.balls.size; j++) {
                Ball ball = tube.balls.get(j);
                Vector2 pos = tube.getSlotPosition(j);
                GActor.get(ball).pos(pos);
            }
        }
    }

    class Tube extends Image {
        Array<Ball> balls = new Array<>();

        Tube() {
            super(LoaderImp.getTextureRegion("ballsort_Tune"));
            this.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Every tap on a tube, on a ball or not, is routed to onTouch.
                    onTouch(Tube.this);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
        }

        void addBall(Ball b) {
            if (b.tube != null) {
                // Removal is by identity, so a ball is only ever listed in one tube.
                b.tube.balls.removeValue(b, true);
            }
            balls.add(b);
            b.tube = this;
        }

        Vector2 getSlotPosition(int slot) {
            int diff = 35;
            // Slot 0 sits 35 above the tube bottom and each slot above it is 50 higher, so slot 3
            // is at 185.
            return new Vector2(getX(Align.center), getY(Align.bottom) + diff + slot * 50);
        }

        Vector2 getBallPosition(Ball ball) {
            // A ball not in this tube gives index -1, and getSlotPosition then returns a spot 15
            // below the tube bottom.
            int slot = balls.indexOf(ball, true);
            return getSlotPosition(slot);
        }

        boolean isSolved() {
            // Empty tubes count as solved; any other tube must be full and hold a single colour.
            if (balls.size == 0) {
                return true;
            }
            if (balls.size != MAX_BALL_IN_TUBE) {
                return false;
            }
            return isSingleColor();
        }

        boolean isSingleColor() {
            if (balls.size == 0) {
                return true;
            }
            int firstColor = balls.first().color;
            for (Ball b : balls) {
                if (b.color != firstColor) {
                    return false;
                }
            }
            return true;
        }
    }

    class Ball extends Image {
        Tube tube;
        int color;

        Ball(int color) {
            super(LoaderImp.getTextureRegion("ballsort_" + color));
            this.color = color;
            // Balls are shown at half size around their centre and never take touch input, so taps
            // are handled by the tube listeners.
            GActor.get(this).origin(Align.center).scl(0.5f).touchable(false).get();
        }
    }


    /**
     * Parsed once in loadView and indexed by the saved level number.
     */
    LevelData levelData;
}

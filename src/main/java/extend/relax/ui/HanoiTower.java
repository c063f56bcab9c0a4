/*
 * Runs a Tower of Hanoi puzzle with three columns and 3 to 6 blocks. loadView measures the stack
 * layout from template actors, builds a level picker and calls loadLevel. loadLevel creates the
 * blocks on the first column and gives each block a drag listener. The listener lifts the top
 * block of a column, follows the finger's x, and on release moves the block to the nearest column
 * that accepts it. array holds each column's stack from bottom to top, and sort animates the
 * actors to match it. A move between columns raises the move count, and a full third column opens
 * the completion popup.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Timer;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;

public class HanoiTower extends LoadableUI {

    Group lines;
    Group blocks;
    Group grLevel;

    Label lbClock;

    Group grBack;
    Group grFront;
    int count; // number of blocks

    Array<Actor> lineArray;

    /**
     * Bottom y of the lowest stack slot, taken in loadView from the first template block.
     */
    float initY;
    /**
     * Vertical gap between stack slots, taken from the first two template blocks, so slot j sits
     * at initY + dtY * j.
     */
    float dtY;
    int moveCount = 0;
    float moveDuration = 0.1f;

    /**
     * One list per column, with index 0 the first column, each ordered bottom to top. Its indexes
     * must match the children of lines, which sort and findNextLindId read by the same index.
     */
    Array<Array<Actor>> array;
    void sort(float duration) {
        for (int i = 0; i < array.size; i++) {
            float x = lines.getChildren().get(i).getX(Align.center);
            for (int j = 0; j < array.get(i).size; j++) {
                float y = initY + dtY * j;
                Actor actor = array.get(i).get(j);
                GActor.get(actor)
                        .clearAction()
                        .action(Actions.moveToAligned(x, y, Align.bottom, duration));
                // A zero-length moveTo only takes effect when the actor next acts, so acting once
                // with delta 0 places the block at once, as loadLevel needs before the first
                // frame.
                if(duration == 0){
                    actor.act(0);
                }
                // Raising each block, then its number, in stack order keeps upper blocks drawn
                // over lower ones and each number over its block.
                actor.toFront();
                ((Actor) actor.getUserObject()).toFront();
            }
        }
    }

    /**
     * Called on level load and after each counted move, so the label always shows moveCount.
     */
    void updateClock(){
        lbClock.setText(moveCount + "");
    }

    /**
     * Gathers every column that accepts the block and returns the index of the one whose centre is
     * nearest x, or -1 if none accepts it.
     */
    private int findNextLindId(Actor actor, float x) {
        Array<Actor> canSet = new Array<>();
        for (int i = 0; i < lineArray.size; i++) {
            if (isNextLineValid(actor, i)) {
                canSet.add(lineArray.get(i));
            }
        }
        if (canSet.size == 0) return -1;
        // selectRanked with rank 1 picks the smallest by the distance comparator: for x = 100 and
        // column centres at 60, 240 and 420, the column at 60 wins.
        Actor actorLine = canSet.selectRanked((a, b) -> Math.abs(a.getX(Align.center) - x) > Math.abs(b.getX(Align.center) - x) ? 1 : -1, 1);
        return lineArray.indexOf(actorLine, true);
    }

    int findLineId(Actor actor) {
        for (int i = 0; i < array.size; i++) {
            if (array.get(i).contains(actor, true)) return i;
        }
        return -1;
    }

    /**
     * A block may go onto an empty column, back onto the column it tops, or onto a top block with
     * a smaller id. For example, block 2 may rest on block 1, but block 1 may not rest on block 2.
     */
    boolean isNextLineValid(Actor actor, int newLineId) {
        Array<Actor> actors = array.get(newLineId);
        if (actors.size == 0) return true;
        Actor peek = actors.peek();
        if (peek == actor) return true;
        if (getBlockId(actor) <= getBlockId(peek)) return false;
        return true;
    }

    /**
     * touchDown calls this with the column from findLineId, so a block below the top gets no drag.
     */
    boolean isValidMove(Actor actor, int lineId) {
        // only the top block of a line can be moved
        return array.get(lineId).indexOf(actor, true) == array.get(lineId).size - 1;
    }

    /**
     * Cuts texture hanoi_<id> at 35 pixels from its top. Child 0 holds those upper rows and sits
     * above the group's origin, and child 1 holds the rest and sits below it. loadLevel then
     * splits the two children into grBack and grFront.
     */
    Group getBlock(int id) {
        Group group = GActor.group().get();
        // block template contain 2 image: 1 for base and 1 for wheel
        // so we need to separate it to put in 2 different layer
        TextureRegion region = LoaderImp.getTextureRegion("hanoi_" + id);
        GActor.img(new TextureRegion(region, 0, 0, region.getRegionWidth(), 35)).parent(group).pos(0, 0, Align.bottom).get();
        GActor.img(new TextureRegion(region, 0, 35, region.getRegionWidth(), region.getRegionHeight() - 35)).parent(group).pos(0, 0, Align.top).get();
        return group;
    }

    void auto(){
        Array<Runnable> winActions = new Array<>();

        Array<Array<Integer>> lines = new Array<>();

        while(lines.size < 3){
            lines.add(new Array<>());
        }
        for (int i = 0; i < count; i++) {
            lines.get(0).add(i);
        }

        SequenceAction sequence = Actions.sequence();
        for (Runnable action: winActions) {
            sequence.addAction(Actions.run(action));
            sequence.addAction(Actions.delay(0.3f));
        }
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                addAction(sequence);
            }
        }, 1);
    }

    /**
     * Index 2 is the last column, and the level is won once it holds all count blocks.
     */
    boolean checkWin() {
        return array.get(2).size == count;
    }

    /**
     * loadLevel names each wheel with its id, and a name that is not an integer makes parseInt
     * throw NumberFormatException.
     */
    int getBlockId(Actor actor) {
        return Integer.parseInt(actor.getName());
    }

    /**
     * CONTINUE raises count before reloading, and REPLAY reloads the same count. Both show an
     * interstitial after the reload.
     */
    private void win() {
        GSound.playEffect("hanoi_win");
        delay(GameConfig.DELAY_POPUP, () -> {
                    Popup.showPopupWithSetting().desc("COMPLETED")
                            .bt1("CONTINUE", () -> {
                                count++;
                                loadLevel();
                                AdManager.showInterstitial();
                            })
                            .bt2("REPLAY", () -> {
                                loadLevel();
                                AdManager.showInterstitial();
                            });
                    EventBus.post(EventType.END_GAME);
                }
        );
    }

    void loadLevel() {
        trackLevelStart();
        // Keeps count between 3 and 6, so the 7 left by CONTINUE on the largest level becomes 6
        // again.
        count = MathUtils.clamp(count, 3, 6);
        grLevel.clearChildren();

        // The stacks and both layers are emptied so that no block or number from the previous
        // level remains.
        for (Array<Actor> actors : array) {
            actors.clear();
        }
        grBack.clearChildren();
        grFront.clearChildren();

        // org to shuffle
        IntArray tmpId = new IntArray();
        for (int c = 0; c < count; c++) {
            tmpId.add(c);
        }
        tmpId.shuffle();
        Actor lbGuide = UIUtils.getTextGuide("MOVE PIECES FROM FIRST COLUMN TO LAST COLUMN\n" +
                "CAN ONLY PLACE SMALL PIECE ON TO BIG PIECE");
        GActor.get(lbGuide)
                .parent(grLevel).color(Color.BLACK).pos(0, 200).get();
        UIUtils.actionGuide(lbGuide);
        // Blocks join the first column in the shuffled order, and that order becomes the starting
        // stack from bottom to top.
        for (int i = 0; i < tmpId.size; i++) {
            int id = tmpId.get(i);
            // The largest level uses hanoi_1 to hanoi_6, and smaller levels use the top of that
            // range. With count 3, ids 0, 1 and 2 take hanoi_4, hanoi_5 and hanoi_6.
            int templateId = 7 - count + id;

            Group grBlock = getBlock(templateId);
            Actor base = grBlock.getChild(0);
            Actor wheel = grBlock.getChild(1);

            // The wheel is the piece that is dragged and the one that carries the id as its name,
            // while its base sits behind all wheels in grBack.
            GActor.get(wheel).parent(grFront).name(id + "").get();
            grBack.addActor(base);
            // Each frame the base is moved so its bottom rests on the wheel's top. Returning false
            // keeps the action running for as long as the base lives.
            base.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    base.setPosition(wheel.getX(Align.center), wheel.getY(Align.top), Align.bottom);
                    return false;
                }
            });
            // The number takes no touches, so a press on it reaches the block beneath.
            Actor lb = GActor.img("hanoi_num_" + templateId).parent(grFront).touchable(false).action(new Action() {
                @Override
                public boolean act(float delta) {
                    // Keeps the number centred 8 units below the wheel's centre each frame.
                    getActor().setPosition(wheel.getX(Align.center), wheel.getY(Align.center) - 8, Align.center);
                    return false;
                }
            }).get();
            // sort raises the number with its block.
            wheel.setUserObject(lb);

            array.first().add(wheel);

            // A one-element array lets this block's listener keep the column found on touchDown
            // for use on touchUp.
            int[] startLine = new int[1];

            wheel.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    lbGuide.remove();
                    startLine[0] = findLineId(wheel);
                    // When touchDown returns false, scene2d sends this listener neither drag nor
                    // touchUp for that touch.
                    if (startLine[0] < 0) return false;
                    if (!isValidMove(wheel, startLine[0])) return false;
                    // Lifts the block so its centre is at y 300 over moveDuration, ready to be
                    // dragged.
                    GActor.get(wheel)
                            .clearAction()
                            .action(Actions.moveToAligned(wheel.getX(Align.center), 300, Align.center, moveDuration));
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    super.touchDragged(event, x, y, pointer);
                    // Only x follows the finger, and y stays where the lift put it.
                    wheel.setX(event.getStageX(), Align.center);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    // The start column always qualifies, because the block is still its top. So a
                    // drop away from any other valid column sends the block back home.
                    int lineId = findNextLindId(wheel, event.getStageX());
                    if (lineId != -1) {
                        // Removing and then adding puts the block on top of the target stack, even
                        // when the target is the start column.
                        array.get(startLine[0]).removeValue(wheel, true);
                        array.get(lineId).add(wheel);
                        sort(moveDuration);
                        if (lineId != startLine[0]) {
                            moveCount++;
                            updateClock();
                            if (checkWin())
                                win();
                        } else {
                            // A drop back onto the start column plays this sound as well as the
                            // move sound below, and it is not counted.
                            GSound.playEffect("hanoi_drop");
                        }
                        GSound.playEffect("hanoi_move");
                    }
                }
            });
        }
        // Reset after the blocks are built so each level starts at zero moves, and sort(0) then
        // snaps every block into its slot.
        moveCount = 0;
        updateClock();
        sort(0);
    }

    @Override
    public void loadView() {
        super.loadView();
        UIUtils.setStretchStage();
        addActor(clone);
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        lines = findActor("lines");
        blocks = findActor("blocks");
        // Holds per-level actors such as the guide label, and loadLevel clears it.
        grLevel = GActor.group().parent(this).get();

        array = new Array<>();
        while (array.size < 3) {
            array.add(new Array<>());
        }
        int i = 0;
        // Template blocks are named by child index, but only their positions are used before the
        // group is removed.
        for (Actor actor : blocks.getChildren()) {
            GActor.get(actor).name(i + "");
            i++;
        }
        lineArray = new Array<>();
        for (Actor actor : lines.getChildren()) {
            lineArray.add(actor);
        }
        initY = blocks.getChild(0).getY(Align.bottom);
        dtY = blocks.getChild(1).getY(Align.bottom) - initY;
        lbClock = findActor("lbClock");

        blocks.remove();

        grBack = findActor("grBack");
        grFront = findActor("grFront");

        Group clonesItem = GActor.group().get();
        // Builds one preview per level with 3 to 6 images at half scale, stacked 40 units apart,
        // for the level scroller.
        for (int j = 3; j <= 6; j++) {
            Group groupClone = GActor.group().parent(clonesItem).get();
            Group group = GActor.group().parent(groupClone).scl(0.5f).moveY(-70).get();

            for (int k = 1; k <= j; k++) {
                GActor.img("hanoi_" + k).parent(group).moveY(40 * k).get();
            }
        }

        new UIUtils.ScrollControl().setScroll(this, clonesItem, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int levelId) {
                // Scroll item 0 is the 3-block level, and item 3 is the 6-block level.
                count = levelId + 3;
                loadLevel();
            }

            @Override
            public void onSetCloneItem(Group groupClone) {
                groupClone.setScale(0.6f);
            }
        }, UserData.get().unlockSet.hanoi);

        count = 3;
        loadLevel();
    }
}

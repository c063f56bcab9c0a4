/*
 * Runs a stacking and merging puzzle on six columns of tiered cakes. A tap on a column's touch
 * zone goes through choose: the first tap lifts the top run of equal-tier cakes into the choosing
 * list, and a tap on another column sends them there through move. After a short input lock,
 * checkUpgrade merges runs of three or more and onNextSpawn may drop a row of preview cakes. The
 * boards lists model the stacks, and each Cake keeps its boardIndex and stackIndex in step with
 * them through addToBoard. A column holding more than MAX_CAKE cakes ends the game through lose.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;

import events.EventBus;

import physics.PhysicsAction;

import ads.AdManager;

public class SugarCake extends LoadableUI {
    /**
     * Vertical distance between stacked slots, and between lifted cakes above choosePos.
     */
    int stackSpacingY = 80;
    /**
     * countSpawn counts moves since the last preview drop; maxId is the highest tier reached so
     * far and caps the tiers of new previews.
     */
    int countSpawn, maxId = 0;
    Vector2 startPos, choosePos, nextSpawnPos;
    /**
     * choosing holds the lifted chain bottom to top; nextSpawn holds one translucent preview per
     * board, and its position in the array is the board it drops into.
     */
    Array<Cake> choosing = new Array<>(), nextSpawn = new Array<>();
    /**
     * One list per column, bottom cake first; the last element is the top of the stack.
     */
    Array<Array<Cake>> boards;
    Group grView, grCake, grSkew;
    /**
     * Set by lose; it stops input from being re-enabled and keeps checkEnd from firing lose again.
     */
    boolean end = false;
    String cakeDemo;
    final int COUNT_SPAWN = 3, MAX_ID = 7;
    /**
     * Half-period in seconds of the scale pulse used on lifted and merged cakes.
     */
    float durScl = .3f;
    final int MAX_CAKE = 7;
    /**
     * Shows the highest tier reached; setMaxId keeps its tier equal to maxId.
     */
    Cake demo;


    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        grView = findActor("grView");
        // Six stacks; the touch zones and slot positions index the children of grSkew by board, so
        // this count must match them.
        boards = new Array<>();
        for (int i = 0; i < 6; i++)
            boards.add(new Array<Cake>());

        grCake = grView.findActor("grCake");
        // Cakes never take taps, so input reaches the column touch zones.
        grCake.setTouchable(Touchable.disabled);
        grSkew = grView.findActor("grSkew");

        // The cake template is serialized once so every Cake is rebuilt from the same JSON.
        cakeDemo = ActorParser.actorToJson(clone.findActor("cake"));

        Group pos = clone.findActor("pos");
        startPos = GUI.actorPos(pos.findActor("startPos"));
        choosePos = GUI.actorPos(pos.findActor("choosePos"));
        nextSpawnPos = GUI.actorPos(pos.findActor("nextSpawn"));

        // A wide touch zone per column; the column index is its z-index
        Group grTouch = GActor.group().parent(grView).get();
        for (Actor child : grSkew.getChildren()) {
            // Each zone is 4.5 times the column's width, so taps near a column still count.
            GActor.get(new Actor()).size(child.getWidth() * 4.5f, child.getHeight()).pos(child).parent(grTouch).addListener(() -> {
                choose(child.getZIndex());
            }).get();
        }
        demo = GActor.get(new Cake(0)).parent(findActor("target")).pos(0, 0, Align.center).get();
        restart();
    }

    /**
     * Empties the scene and seeds each board with two tier-0 cakes; setMaxId(0) runs before
     * demo.refreshView so the demo shows tier 0.
     */
    void restart() {
        trackLevelStart();
        end = false;
        grCake.clear();
        countSpawn = 0;
        setMaxId(0);
        demo.refreshView();
        setTouchableIfNotEnd();
        for (Array<Cake> board : boards) board.clear();
        for (int i = 0; i < boards.size; i++)
            for (int j = 0; j < 2; j++)
                GActor.get(new Cake(0).addToBoard(i).placeAtSlot()).parent(grCake).get();
    }

    /**
     * Replaces each board's list with two new cakes at the current highest tier and lets play
     * continue by clearing end.
     */
    void revive() {
        int boardIndex = 0;
        for (Array<Cake> board : boards) {
            board.clear();
            for (int i = 0; i < 2; i++)
                GActor.get(new Cake(maxId).addToBoard(boardIndex).placeAtSlot()).parent(grCake).get();
            boardIndex++;
        }
        end = false;
        setTouchableIfNotEnd();
    }

    void setTouchableIfNotEnd() {
        if (!end) setTouchable(Touchable.enabled);
    }

    private void setMaxId(int maxId) {
        this.maxId = maxId;
        demo.tier = maxId;
    }

    /**
     * Scatters every cake with a random upward velocity, top cake first, each lower one starting
     * 0.1 s after the one above; reset first stops running pulse or move actions.
     */
    private void effectLose() {
        for (Array<Cake> board : boards) {
            int delayStep = 0;
            for (int i = board.size - 1; i >= 0; i--) {
                Cake cake = board.get(i);
                cake.reset();
                PhysicsAction physicsAction = new PhysicsAction();
                physicsAction.setVelocity(new Vector2(MathUtils.random(-200, 200), MathUtils.random(300, 700)));
                cake.addAction(Actions.delay(delayStep++ * .1f, physicsAction));
                cake.countLabel.remove();
            }
        }
    }

    /**
     * With nothing lifted, a tap lifts the column's top chain. Tapping the source column again
     * drops the chain back, and any other column receives it. The second move after a drop shows
     * previews, and the third lets onNextSpawn drop them.
     */
    private void choose(int boardIndex) {
        if (choosing.size > 0) {
            if (choosing.first().boardIndex == boardIndex) {
                clearChoosing();
            } else {
                // The chain leaves its source list before move re-adds each cake, so stackIndex
                // values are rebuilt from the target list's size.
                boards.get(choosing.first().boardIndex).removeAll(choosing, true);
                move(choosing, boardIndex);
                choosing.clear();
                countSpawn++;
                if (countSpawn == 2) setNextSpawn();
            }
        } else {
            choose(getChain(boardIndex));
        }
    }

    /**
     * Repeats while the column's top run has at least three cakes: the bottom cake of the run goes
     * up one tier and the rest are removed. Example: tiers 1,2,2,2 from the bottom give 1,3; a run
     * of four tier-2 cakes leaves one tier 3 and removes three. Looping lets the new top join
     * equal cakes below it.
     */
    private void checkUpgrade(int boardIndex) {
        while (true) {
            Array<Cake> chain = getChain(boardIndex);
            Array<Cake> board = boards.get(boardIndex);
            if (chain.size < 3) break;
            chain.first().upgrade();
            chain.first().addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, durScl), Actions.scaleTo(1f, 1f, durScl)));
            // A new highest tier raises maxId and flies a copy of its image to the demo, which
            // refreshes mid-flight.
            if (chain.first().tier > maxId) {
                setMaxId(chain.first().tier);

                Vector2 pos = GUI.actorStagePos(demo);
                GActor.img(getTextureId(maxId)).pos(chain.first()).parent(grView).action(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, .1f),
                        Actions.scaleTo(1f, 1f, .1f),
                        Actions.moveToAligned(pos.x, pos.y, Align.center, .5f),
                        Actions.scaleTo(1.1f, 1.1f, .2f),
                        Actions.run(() -> demo.refreshView()),
                        Actions.scaleTo(1f, 1f, .2f),
                        Actions.fadeOut(.2f),
                        Actions.removeActor()
                ));
            }
            Vector2 pos = GUI.actorStagePos(chain.first());
            // Removes chain.size - 1 cakes from the top of the list, which are exactly the run
            // above the upgraded cake; each slides onto it and fades out.
            for (int i = 0, n = chain.size - 1; i < n; i++) {
                int last = board.size - 1;
                board.get(last).addAction(Actions.sequence(
                        Actions.moveTo(pos.x, pos.y, .1f),
                        Actions.fadeOut(.2f),
                        Actions.removeActor()
                ));
                board.removeIndex(last);
            }
            GSound.playEffect("sugar_upgrade");
        }
        // Warnings and the end check run once after all merges, so a column that merging shrank is
        // judged by its final size.
        checkWarning();
        if (checkEnd()) lose();
    }

    /**
     * Flashes every cake in a column that holds exactly MAX_CAKE cakes, one below the losing size.
     */
    private void checkWarning() {
        for (Array<Cake> board : boards) {
            if (board.size == MAX_CAKE) {
                for (Cake cake : board) warning(cake);
            }
        }
    }

    /**
     * Locks the game and flashes the overflow cakes above slot MAX_CAKE. It scatters all cakes
     * after 0.5 s and shows the replay popup after 2.5 s.
     */
    private void lose() {
        end = true;
        for (Array<Cake> board : boards) {
            if (board.size > MAX_CAKE) {
                for (int i = MAX_CAKE; i < board.size; i++) {
                    warning(board.get(i));
                }
            }
        }

        setTouchable(Touchable.disabled);
        addAction(Actions.delay(.5f, Actions.run(() -> effectLose())));
        addAction(Actions.delay(2.5f, Actions.run(() -> {
            UIUtils.setPopupGoOut(Popup.showPopupWithSetting().desc("GAME OVER")
                    .bt1("REPLAY", () -> {
                        restart();
                        AdManager.showInterstitial();
                    })
            );
        })));
        EventBus.post(EventType.END_GAME);
    }

    /**
     * Appends each cake to the target column in bottom-to-top order, so the chain keeps its order
     * on top of the stack; reset stops the forever pulse started in choose before the slide.
     */
    private void move(Array<Cake> chain, int boardIndex) {
        boards.get(boardIndex).removeAll(chain, true);
        for (Cake cake : chain) {
            cake.addToBoard(boardIndex);
            Vector2 start = cake.getSlotPos();
            cake.reset();
            GActor.get(cake).action(Actions.sequence(
                    Actions.moveToAligned(start.x, cake.getY(Align.center), Align.center, .05f),
                    Actions.moveToAligned(start.x, start.y, Align.center, .15f),
                    Actions.sequence(Actions.scaleTo(1.15f, 1.15f, .1f), Actions.scaleTo(1f, 1f, .1f))
            ));
        }
        GSound.playEffect("sugar_move");
        // Input stays off for 0.2 s while cakes slide; merging and spawning wait for the same
        // delay, so they see the cakes at their slots.
        setTouchable(Touchable.disabled);
        addAction(Actions.delay(.2f, Actions.run(() -> {
            setTouchableIfNotEnd();
            checkUpgrade(boardIndex);
            onNextSpawn();
        })));
    }

    private void onNextSpawn() {
        // checkEnd reports false once the game has ended, so end is read as well.
        if (end || checkEnd()) return;
        // Drops previews only on the third move after the previous drop, after setNextSpawn filled
        // them on the second.
        if (nextSpawn.size > 0 && countSpawn == COUNT_SPAWN) {
            setTouchable(Touchable.disabled);
            for (int j = 0; j < nextSpawn.size; j++) {
                Cake cake = nextSpawn.get(j);
                // Preview j goes onto board j, on top of whatever is there.
                cake.addToBoard(j);
                cake.getColor().a = 1;
                cake.moveTo(cake.getSlotPos());
            }
            nextSpawn.clear();
            countSpawn = 0;
            // Once the drop lands every column is checked for merges, since a preview may complete
            // a run in any of them.
            addAction(Actions.delay(.3f, Actions.run(() -> {
                for (int i = 0; i < boards.size; i++)
                    checkUpgrade(i);
                setTouchableIfNotEnd();
            })));
            GSound.playEffect("sugar_move");
        }
    }

    /**
     * Builds one half-transparent cake above each column at nextSpawnPos.y; it sits in grCake but
     * joins no board until onNextSpawn.
     */
    private void setNextSpawn() {
        nextSpawn.clear();
        for (int boardIndex = 0; boardIndex < boards.size; boardIndex++) {
            // Tiers range over 0..maxId, and lower tiers are more likely.
            int spawnId = weightedRandomInt(0, maxId);
            Cake actor = new Cake(spawnId);
            grCake.addActor(actor);
            actor.getColor().a = .5f;
            actor.setPosition(grSkew.getChild(boardIndex).getX(Align.center), nextSpawnPos.y, Align.center);
            nextSpawn.add(actor);
        }
    }

    void warning(Cake cake) {
        // Three red-then-white blinks of 0.2 s each, applied to the cake image only.
        RepeatAction repeatAction = Actions.repeat(3, Actions.sequence(Actions.color(Color.RED, .1f), Actions.color(Color.WHITE, .1f)));
        cake.image.addAction(repeatAction);
    }

    /**
     * One cake actor; tier picks its texture, and boardIndex and stackIndex locate it in boards
     * only after addToBoard.
     */
    class Cake extends GGroup {
        Image image;
        Label countLabel;
        int tier;
        int boardIndex, stackIndex;

        public Cake(int startTierId) {
            addActor(ActorParser.jsonToActor(cakeDemo));
            image = findActor("img");
            countLabel = findActor("lbCount");
            tier = startTierId;
            refreshView();
        }

        public Cake reset() {
            clearActions();
            setColor(Color.WHITE);
            setScale(1);
            getColor().a = 1;
            return this;
        }

        /**
         * x is the centre of the column's child in grSkew, and y rises by stackSpacingY per level,
         * e.g. stackIndex 2 gives startPos.y + 160.
         */
        public Vector2 getSlotPos() {
            return new Vector2(grSkew.getChild(boardIndex).getX(Align.center), startPos.y + stackSpacingY * stackIndex);
        }

        public Cake moveTo(Vector2 pos) {
            reset();
            GActor.get(this).action(Actions.moveToAligned(pos.x, pos.y, Align.center, .15f));
            return this;
        }

        public Cake upgrade() {
            // Tiers stop at MAX_ID; a run of three at that tier still merges into one cake of the
            // same tier.
            if (tier >= MAX_ID) return this;
            tier++;
            return refreshView();
        }

        public Cake placeAtSlot() {
            Vector2 pos = getSlotPos();
            GActor.get(this).pos(pos).get();
            return this;
        }

        public Cake addToBoard(int boardIndex) {
            this.boardIndex = boardIndex;
            boards.get(boardIndex).add(this);
            // stackIndex becomes the position just appended, the new top.
            this.stackIndex = boards.get(this.boardIndex).size - 1;
            return this;
        }

        public Cake refreshView() {
            GActor.get(image).drawableResize(getTextureId(tier)).get();
            // The label shows tier plus one, so tier 0 reads 1.
            countLabel.setText(tier + 1);
            return this;
        }
    }

    /**
     * Returns null for any index outside the stack, catching the array's bounds exception.
     */
    Cake getCakeAt(int boardIndex, int stackIndex) {
        try {
            return boards.get(boardIndex).get(stackIndex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Collects the top cake and each cake directly below it with the same tier, stopping at the
     * first different tier, then reverses the list so it runs bottom to top. Example: tiers
     * 0,2,1,1 give the two tier-1 cakes; an empty board gives an empty chain.
     */
    Array<Cake> getChain(int boardIndex) {
        Array<Cake> chain = new Array<>();
        Array<Cake> board = boards.get(boardIndex);
        if (board.size == 0) return chain;
        Cake cake = board.peek();
        chain.add(cake);
        for (int i = board.size - 2; i >= 0; i--) {
            if (board.get(i).tier == cake.tier)
                chain.add(board.get(i));
            else
                break;
        }
        chain.reverse();
        return chain;
    }

    boolean checkEnd() {
        if (end) return false;
        for (Array<Cake> board : boards) {
            if (board.size > MAX_CAKE) return true;
        }
        return false;
    }

    /**
     * True when nothing sits above the cake in its column.
     */
    boolean validChoose(Cake cake) {
        return getCakeAt(cake.boardIndex, cake.stackIndex + 1) == null;
    }

    private void clearChoosing() {
        for (Cake cake : choosing) cake.moveTo(cake.getSlotPos());
        choosing.clear();
    }

    /**
     * Lifts each cake to choosePos.y plus one stackSpacingY per cake already lifted, keeping its
     * x, and pulses it until reset.
     */
    private void choose(Array<Cake> chain) {
        if (chain.size > 0) {
            if (!validChoose(chain.peek())) return;
            int addY = 0;
            for (Actor actor : chain) {
                Cake cake = (Cake) actor;
                cake.moveTo(new Vector2(actor.getX(Align.center), choosePos.y + stackSpacingY * addY));
                cake.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, durScl), Actions.scaleTo(1f, 1f, durScl))));
                choosing.add(cake);
                addY++;
            }
            GSound.playEffect("sugar_move");
        }
    }

    String getTextureId(int tier) {
        // Tier 0 maps to texture Fuit_1.
        return "Fuit_" + (tier + 1);
    }

    // Picks a value in [min, max]; the weight of each value is 1 / (value + 1), so lower values are more likely
    public static int weightedRandomInt(int min, int max) {
        // Example for 0..2: weights 1, 0.5 and 0.333 sum to 1.833, giving about 0.545, 0.273 and
        // 0.182; with min equal to max the result is always min.
        int size = max - min + 1;
        int[] numbers = new int[size];
        for (int i = 0; i < size; i++) {
            numbers[i] = min + i;
        }

        double[] weights = new double[size];
        for (int i = 0; i < size; i++) {
            weights[i] = 1.0 / (numbers[i] + 1);
        }

        double totalWeight = 0;
        for (double w : weights) totalWeight += w;
        double[] probabilities = new double[size];
        for (int i = 0; i < size; i++) {
            probabilities[i] = weights[i] / totalWeight;
        }
        return selectRandomValue(numbers, probabilities);
    }

    private static int selectRandomValue(int[] values, double[] probabilities) {
        double randomValue = MathUtils.random.nextDouble();
        double cumulativeProbability = 0;
        for (int i = 0; i < values.length; i++) {
            cumulativeProbability += probabilities[i];
            if (randomValue <= cumulativeProbability) {
                return values[i];
            }
        }
        // Reached only when floating-point rounding leaves the summed probabilities just below the
        // random draw.
        return values[values.length - 1];
    }

}

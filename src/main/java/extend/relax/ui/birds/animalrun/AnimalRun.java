/*
 * Runs a stacking-and-dodging mini game in which blocks drop into eight columns on a timer and
 * pile up, while the player walks, climbs and falls among them until a falling block hits it.
 * loadView builds the screen once and calls prePlay. prePlay resets speed, delay, theme and grid
 * and lays one base block per column. loadLevel then attaches a timer action to grView that spawns
 * blocks through randomBlocks and raises the score. Block and Player read shared fields here
 * (grid, end, speed, offsets, touching, blockTexture), and lose sets end so both stop until revive
 * or newGame.
 */
package extend.relax.ui.birds.animalrun;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import game.core.scene2d.GGroup;
import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.birds.FlappyBird;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.Util;

import events.EventBus;

import anim.FrameAnimAction;

import ads.AdManager;

public class AnimalRun extends LoadableUI {
    GGroup grPlayer;
    GGroup grView;
    Group grTiles;
    Group grLose;
    /**
     * JSON form of the warning marker, rebuilt into a fresh actor for every spawned block.
     */
    String warning;
    String blockTexture;
    /**
     * Grid geometry: column c sits at x = -315 + 90c, so the eight columns span -315 to 315;
     * loadView replaces offsetY with the top of the ground tiles plus 40.
     */
    int offsetY = -200,
            offsetX = -315,
            blockSize = 90,
            speed;
    Player player;
    Label lbScore;
    /**
     * One Array per column, holding only blocks that have landed, bottom first, so a block's index
     * is its row.
     */
    Array<Array<Block>> grid;
    /**
     * Static, so the best score is shared by every instance for the life of the process; nothing
     * here saves it.
     */
    static int bestScore;

    /**
     * Set by lose and cleared by revive and loadLevel; the spawner, Player and Block all stop
     * their per-frame work while it is true.
     */
    boolean end = false;

    @Override
    public void loadView() {
        UIUtils.setStretchStage();
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        lbScore = findActor("lbScore");
        setScore(0);

        Group scroll = GActor.group().get();
        for (String s : skin) {
            Group g = GActor.group().parent(scroll).get();
            GActor.img(s).parent(g).scl(1).pos(0, 0);
        }
        new UIUtils.ScrollControl().setScroll(this, scroll, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                setSkin(id);
            }

            @Override
            public void onSetCloneItem(Group group) {

            }
        }, UserData.get().unlockSet.animalRun);

        warning = ActorParser.actorToJson(clone.findActor("warning"));

        // Eight columns; randomBlocks needs more columns than its largest spawn count of 5, or its
        // pick loop could never finish.
        grid = new Array<>();
        for (int i = 0; i < 8; i++) {
            grid.add(new Array<>());
        }
        grView = findActor("grView");
        grPlayer = findActor("grPlayer");
        // Player must exist before prePlay, which positions player.view.
        player = new Player(this);

        grTiles = findActor("grTiles");
        grTiles.clearChildren();
        float startX = -GStage.get().halfStageW;
        for (int i = 0; i < 5; i++) {
            Actor tile = GActor.img("tile_3").parent(grTiles).pos(startX, -640, Align.bottomLeft).origin(Align.center).sclX(i % 2 == 0 ? 1 : -1).get();
            tile.moveBy(tile.getWidth() * i - 2, 0);
        }
        offsetY = (int) grTiles.getChild(0).getY(Align.top) + 40;

        GActor.get(findActor("touch")).addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Player reads this flag every frame to steer, and takes the touch position from
                // Gdx.input.
                touching = true;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                touching = false;
            }
        });

        initLose();
        Actor btPlay = clone.findActor("btPlay");
        GActor.get(btPlay).parent(this).effBtn().addListener(() -> {
            btPlay.remove();
            loadLevel();
        });

        // prePlay calls setTheme before initBlock, so blockTexture is set before any Block reads
        // it; setSkin then gives the player the fbfAction that moveByInput uses every frame.
        prePlay();
        setSkin(0);
    }

    int score;

    private void newGame() {
        prePlay();
        loadLevel();
    }

    private void randomBlocks() {
        if (end) return;
        // Spawn count widens with speed: below 1500 it is one to four blocks, from 1500 two to
        // four, and from 2200 three to five; since speed rises by 20 per tick from 800, these
        // tiers arrive after 35 and 70 ticks.
        int minRows = 1, maxRows = 4;
        if (speed >= 2200) {
            minRows = 3;
            maxRows = 5;
        } else if (speed >= 1500) {
            minRows = 2;
        }
        int count = MathUtils.random(minRows, maxRows);
        // Columns near the lowest stack come first in shuffled order; if too few qualify, random
        // other columns are appended, so ineligible columns may be used, but never twice in one
        // call.
        IntArray rowsToAdd = findRowsToAdd();
        rowsToAdd.shuffle();
        while (rowsToAdd.size < count) {
            int r;
            do {
                r = MathUtils.random(0, grid.size - 1);
            } while (rowsToAdd.contains(r));
            rowsToAdd.addAll(r);
        }
        for (int i = 0; i < count; i++) {
            addBlockAtColumn(rowsToAdd.get(i));
        }
        // Only landed blocks are in grid, so this measures the tallest landed stack; if its top is
        // above stage y maxY the view slides down by the excess over 0.3 s, e.g. a top at 160
        // moves it down 60.
        float y = GUI.actorStagePos(findHighestRow().peek().view).y;
        if (y > maxY) {
            grView.addAction(Actions.moveBy(0, maxY - y, 0.3f));
        }
    }

    /**
     * The spawner action was never removed, only idled by end, so clearing end restarts it; the
     * player is set 400 above the top block of the column under it and falls from there.
     */
    private void revive() {
        end = false;
        player.view.setScale(1, 1);
        UIUtils.hidePopup(grLose);
        grView.setPause(false);
        int col = getColByX(player.view.getX());
        float y = grid.get(col).peek().view.getY() + 400;
        player.view.setY(y);
    }

    /**
     * Themes 0 and 1 share background and tile images but still get different block textures,
     * block_1 and block_2.
     */
    private void setTheme(int id) {
        this.themeId = id;
        GActor.get(findActor("bg")).drawable("bg_" + themes[themeId]);
        for (Actor t : grTiles.getChildren()) {
            GActor.get(t).drawable("tile_" + themes[themeId]);
        }
        blockTexture = "block_" + (themeId + 1);
    }

    void addBlockAtColumn(int col) {
        Block block = newBlock();
        // The target x comes from the column's current height, but the block starts at stage y 800
        // converted into grView's coordinates, so it enters from above whatever the scroll.
        Vector2 posInGrid = getBlockPos(col, grid.get(col).size);
        Vector2 pos = block.view.getParent().stageToLocalCoordinates(new Vector2(posInGrid.x, 800));
        block.view.setPosition(pos.x, pos.y);

        // The half-second delay lets the warning blink first; move recomputes the row at that
        // moment in case the column grew.
        addAction(Actions.delay(0.5f, Actions.run(() -> {
            block.move(col);
        })));

        Actor w = ActorParser.jsonToActor(warning);
        // The warning flashes three times, 0.1 s in and 0.1 s out, 0.6 s in all, then removes
        // itself.
        GActor.get(w).parent(this).x(block.view.getX()).action(Actions.sequence(Actions.repeat(3, Actions.sequence(Actions.fadeIn(0.1f), Actions.fadeOut(0.1f))), Actions.removeActor()));
    }

    /**
     * selectRanked with rank 1 returns the column holding the most blocks; findLowestRow reverses
     * the comparator to get the fewest.
     */
    Array<Block> findHighestRow() {
        return grid.selectRanked((o1, o2) -> o2.size - o1.size, 1);
    }

    Array<Block> findLowestRow() {
        return grid.selectRanked((o1, o2) -> o1.size - o2.size, 1);
    }

    /**
     * Any out-of-range column or row ends in the catch and yields null, which Player's ground and
     * wall probes treat as empty space.
     */
    Block getBlock(int col, int row) {
        try {
            return grid.get(col).get(row);
        } catch (Exception e) {
            return null;
        }
    }

    Block getBlockAtPosition(float x, float y) {
        Util.KeyValue<Integer, Integer> blockId = posToGridId(x, y);
        return getBlock(blockId.k, blockId.v);
    }

    Vector2 getBlockPos(int columnId, int rowId) {
        return new Vector2(offsetX + columnId * blockSize, offsetY + rowId * blockSize);
    }

    /**
     * Rounds to the nearest column, e.g. x = 0 gives (0 + 315) / 90 = 3.5, rounded to 4; points
     * beyond the edges give columns outside 0..7.
     */
    int getColByX(float x) {
        int col = MathUtils.round((x - offsetX) / blockSize);
        return col;
    }

    /**
     * Despite the name, the indices returned are columns that pass shouldSpawnAtRow.
     */
    private IntArray findRowsToAdd() {
        Array<Block> highestRow = findHighestRow();
        Array<Block> lowestRow = findLowestRow();
        IntArray eligibleRows = new IntArray();
        for (int c = 0; c < grid.size; c++) {
            if (shouldSpawnAtRow(c, highestRow.size, lowestRow.size)) {
                eligibleRows.add(c);
            }
        }
        return eligibleRows;
    }

    /**
     * Places a block straight into its column with no fall or collision check; prePlay uses it for
     * the base row.
     */
    void initBlock(int id) {
        Block block = newBlock();
        block.setPosInGrid(id);
        Vector2 posInPixel = getBlockPos(block.col, block.row);
        block.view.setPosition(posInPixel.x, posInPixel.y);
    }

    void initLose() {
        grLose = clone.findActor("lose");
        GActor.get(grLose.findActor("btReplay")).effBtn().addListener(() -> {
            UIUtils.hidePopup(grLose);
            newGame();
            AdManager.showInterstitial();
        });
        // Only the second callback given to showRewarded revives; the first does nothing.
        GActor.get(grLose.findActor("btRevive")).effBtn().addListener(() -> AdManager.showRewarded(() -> {
        }, () -> revive()));
    }

    // spawn anywhere while the stacks are level, otherwise only on columns close to the lowest one
    boolean shouldSpawnAtRow(int c, int highestRowSize, int lowestRowSize) {
        // E.g. tallest 6 and shortest 2 differ by 4, so only columns holding 4 or fewer blocks
        // qualify.
        if (highestRowSize - lowestRowSize < 3) {
            return true;
        }
        return grid.get(c).size - lowestRowSize < 3;
    }

    void loadLevel() {
        trackLevelStart();
        end = false;
        player.canPlaySound = true;
        // Never returns true, so it stays on grView until prePlay clears its actions; while end is
        // set it returns early and its timer stands still.
        grView.addAction(new Action() {
            float t = 0;

            @Override
            public boolean act(float delta) {
                if (end) return false;
                t += delta;
                if (t >= delay) {
                    t = 0;
                    randomBlocks();
                    setScore(score + 1);
                    // Each tick speed rises by 20 up to 3000 and delay falls by 0.01 s down to 1.5
                    // s, limits reached after 110 and 50 ticks.
                    speed = Math.min(3000, speed + 20);
                    delay = Math.max(1.5f, delay - 0.01f);
                }
                return false;
            }
        });
        // Reset after attaching the spawner, so the first tick scores 1.
        setScore(0);
    }

    public void lose() {
        end = true;
        // Squashes the player flat over 0.1 s; revive restores scale 1.
        GActor.get(player.view).action(Actions.scaleTo(1, 0, 0.1f));
        UIUtils.showPopup(grLose, this);
        if (bestScore < score) bestScore = score;
        GActor.get(grLose.findActor("lbScore")).setText(score + "");
        GActor.get(grLose.findActor("lbBest")).setText(bestScore + "");
        GSound.playEffect("dead");
        EventBus.post(EventType.END_GAME);
    }

    Block newBlock() {
        Block b = new Block(this);
        // Blocks are parented to grView so they scroll with the stacks.
        grView.addActor(b.view);
        return b;
    }

    Util.KeyValue<Integer, Integer> posToGridId(float x, float y) {
        int col = getColByX(x);
        // Rows use the same rounding as columns, so a point within 45 px of a slot maps to it.
        int row = MathUtils.round((y - offsetY) / blockSize);
        Util.KeyValue<Integer, Integer> kv = new Util.KeyValue<>(col, row);
        return kv;
    }

    void prePlay() {
        setTheme(MathUtils.random(0, themes.length - 1));
        speed = 800;
        delay = 2;
        grView.clearActions();
        // This removes every block and the spawner action; tiles and grPlayer are re-added, the
        // grid is emptied and one block is set in each column, so every stack starts at height 1.
        grView.clearChildren();
        grView.setY(0);
        grView.addActor(grTiles);
        grView.addActor(grPlayer);
        for (Array<Block> r : grid) r.clear();
        GActor.get(player.view).parent(grPlayer).pos(0, 100).scl(1, 1).get();
        for (int i = 0; i < grid.size; i++) {
            initBlock(i);
        }
    }

    void setScore(int i) {
        score = i;
        lbScore.setText("SCORE: " + score);
    }

    void setSkin(int i) {
        skinId = i;
        Group g = player.view;
        g.clearChildren();
        // Replaces the player's children with a clone of the skinId-th child of the birds
        // template, so skin indices must match that group's order and FlappyBird.wings.
        Actor clone = ActorParser.cloneActor(((Group) this.clone.findActor("birds")).getChild(skinId));
        g.addActor(clone);
        clone.setPosition(0, -6);
        String wing = String.valueOf(FlappyBird.wings[skinId]);

        // Wing frames loop through 16 images named by the prefix at 0.1 s each; player keeps the
        // action so moveByInput can pause it on frame 0 when idle.
        FrameAnimAction a = new FrameAnimAction().setPrefix("wing_" + wing + "_").setPlayMode(Animation.PlayMode.LOOP)
                .setFrameDuration(0.1f).setFrameCount(16);
        GActor.get(g.findActor("wing")).action(a);
        player.fbfAction = a;
    }

    String[] skin = new String[]{"ar_bird", "ar_piggie", "ar_capybara"};
    int skinId = 0;

    String[] themes = new String[]{"1&2", "1&2", "3", "4", "5"};
    int themeId = 0;
    float delay = 2;
    /**
     * Stage y that the top of the tallest stack may reach before randomBlocks scrolls the view
     * down.
     */
    float maxY = 100;
    boolean touching;
}

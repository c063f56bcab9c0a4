/*
 * Runs a falling-block puzzle inside a scene2d layout loaded from the block-puzzle assets. The
 * board is a 10 by 25 array of block actors addressed [column][row], with row 0 at the bottom. A
 * same-sized array of translucent cell images serves both as snapping targets and as the landing
 * preview. Each Piece is a Group whose trimmed boolean cells are mapped onto the board by snapping
 * its pivot to the nearest cell image, so moves, rotations and drops all go through getNearestPos
 * and checkValidDrop. A timer action on the current piece pulls it down; when it cannot fall, its
 * blocks pass into grDrop and the grid, full rows clear, the lose row is tested and the queued
 * next piece spawns.
 */
package extend.relax.ui.tetris;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

import game.core.scene2d.GActor;
import editor.object.cb.Run;
import editor.util.AppType;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.SceneAssetLoader;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;

import com.badlogic.gdx.Gdx;

public class Tetris extends LoadableUI {


    /**
     * Parent of the cell images; every child must carry a CellPos user object, because
     * getNearestPos casts the closest child's user object to CellPos.
     */
    Group grChoose;
    /**
     * Seconds between gravity steps; each level starts at 0.5, and each drop lowers it by 0.001
     * while it is above MIN_SPEED.
     */
    float speed;
    int score;
    int col = 10;
    int row = 20;
    /**
     * Board addressed [column][row], row 0 at the bottom, null meaning empty; the five rows past
     * index 19 hold the spawn row 20, which isLose tests, and room above it.
     */
    Actor[][] grids = new Actor[col][row + 5];
    /**
     * Textures indexed by a piece's regionIndex, filled from BlockPuzzle.regionNames in loadView.
     */
    TextureRegion[] blockRegions;
    /**
     * Falling piece; after the game ends it still refers to the last dropped piece, because
     * newPiece returns early.
     */
    Piece curPiece;
    Group grPiece;
    /**
     * Shows a 0.3 scale copy of nextPiece.
     */
    Group grHintPiece;
    /**
     * Side of one cell, bound width divided by the 10 columns; pieces are built and moved in steps
     * of it.
     */
    float blockSize;
    static final float MIN_SPEED  = 0.1f;
    Group grView;
    Label lbScore;
    Label lbHighScore;
    /**
     * Same dimensions as grids; each image stores its CellPos and is shown as the landing hint.
     */
    Actor[][] chooseActors;
    /**
     * Board frame whose bottom-left corner is the corner of cell (0, 0).
     */
    Actor bound;
    /**
     * Square templates; Piece.rotateMatrix uses the row count for both sides, so each template
     * must be square.
     */
    Array<boolean[][]> pieces = new Array<>();
    int pieceIdTest = 0;
    /**
     * Piece that newPiece spawns next; setNextPiece must run before the first newPiece.
     */
    Piece nextPiece;
    /**
     * Order matters: blockRegions and blockSize must be set before any Piece is built, since
     * Piece.setShape reads both, and chooseActors must exist before loadLevel hides them and
     * pieces snap to them.
     */
    @Override
    public void loadView() {
        super.loadView();
        AdManager.showBanner(false);
        SceneAssetLoader.loadExtendAsset(BlockPuzzle.BLOCK_PUZZLE_PATH, this);
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        grView = findActor("grView");
        bound = grView.findActor("bound");
        grPiece = grView.findActor("grPiece");
        grDrop = grView.findActor("grDrop");
        grHintPiece = findActor("grHintPiece");
        grChoose = grView.findActor("grChoose");

        lbScore = findActor("lbScore");
        lbHighScore = findActor("lbHighScore");
        touch = GActor.get(grView.findActor("touch")).visible(true).addListener(new ClickListener() {
            Vector2 downPos = new Vector2();
            long downTime;
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                downTime = System.currentTimeMillis();
                downPos.set(event.getStageX(), event.getStageY());
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Gestures are judged at release from stage distance; horizontal wins, so a
                // release 60 right and 150 down moves one column right, a drag over 100 up or down
                // with under 50 sideways starts quick fall, and anything smaller rotates.
                float dy = event.getStageY() - downPos.y;
                float dx = event.getStageX() - downPos.x;
                boolean isVerticalMove = Math.abs(dy) > 100;
                boolean isHorizontalMove = Math.abs(dx) > 50;
                if (isHorizontalMove) {
                    moveSide(dx > 0 ? 1 : -1);
                } else if (isVerticalMove) {
                    quickMoveDown(curPiece);
                } else {
                    rotatePiece();
                }
            }

        }).get();

        // The action returns false so it never finishes and polls keys every frame; holding a key
        // repeats its move each frame.
        if (AppType.isDevMode) {
            // keyboard controls for testing
            touch.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    int dir = 0;
                    if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) dir = -1;
                    if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) dir = 1;
                    // This calls the two-argument moveSide, so unlike a swipe it does not refresh
                    // the landing hint.
                    if (dir != 0) moveSide(curPiece, dir);
                    if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) quickMoveDown(curPiece);
                    if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) rotatePiece();
                    return false;
                }
            });
        }
        blockRegions = new TextureRegion[BlockPuzzle.regionNames.length];
        for (int i = 0; i < blockRegions.length; i++) {
            blockRegions[i] = LoaderImp.getTextureRegion(BlockPuzzle.regionNames[i]);
        }
        // Taking the board's dimensions lets both arrays share [column][row] indexes.
        chooseActors = new Actor[grids.length][grids[0].length];

        // Example: a bound 400 wide gives blockSize 40.
        blockSize = bound.getWidth() / grids.length;
        for (int i = 0; i < grids.length; i++) {
            for (int j = 0; j < grids[i].length; j++) {
                // Cell (i, j) sits i cells right and j cells up from the bound corner; with
                // blockSize 40, cell (2, 3) has its bottom left at the corner plus (80, 120).
                Actor choose = GActor.img("block_yellow").parent(grChoose).opacity(0.2f).size(blockSize, blockSize).pos(bound.getX(), bound.getY(), Align.bottomLeft).moveBy(i * blockSize, j * blockSize).get();
                choose.setUserObject(new CellPos(i, j));
                chooseActors[i][j] = choose;
            }
        }
        initPieces();
        loadLevel();
    }

    // strips empty rows and columns from a shape
    private boolean[][] simple(boolean map[][]) {
        // Any all-false row or column is dropped, not only edge ones. Example: the T template
        // {f,t,f},{t,t,t},{f,f,f} loses its last row and becomes the 2 by 3 array {f,t,f},{t,t,t}.
        int rows = map.length;
        int cols = map[0].length;

        boolean rowHas[] = new boolean[rows];
        for (int i = 0; i < rows; i++) {
            boolean has = false;
            for (int j = 0; j < cols; j++) {
                if (map[i][j]) {
                    has = true;
                    break;
                }
            }
            rowHas[i] = has;
        }

        boolean colHas[] = new boolean[cols];
        for (int j = 0; j < cols; j++) {
            boolean has = false;
            for (int i = 0; i < rows; i++) {
                if (map[i][j]) {
                    has = true;
                    break;
                }
            }
            colHas[j] = has;
        }

        int newRows = 0;
        for (int i = 0; i < rows; i++) if (rowHas[i]) newRows++;
        int newCols = 0;
        for (int j = 0; j < cols; j++) if (colHas[j]) newCols++;

        boolean newMap[][] = new boolean[newRows][newCols];
        int ri = 0;
        for (int i = 0; i < rows; i++) {
            if (!rowHas[i]) continue;
            int ci = 0;
            for (int j = 0; j < cols; j++) {
                if (!colHas[j]) continue;
                newMap[ri][ci] = map[i][j];
                ci++;
            }
            ri++;
        }
        return newMap;
    }

    /**
     * Templates are padded squares so rotation turns them inside a fixed square; simple later
     * trims the padding, leaving the four-long bar as a 1 by 4 cell array, one column wide and
     * four rows tall.
     */
    private void initPieces() {
        pieces.add(new boolean[][]{
            {true, true},
            {true, true}
        });
        pieces.add(new boolean[][]{
            {false, true, false},
            {true, true, true},
            {false, false, false}
        });

        pieces.add(new boolean[][]{
            {true, false, false},
            {true, true, true},
            {false, false, false},
        });
        pieces.add(new boolean[][]{
            {false, true, true},
            {true, true, false},
            {false, false, false},
        });
        pieces.add(new boolean[][]{
            {false, false, false, false},
            {true, true, true, true},
            {false, false, false, false},
            {false, false, false, false},
        });
        pieces.add(new boolean[][]{
            {false, true, false},
            {true, true, true},
            {false, true, false},
        });
        pieces.add(new boolean[][]{
            {false, false, false},
            {true, true, true},
            {false, false, false},
        });
        pieces.add(new boolean[][]{
            {true, true},
            {true, false},
        });
    }

    /**
     * clearGrid only drops references, so grDrop.clearChildren is what takes old blocks off
     * screen. The first piece comes one second later through an action on grPiece, and
     * setNextPiece runs first because newPiece spawns whatever nextPiece holds.
     */
    void loadLevel() {
        trackLevelStart();
        speed = 0.5f;
        end = false;
        clearGrid();
        grDrop.clearChildren();
        grPiece.clearChildren();
        setScore(0);
        setHighScore();
        clearHint();
        grPiece.addAction(Actions.delay(1, Actions.run(() -> {
            setNextPiece();
            newPiece();
        })));
    }

    /**
     * Compacts each column: occupied cells are gathered bottom to top, the column is emptied and
     * refilled from row 0 up, so blocks at rows 0, 3 and 5 end at rows 0, 1 and 2; the grid
     * changes at once while each block slides to its cell after 0.2 seconds.
     */
    private void moveGridDown() {
        for (int i = 0; i < grids.length; i++) {
            Array<Actor> list = new Array<>();
            for (int j = 0; j < grids[0].length; j++) {
                if (!isEmpty(i, j)) {
                    list.add(grids[i][j]);
                }
            }
            if (list.size > 0) {
                emptyColumn(i);
                for (int j = 0; j < list.size; j++) {
                    grids[i][j] = list.get(j);
                    Actor choose = chooseActors[i][j];
                    GActor.get(grids[i][j]).action(Actions.sequence(Actions.delay(0.2f), Actions.moveToAligned(choose.getX(Align.center), choose.getY(Align.center), Align.center, 0.2f)));
                }
            }
        }
    }

    /**
     * While true, newPiece, rotation and checkEndGame do nothing.
     */
    boolean end = false;
    Group grDrop;
    Actor touch;

    private void checkEndGame() {
        if (end) return;
        if (isLose()) setEndGame();
    }

    /**
     * Scans from the top row down and clears only the first full row found, so dropPiece loops
     * until it returns false. Each row scores 10 per column, 100 points, with no bonus for several
     * rows.
     */
    private boolean checkGrid() {
        for (int i = grids[0].length-1; i >= 0; i--) {
            if (isFullRow(i)) {
                removeRow(i);
                setScore(score + grids.length * 10);
                return true;
            }
        }
        return false;
    }

    private void rotatePiece() {
        Piece piece = curPiece;
        if (piece == null || end) return ;
        rotatePiece(piece);
    }

    /**
     * Rotates once in place; the group centre stays fixed while the trimmed box changes, so the
     * pivot moves. If the new cells do not fit at the cell nearest that pivot, the old shape is
     * rebuilt and false returned.
     */
    private boolean rotatePiece(Piece piece) {
        boolean[][] origin = piece.shape;
        piece.rotate(1);
        if (!rotateValid(piece)) {
            piece.setShape(origin);
            return false;
        }

        //set pos
        CellPos pos = getNearestPos(piece);
        Actor choose = chooseActors[pos.i][pos.j];
        Vector2 newPos = new Vector2(choose.getX(Align.center), choose.getY(Align.center));
        // Moving by the gap between cell centre and pivot puts the pivot exactly on the cell
        // centre again.
        Vector2 dt = new Vector2(newPos).sub(piece.getPivot());
        piece.moveBy(dt.x, dt.y);
        hint(piece);
        return true;
    }

    private boolean rotateValid(Piece piece) {
        CellPos pos = getNearestPos(piece);
        if (!checkValidDrop(piece.cells, pos.i, pos.j)) return false;
        return true;
    }

    /**
     * The popup appears after one second. REPLAY restarts through loadLevel and then requests an
     * interstitial; REVIVE asks for a rewarded ad, passing one callback that shows the popup again
     * and one that revives.
     */
    private void setEndGame() {
        EventBus.post(EventType.END_GAME);
        GSound.playEffect("sfx_die");
        end = true;
        setHighScore();
        delay(1, () -> {
            Popup pEnd = Popup.showPopupWithSetting().title("END").desc("SCORE: " + score);
            pEnd.bt1("REPLAY", () -> {
                loadLevel();
                AdManager.showInterstitial();
            }).bt3("REVIVE",() -> {
                AdManager.showRewarded(() -> pEnd.show(), () -> revive());
            });
        });
    }

    /**
     * Clears every cell from row 6 upward, removing the actors from screen too, so only the bottom
     * six rows survive; newPiece then spawns the piece queued before the game ended.
     */
    private void revive() {
        curPiece.remove();
        end = false;
        for (int i = 0; i < grids.length; i++) {
            for (int j = 6; j < grids[i].length; j++) {
                Actor actor = grids[i][j];
                if (actor != null) {
                    actor.remove();
                    emptyCell(i, j);
                }
            }
        }
        newPiece();
    }

    /**
     * Requires a full row, since every entry gets an action. Its blocks fade out over 0.3 seconds
     * and are removed; each cell above moves down one index and slides to its new centre in 0.1
     * seconds after its running actions are cleared.
     */
    private void removeRow(int j) {
        for (int i = 0; i < grids.length; i++) {
            grids[i][j].addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
            emptyCell(i, j);
            for (int k = j; k < grids[0].length - 1; k++) {
                grids[i][k] = grids[i][k+1];
                if (grids[i][k] != null) {
                    Vector2 pos = GUI.actorPos(chooseActors[i][k]);
                    GActor.get(grids[i][k]).clearAction().action(Actions.moveToAligned(pos.x, pos.y, Align.center, 0.1f));
                }
            }
        }
    }

    private void setScore(int score) {
        this.score = score;
        lbScore.setText(this.score + "");
    }

    /**
     * Builds two pieces from one template and colour: nextPiece stays detached until newPiece adds
     * it, and the other is the preview. Rotation builds new arrays in rotateMatrix, so the shared
     * template is not changed.
     */
    private void setNextPiece() {
        boolean pieceMap[][] = pieces.random();
        int regionIndex = MathUtils.random(0, blockRegions.length - 1);
        nextPiece = new Piece(pieceMap, regionIndex);
        Piece piece = new Piece(pieceMap, regionIndex);
        grHintPiece.clearChildren();
        GActor.get(piece).parent(grHintPiece).scl(0.3f).pos(0,0).get();
    }


    private void emptyColumn(int i) {
        for (int j = 0; j < grids[0].length; j++) {
            grids[i][j] = null;
        }
    }

    /**
     * Only drops the reference; callers that want the block gone from screen remove the actor
     * themselves.
     */
    private void emptyCell(int i, int j) {
        if (grids[i][j] != null) grids[i][j] = null;
    }

    /**
     * Spawns nextPiece with its pivot on cell (col / 2 - 1, row) = (4, 20), the first row past the
     * playable field. The gravity action adds frame time and calls moveDown once ct passes speed,
     * or every frame under quick fall; it returns false, so it runs until dropPiece clears the
     * piece's actions.
     */
    void newPiece() {
        if (end) return;
        quickMoveDown = false;
        Piece piece = nextPiece;
        grPiece.addActor(piece);
        curPiece = piece;
        piece.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                rotatePiece();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        int beginCol = col / 2 - 1;
        int beginRow = row;
        Actor choose = chooseActors[beginCol][beginRow];
        Vector2 pos = new Vector2(choose.getX(Align.center), choose.getY(Align.center));

        // pos places the box centre on the cell centre, then moveBy shifts so the pivot is there;
        // with offset (-40, -20) the shift is (40, 20).
        GActor.get(curPiece).pos(pos);
        Vector2 moveBy = new Vector2(pos).sub(curPiece.getPivot());
        GActor.get(curPiece).moveBy(moveBy.x, moveBy.y);
        piece.addAction(new Action() {
            float ct = 0;
            @Override
            public boolean act(float delta) {
                ct += delta;
                if (ct > (quickMoveDown ? 0 : speed)) {
                    moveDown(piece);
                    ct = 0;
                }
                return false;
            }
        });
        setNextPiece();
    }
    /**
     * Set by a vertical swipe or DOWN key and reset at each spawn.
     */
    boolean quickMoveDown;

    /**
     * Moves one cell down and refreshes the hint, or commits the piece when it cannot fall.
     */
    private void moveDown(Piece piece) {
        if (piece == null) return;
        if (canMoveDown(piece)) {
            piece.moveBy(0, -blockSize);
            hint(piece);
        } else {
            dropPiece(piece);
        }
    }


    /**
     * Shows the landing preview at the lowest row the shape reaches straight down.
     */
    void hint(Piece piece) {
        if (piece == null) return;
        CellPos pos = getHintPos(piece);
        hint(piece, pos.i, pos.j);
    }

    void hint(Piece piece, int begI, int begJ) {
        clearHint();
        traverseTrue(piece.cells, begI, begJ, (i, j) -> {
            chooseActors[i][j].setVisible(true);
        });
    }

    /**
     * Calls run with board coordinates only for true entries, each offset by begI and begJ.
     */
    void traverseTrue(boolean[][] mat, int begI, int begJ, Run.ICallback2<Integer, Integer> run) {
        traverse(mat, begI, begJ, (i, j, value) -> {
            if (Boolean.TRUE.equals(value)) {
                run.run(i, j);
            }
        });
    }

    /**
     * Visits every entry, false ones too; no bounds check is made here.
     */
    void traverse(boolean map[][], int begI, int begJ, Run.ICallback3<Integer, Integer, Boolean> run) {
        for (int i = 0; i < map.length; i++) {
            for (int j = 0; j < map[i].length; j++) {
                run.run(i + begI, j + begJ, map[i][j]);
            }
        }
    }

    /**
     * Walks down from one row below the snapped cell while the shape fits, then steps back.
     * Example: snapped at row 15, fitting rows 14 to 4 but not 3, gives row 4; if row 14 does not
     * fit, row 15 itself.
     */
    CellPos getHintPos(Piece piece) {
        CellPos nearestPos = getNearestPos(piece);
        int i = nearestPos.i;
        int j = nearestPos.j - 1;
        while (checkValidDrop(curPiece.cells, i, j)) {
            j--;
        }
        j++;
        return new CellPos(i, j);
    }

    /**
     * Ranks all 250 cell images by distance from their centre to the pivot and takes the first,
     * the closest; the result is the board cell of cells[0][0]. A pivot off the board snaps to an
     * edge cell.
     */
    CellPos getNearestPos(Piece piece) {
        Vector2 pivot = piece.getPivot();
        CellPos cell = (CellPos) grChoose.getChildren().selectRanked((a1, a2) -> {
            float d1 = Vector2.dst(a1.getX(Align.center), a1.getY(Align.center), pivot.x, pivot.y);
            float d2 = Vector2.dst(a2.getX(Align.center), a2.getY(Align.center), pivot.x, pivot.y);
            return d1 <= d2 ? -1 : 1;
        }, 1).getUserObject();
        return cell;
    }

    /**
     * Board cell as column i, row j.
     */
    static class CellPos {
        int i, j;
        public CellPos(int i, int j) {
            this.i = i;
            this.j = j;
        }
    }

    /**
     * clearActions stops gravity before the blocks are committed. Rows are cleared before the lose
     * test, so rows shifting down can empty row 20 again; once the game ends, newPiece returns
     * early.
     */
    void dropPiece(Piece piece) {
        piece.clearActions();
        drop(piece);
        // Snapshot of the score; a rise means at least one row cleared.
        int score = this.score;
        while (checkGrid());
        if (this.score > score) {
            GSound.playEffect("sfx_correct");
        }
        checkEndGame();
        clearHint();
        newPiece();
    }

    /**
     * Speed falls 0.001 per drop, so from 0.5 it reaches MIN_SPEED after about 400 drops.
     */
    private void drop(Piece piece) {
        GSound.playEffect("blockpuzzle_drop");
        CellPos pos = getNearestPos(piece);
        traverseTrue(piece.cells, pos.i, pos.j, (i, j) -> {
            // An occupied target has its old actor taken off screen before being replaced.
            if  (grids[i][j] != null) grids[i][j].remove();
            // blocks is indexed like cells, so the board cell minus the origin gives the block.
            grids[i][j] = piece.blocks[i - pos.i][j - pos.j];
            grDrop.addActor(grids[i][j]);
            GActor.get(grids[i][j]).pos(chooseActors[i][j]);
        });
        // The emptied piece group leaves the piece layer.
        piece.remove();
        if (speed > MIN_SPEED) {
            speed -= 0.001f;
        }
    }

    /**
     * Only sets the flag; the gravity action reads it on its next frame.
     */
    void quickMoveDown(Piece piece) {
        if (piece == null) return;
        quickMoveDown = true;
    }

    /**
     * Any sign maps to one column, and the hint is refreshed afterwards.
     */
    private void moveSide(float vx) {
        if (curPiece != null) {
            moveSide(curPiece, vx < 0 ? -1 : 1);
            hint(curPiece);
        }
    }

    /**
     * Moves one blockSize when canMoveSide allows; callers pass curPiece, which is the piece
     * moved.
     */
    void moveSide(Piece piece, int dir) {
        if (piece == null) return;
        if (canMoveSide(piece, dir)) {
            curPiece.moveBy(dir * blockSize, 0);
        }
    }

    boolean isOutOfBound(int i, int j) {
        return i < 0 || i >= grids.length || j < 0 || j >= grids[i].length;
    }

    boolean isEmpty(int i, int j) {
        return grids[i][j] == null;
    }

    boolean isFullRow(int j) {
        for (int i = 0; i < grids.length; i++) {
            if (isEmpty(i, j)) return false;
        }
        return true;
    }

    /**
     * Lose when any committed block sits in row index 20, the spawn row; only tested after a drop.
     */
    boolean isLose() {
        for (int i = 0; i < grids.length; i++) {
            if (!isEmpty(i, row)) return true;
        }
        return false;
    }

    /**
     * First a coarse test: a right edge past the last column's centre blocks moving right, and a
     * left edge before the first column's centre blocks moving left. Then the shape must fit one
     * column over.
     */
    boolean canMoveSide(Piece piece, int dir) {
        if (dir > 0) {
            if (piece.getRight() > chooseActors[chooseActors.length - 1][0].getX(Align.center)) return false;
        } else if (dir < 0) {
            if (piece.getLeft() < chooseActors[0][0].getX(Align.center)) return false;
        }
        CellPos nearestPos = getNearestPos(piece);
        return checkValidDrop(piece.cells, nearestPos.i + dir, nearestPos.j);
    }

    /**
     * A bottom edge below the centre of row 0 stops the fall; otherwise the shape must fit one row
     * lower.
     */
    boolean canMoveDown(Piece piece) {
        if (piece.getBottom() < chooseActors[0][0].getY(Align.center)) return false;
        CellPos nearestPos = getNearestPos(piece);
        return checkValidDrop(piece.cells, nearestPos.i, nearestPos.j - 1);
    }

    /**
     * Every true cell must land in bounds and on an empty cell; false entries are ignored.
     */
    boolean checkValidDrop(boolean cells[][], int begI, int begJ) {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j]) {
                    if (!checkValidDrop(begI + i, begJ + j)) return false;
                }
            }
        }
        return true;
    }

    boolean checkValidDrop(int i, int j) {
        if (isOutOfBound(i, j)) return false;
        if (!isEmpty(i, j)) return false;
        return true;
    }

    /**
     * Hides every cell image, which clears the hint.
     */
    void clearHint() {
        for (Actor a : grChoose.getChildren()) {
            a.setVisible(false);
        }
    }

    void clearGrid() {
        for (int i = 0; i < grids.length; i++) {
            for (int j= 0; j < grids[0].length; j++) {
                emptyCell(i, j);
            }
        }
    }

    /**
     * Saves only when the score beats the stored one, but always refreshes the label from the
     * stored value.
     */
    void setHighScore() {
        if (UserData.get().highScore.tetris < score) {
            UserData.get().highScore.tetris = score;
            UserData.get().save();
        }
        lbHighScore.setText(UserData.get().highScore.tetris + "");
    }

    /**
     * Keeps shape as the untrimmed square used for rotation, cells as the trimmed array used for
     * grid tests, and blocks parallel to cells. The constructor reads the enclosing view's
     * blockSize and blockRegions.
     */
    class Piece extends Group {
        Actor[][] blocks;
        int regionIndex;
        boolean shape[][];
        boolean cells[][];
        Vector2 offset;
        /**
         * width is the x extent, cells.length times blockSize; height uses cells[0].length.
         */
        float width, height;
        Piece(boolean shape[][], int regionIndex) {
            this.regionIndex = regionIndex;
            setShape(shape);
        }

        /**
         * The group's origin is the centre of the trimmed box. getNearestPos snaps this point to a
         * cell, and that cell becomes the grid position of cells[0][0]. Example: a 3 by 2 piece
         * with blockSize 40 is 120 by 80, giving offset (-60 + 20, -40 + 20) = (-40, -20).
         */
        Vector2 getPivot() {
            Vector2 v = new Vector2(getX(), getY()).add(offset);
            return v;
        }

        /**
         * Edges are measured from the group position, which setShape makes the box centre.
         */
        float getLeft() {
            return getX() - width / 2;
        }

        public float getRight() {
            return getX() + width / 2;
        }

        float getBottom() {
            return getY() - height / 2;
        }

        /**
         * Each quarter turn builds a new array; the children are rebuilt once at the end.
         */
        public void rotate(int n) {
            for (int i = 0; i < n; i++) shape = rotateMatrix(shape);
            setShape(shape);
        }

        /**
         * Maps entry (r, c) to (c, n - 1 - r); for n = 3, entry (0, 1) goes to (1, 2) and (1, 2)
         * to (2, 1).
         */
        public boolean[][] rotateMatrix(boolean[][] matrix) {
            int n = matrix.length;
            boolean rotated[][] = new boolean[n][n];
            for (int r = 0; r < n; r++) {
                for (int c = 0; c < n; c++) {
                    rotated[c][n - 1 - r] = matrix[r][c];
                }
            }
            return rotated;
        }

        /**
         * clearChildren drops the old blocks, so it is safe to call again on rotation or restore.
         */
        void setShape(boolean shape[][]) {
            clearChildren();
            this.shape = shape;
            cells = simple(shape);
            blocks = new Actor[cells.length][cells[0].length];
            TextureRegion region = blockRegions[regionIndex];
            for (int i = 0; i < cells.length; i++) {
                for (int j = 0; j < cells[i].length; j++) {
                    if (cells[i][j]) {
                        // Block (i, j) is placed i cells right and j cells up from the group
                        // origin.
                        blocks[i][j] = GActor.img(region).parent(this).size(blockSize, blockSize).pos(0, 0, Align.bottomLeft).moveBy(i * blockSize, j * blockSize).get();
                    }
                }
            }
            float width = cells.length * blockSize;
            float height = cells[0].length * blockSize;
            // Shifting by half the box makes the origin the box centre; a 3 by 2 box at blockSize
            // 40 shifts by (-60, -40).
            for (Actor a : getChildren()) {
                a.moveBy(-width / 2, -height / 2);
            }
            this.width = cells.length * blockSize;
            this.height = cells[0].length * blockSize;
            offset = new Vector2(-this.width / 2, -this.height / 2).add(blockSize / 2, blockSize / 2);
        }
    }

}

/*
 * Runs a two-player 3x3 board game where each side holds six pieces in three sizes and a strictly
 * larger piece may cover an opponent's smaller one. loadView builds the UI, creates both Players
 * (their pieces live in the shared grPieces group) and opens the mode popup. A mode button then
 * leads through clearMode to loadLevel, which empties grid, resets the pieces and calls onTurn. A
 * human drop that passes canPlace, or a bot move from Minimax, goes through place, which writes
 * grid and calls endTurn. endTurn then decides win, draw or nextTurn, with grid, turn, countPlaced
 * and grPieces' touchable flag as the shared state.
 */
package extend.relax.ui.board.tictactoe;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.SceneAssetLoader;
import extend.relax.ui.UIUtils;
import extend.relax.ui.board.caro.Caro;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;
import game.core.util.Util;

import java.util.Comparator;
import java.util.Iterator;

import events.EventBus;
import ads.AdManager;

public class BigEatSmall extends LoadableUI {


    /**
     * Set by the mode popup; when true, onTurn lets the computer play the side stored in botTurn.
     */
    boolean ai;

    /**
     * index is both the player id and the owner value of its pieces, and it also selects the child
     * of playerPos used as the starting spot.
     */
    class Player {

        Array<Piece> pieces = new Array<>();

        int index;

        public Player(int id) {
            this.index = id;
            createPieces();

        }

        void createPieces() {
            // two pieces of each of the three sizes
            for (int i = 0; i < 2; ++i)
                for (int j = 0; j < 3; ++j) {
                    Piece p = new Piece(j, index);
                    pieces.add(p);
                }

            // Ascending size gives the order 0,0,1,1,2,2, which resetPieces uses for its layout
            // and getPieceString walks backwards to list largest first.
            pieces.sort(new Comparator<Piece>() {
                @Override
                public int compare(Piece a, Piece b) {
                    return a.size - b.size;
                }
            });

            // Both players' pieces share grPieces, so setTouch enables or disables dragging for
            // both sides at once.
            for (Piece piece : pieces)
                grPieces.addActor(piece);
        }

        public void resetPieces() {
            Actor pos = playerPos.getChild(index);

            for (int i = 0; i < pieces.size; i++) {
                Piece p = pieces.get(i);
                p.placed = false;
                p.glow.setVisible(false);
                // i/2 picks a column per size and i%2 staggers the pair; e.g. i=3 (second size-1
                // piece) is offset by (200, 50) from the slot before the size-based moveY.
                GActor.get(p)
                        .pos(pos)
                        .opacity(1)
                        .moveBy(300 - i / 2 * 100, i % 2 * 50)
                        .moveY(p.size * 12);

                // Captured after layout so a rejected drop snaps back to the reset spot; the
                // one-element zIndex array lets the listener callbacks share a mutable value.
                Vector2 startPos = new Vector2(p.getX(), p.getY());
                p.toBack();
                int[] zIndex = {0};
                // Removing old listeners keeps replays from stacking a second listener that would
                // run place twice per drop.
                p.clearListeners();
                p.addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        // Returning false from touchDown means no drag or touchUp follows, so the
                        // waiting side's pieces and pieces already on the board cannot be picked
                        // up.
                        if (turn != index) {
                            return false;
                        }

                        if (p.placed)
                            return false;

                        zIndex[0] = p.getZIndex();
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void touchDragged(InputEvent event, float x, float y, int pointer) {
                        super.touchDragged(event, x, y, pointer);

                        p.setPosition(event.getStageX(), event.getStageY(), Align.center);

                        p.toFront();
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        super.touchUp(event, x, y, pointer, button);

                        // The dropped-on square actor is turned into a row and column through its
                        // name; a miss or an illegal target falls through to the snap-back below.
                        Actor hitActor = grSquare.hit(event.getStageX(), event.getStageY(), true);
                        if (hitActor != null) {
                            Util.KeyValue<Integer, Integer> pos = squareToGrid(hitActor);
                            if (canPlace(p, pos.k, pos.v)) {
                                place(p, pos.k, pos.v);
                                return;
                            }
                        }
                        // dropped outside a valid square: return to the starting spot
                        p.setPosition(startPos.x, startPos.y);
                        p.setZIndex(zIndex[0]);
                    }
                });
            }


        }
    }

    /**
     * size 0..2 sets the scale and owner picks the image "kokeshi_" plus owner; glow is shown only
     * while the piece sits on the board.
     */
    class Piece extends GGroup {


        int row;
        int col;
        boolean placed = false;
        int size;
        int owner;
        Actor glow;

        Piece(int size, int owner) {
            this.size = size;
            this.owner = owner;
            GActor.img("kokeshi_" + owner).parent(this).origin(Align.bottom);

            glow = GActor.img("kokeshi_glow").parent(this).origin(Align.bottom).get();

            setOrigin(Align.bottom);
            // Size 0 gives scale 0.4, size 1 gives 0.5 and size 2 gives 0.6.
            setScale(size * 0.1f + 0.4f);
        }

        void setCell(int row, int col) {
            this.row = row;
            this.col = col;
            placed = true;
            glow.setVisible(true);
        }

    }


    Group grPieces;
    /**
     * TOP and DOWN index players, lbName, lbScore, imgTurn and scores; turn always holds one of
     * them.
     */
    int TOP = 0, DOWN = 1;
    int turn;

    /**
     * Holds only the topmost piece per cell; a covering piece replaces the covered one here, so
     * win checks see only top pieces.
     */
    Piece[][] grid;

    /**
     * Touch stays off while the bot chooses and places; botMove(move) decides whether to give it
     * back.
     */
    private void botMove() {
        setTouch(false);
        Minimax.Board b = getBoard();

        Minimax.Move move;

        // On an empty board there is no search: a Move is built from random values in 0..2, 0..2
        // and 0..1.
        if (firstTurn()) {

            move = new Minimax.Move();
            move.set(MathUtils.random(0, 2), MathUtils.random(0, 2), MathUtils.random(0, 1));
        } else {
            move = Minimax.findBestMove(b);
        }

        botMove(move);

    }

    Player[] players;

    @Override
    public void loadView() {
        super.loadView();
        SceneAssetLoader.loadExtendAsset(Caro.CARO_ASSET_PATH, this);

        addActor(clone.findActor("ui"));

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);


        GActor.get(findActor("Mode_btn")).effBtn().addListener(() -> {
            Popup.showPopupWithSetting()
                    .desc("CHANGE MODE?")
                    .bt1("CHANGE MODE", this::showMode)
                    .bt2("CONTINUE", () -> {
                    });
        });


        grid = new Piece[3][3];
        // Must exist before the Players are built below, because createPieces adds every piece to
        // this group.
        grPieces = GActor.group().parent(this).get();

        players = new Player[2];
        for (int i = 0; i < 2; i++) {
            Player player = new Player(i);
            players[i] = player;
        }

        grSquare = findActor("square");


        playerPos = (Group) ((Group) clone.findActor("pos")).findActor("players");

        Group g0 = findActor("p" + TOP);
        Group g1 = findActor("p" + DOWN);


        lbName = new Label[2];
        lbScore = new Label[2];

        lbName[TOP] = g0.findActor("lbName");
        lbScore[TOP] = g0.findActor("lbScore");
        lbName[DOWN] = g1.findActor("lbName");
        lbScore[DOWN] = g1.findActor("lbScore");
        scores = new int[2];


        imgTurn = new Actor[2];
        imgTurn[TOP] = g0.findActor("turn");
        imgTurn[DOWN] = g1.findActor("turn");


        // Nothing starts here: play begins only once a mode button calls clearMode, which resets
        // scores and calls loadLevel.
        addMode();
        showMode();
    }

    Group grMode;

    void addMode() {
        grMode = clone.findActor("playerMode");

        GActor.get(grMode.findActor("btPlayer")).effBtn().addListener(() -> {
            ai = false;
            clearMode();
        });
        GActor.get(grMode.findActor("btPc")).effBtn().addListener(() -> {
            ai = true;
            clearMode();
        });
    }

    private void showMode() {
        UIUtils.showPopup(grMode, this);
    }

    Group grSquare;

    int botTurn = DOWN;

    /**
     * Counts occupied cells, not pieces played; covering a piece does not raise it, so 9 means
     * every cell is filled.
     */
    int countPlaced = 0;

    Group playerPos;


    void clearMode() {
        UIUtils.hidePopup(grMode);
        scores[DOWN] = 0;
        scores[TOP] = 0;
        updateScoreView();
        setName();
        loadLevel();
    }

    Actor[] imgTurn;

    void clearTurn() {
        for (Actor actor : imgTurn) {
            // Stops the bobbing action started by setTurnView and returns both turn markers to a
            // fixed height.
            GActor.get(actor).clearAction().y(-57.66f, Align.bottom);
        }

    }

    void end() {
        setTouch(false);
    }

    private void draw() {
        showWin(-1);
        end();
    }

    private void win() {
        showWin(turn);
        end();
    }

    /**
     * Always runs with the piece just placed, so the win checks only need lines through its cell.
     */
    void endTurn(Piece piece, int row, int col) {

        clearTurn();
        if (isWin(piece, row, col)) {
            // highlight the squares of every winning line
            for (Array<Piece> pieces : getLine(piece)) {
                for (Piece p : pieces) {
                    int id = getSquareId(p.row, p.col);
                    Actor square = grSquare.findActor(id + "");
                    square.getColor().a = 1f;
                }
            }


            win();
        } else if (isDraw()) {
            draw();
        } else {
            nextTurn();
        }
    }

    int getSquareId(int row, int col) {
        return row * 3 + col;
    }

    /**
     * Checked before isDraw in endTurn, so a move that fills the board and completes a line counts
     * as a win.
     */
    boolean isWin(Piece p, int row, int col) {
        if (isRowWin(p, row, col))
            return true;
        if (isColWin(p, row, col))
            return true;
        if (isDiagonal1Win(p, row, col))
            return true;
        if (isDiagonal2Win(p, row, col))
            return true;

        return false;

    }

    boolean checkPiece(Piece p, Piece t) {
        return t != null && t.owner == p.owner;
    }

    /**
     * Row and column lines pass through p's cell by construction; the diagonals need the ok flag
     * to require p to lie on them.
     */
    Array<Array<Piece>> getLine(Piece p) {
        Array<Array<Piece>> arr = new Array<>();
        {
            Array<Piece> line = new Array<>();

            for (int i = 0; i < 3; i++) {
                Piece t = grid[i][p.col];
                if (checkPiece(p, t))

                    line.add(t);
            }

            if (line.size == 3)
                arr.add(line);
        }

        {
            Array<Piece> line = new Array<>();

            for (int i = 0; i < 3; i++) {
                Piece t = grid[p.row][i];
                if (checkPiece(p, t))
                    line.add(t);
            }

            if (line.size == 3)
                arr.add(line);
        }

        {
            Array<Piece> line = new Array<>();
            boolean ok = false;
            for (int i = 0; i < 3; i++) {
                Piece t = grid[i][i];
                if (checkPiece(p, t)) {

                    line.add(t);
                    if (t == p)
                        ok = true;
                }
            }

            if (ok && line.size == 3)
                arr.add(line);
        }

        {
            Array<Piece> line = new Array<>();
            boolean ok = false;
            for (int i = 0; i < 3; i++) {
                Piece t = grid[i][2 - i];
                if (checkPiece(p, t)) {

                    line.add(t);
                    if (t == p)
                        ok = true;
                }
            }

            if (ok && line.size == 3)
                arr.add(line);
        }
        return arr;
    }

    /**
     * The board is full, or the player to move next has no piece left.
     */
    boolean isDraw() {
        // The other side is the one to move next; getPieceString is empty once all six of its
        // pieces are placed.
        return countPlaced == 9 || getPieceString(players[turn == TOP ? DOWN : TOP].pieces).isEmpty();
    }

    /**
     * Walks grid[row][i], the horizontal line through the played cell.
     */
    boolean isRowWin(Piece p, int row, int col) {

        for (int i = 0; i < 3; i++) {
            Piece t = grid[row][i];
            if (t == null)
                return false;
            if (t.owner != p.owner)
                return false;
        }

        return true;
    }

    /**
     * Walks grid[i][col], the vertical line through the played cell.
     */
    boolean isColWin(Piece p, int row, int col) {

        for (int i = 0; i < 3; i++) {
            Piece t = grid[i][col];
            if (t == null)
                return false;
            if (t.owner != p.owner)
                return false;
        }

        return true;
    }

    /**
     * Besides needing three pieces of p's owner, ok makes this true only when p itself lies on the
     * main diagonal.
     */
    boolean isDiagonal1Win(Piece p, int row, int col) {
        boolean ok = false;
        for (int i = 0; i < 3; i++) {
            Piece t = grid[i][i];
            if (t == null)
                return false;
            if (t.owner != p.owner)
                return false;
            if (t == p)
                ok = true;
        }

        return ok;
    }

    boolean isDiagonal2Win(Piece p, int row, int col) {
        boolean ok = false;
        for (int i = 0; i < 3; i++) {
            Piece t = grid[i][2 - i];
            if (t == null)
                return false;
            if (t.owner != p.owner)
                return false;
            if (t == p)
                ok = true;
        }

        return ok;
    }


    Minimax.Board getBoard() {
        // Passes the board as strings: cell codes plus each player's unplaced sizes, together with
        // whose turn it is.
        return Minimax.getBoard(getCells(), getPieceString(players[0].pieces), getPieceString(players[1].pieces), turn, false);
    }

    /**
     * A move with row or column -1 is ignored by place, leaving the turn unchanged.
     */
    void botMove(Minimax.Move move) {
        Piece p = getPiece(move);
        place(p, move.row, move.col);
        // Only a move that passes the turn gives touch back; one that ends the game keeps it off.
        setTouch(!botTurn());
    }

    Piece getPiece(Minimax.Move move) {
        // Takes the first unplaced piece of the requested size from the side to move; null when
        // none is left.
        for (Piece p : players[turn].pieces) {
            if (p.size == move.piece && !p.placed) {
                return p;
            }
        }
        return null;
    }

    Label[] lbName, lbScore;
    int[] scores;


    boolean firstTurn() {
        for (Piece[] ps : grid) {
            for (Piece p : ps) {
                if (p != null) {
                    return false;
                }
            }
        }
        return true;
    }

    // comma-separated sizes of the pieces not yet placed, largest first
    String getPieceString(Array<Piece> arr) {
        // e.g. sizes 0,0,1,1,2,2 with one size-2 piece placed gives "2,1,1,0,0,".
        String s = "";
        for (int i = arr.size - 1; i >= 0; --i) {
            Piece p = arr.get(i);
            if (p.placed) continue;
            s += p.size + ",";
        }
        return s;
    }

    // each cell is "<owner><size>", or "_" when empty
    String[][] getCells() {
        // e.g. "12" is a size-2 piece of player 1.
        String[][] cells = new String[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Piece p = grid[i][j];
                if (p != null) {
                    cells[i][j] = p.owner + "" + p.size;
                } else {
                    cells[i][j] = "_";
                }
            }
        }
        return cells;

    }


    void place(Piece p, int row, int col) {
        // A move with row or column -1 is dropped before any sound, grid write or turn change.
        if (row == -1 || col == -1)
            return;

        GSound.playEffect("soundc" + (turn + 1));

        // Only a move onto an empty cell raises countPlaced, so covering keeps it at most 9.
        if (grid[row][col] == null)
            countPlaced++;

        // Brought to the front so a covering piece draws above the one it replaces.
        p.toFront();
        grid[row][col] = p;

        int id = getSquareId(row, col);

        Actor square = grSquare.findActor(id + "");

        GActor.get(p).pos(square);

        p.setCell(row, col);

        endTurn(p, row, col);
    }

    /**
     * An empty cell always accepts; an occupied one accepts only a strictly larger opposing piece,
     * e.g. size 2 on the opponent's 1 is allowed, 1 on 1 is not.
     */
    boolean canPlace(Piece p, int row, int col) {
        Piece t = grid[row][col];

        if (t == null)
            return true;

        if (p.size <= t.size)
            return false;

        if (p.owner == t.owner)
            return false;

        return true;
    }


    // square actors are named by their index 0..8
    Util.KeyValue<Integer, Integer> squareToGrid(Actor actor) {

        // Square names are 0..8 in row-major order; e.g. "7" gives row 2, column 1.
        int id = Integer.parseInt(actor.getName());

        return new Util.KeyValue<>(id / 3, id % 3);
    }

    /**
     * turn is not reset here: a win leaves it on the winner and a draw on the last mover, so that
     * side moves first in the next game.
     */
    void loadLevel() {
        trackLevelStart();
        clearTurn();
        setTouch(true);
        countPlaced = 0;
        for (int i = 0; i < grid.length; i++)
            for (int j = 0; j < grid[i].length; j++)
                grid[i][j] = null;

        for (Actor a : grSquare.getChildren()) {
            // Hides the highlights; endTurn sets alpha to 1 on the squares of a winning line.
            a.getColor().a = 0f;
        }

        for (Player p : players)
            p.resetPieces();

        onTurn();
    }

    void onTurn() {
        setTurnView();
        // In two-player mode every turn is human, so only the turn marker changes.
        if (!ai) return;
        if (botTurn()) {
            botMove();
        }
    }

    boolean botTurn() {
        return botTurn == turn;
    }


    void setTurnView() {
        // Bobs the active player's marker up and down 10 units every 0.4 s until clearTurn stops
        // it.
        GActor.get(imgTurn[turn]).action(Actions.forever(Actions.sequence(Actions.moveBy(0, 10, 0.2f), Actions.moveBy(0, -10, 0.2f))));
    }


    void nextTurn() {
        turn = turn == TOP ? DOWN : TOP;
        onTurn();
    }

    void setTouch(boolean val) {
        grPieces.setTouchable(val ? Touchable.enabled : Touchable.disabled);
    }


    void setName() {
        lbName[TOP].setText(ai ? "PLAYER" : "PLAYER 1");
        lbName[DOWN].setText(ai ? "COMPUTER" : "PLAYER 2");
    }


    void showWin(int who) {
        GSound.playEffect("soundend");
        String s = "";
        if (who < 0) {
            s = "DRAW";

        } else {
            // The winner's name is read from its label, so it follows the mode chosen in setName.
            s = lbName[who].getText() + " WIN";
            scores[who]++;
            updateScoreView();

        }

        String ss = s;
        // The result popup opens after a one-second delay, while the end-game sound and event fire
        // at once.
        delay(1f, () -> Popup.showPopupWithSetting()
                .desc(ss)
                .bt1("REPLAY", () -> {
                    loadLevel();
                    AdManager.showInterstitial();
                })
                .bt2("CHANGE MODE", () -> {
                    showMode();
                    AdManager.showInterstitial();
                }));

        EventBus.post(EventType.END_GAME);
    }

    void updateScoreView() {
        // Refreshes both labels from scores; called after a reset and after each win.
        for (int i = 0; i < lbScore.length; i++) {
            lbScore[i].setText(scores[i] + "");
        }
    }

}

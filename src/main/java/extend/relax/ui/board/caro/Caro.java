/*
 * Runs a Caro (gomoku-style) board game on a scene2d UI, against the computer or between two
 * players on one device. loadView wires the widgets and opens the mode popup; picking a mode sets
 * ai and opens the size popup; picking a size calls loadLevel, which builds a fresh board and
 * picks who starts. Every move, by click or by the bot, goes through newPieceAt, which writes the
 * mark into boards, draws the piece and either ends the round or hands over via nextTurn and
 * onTurn. The int grid boards is the game state, with 0 for an empty cell; cells and mapCells hold
 * the matching actors at the same [row][col].
 */
package extend.relax.ui.board.caro;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

import events.EventBus;

import ads.AdManager;

public class Caro extends LoadableUI {

    public static String CARO_ASSET_PATH = "games/caro/sound";

    /**
     * Row and column steps for the four line axes: down a column, along a row, the main diagonal
     * and the anti-diagonal. getCellsOnDirection walks each one both ways.
     */
    static int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {-1, 1}};

    static class Cell {

        /**
         * A shared instance that newPieceAt overwrites on each move; posToRealPos reads it
         * straight away, so nothing keeps it.
         */
        static Cell zero = new Cell(0, 0);

        public int row;
        public int col;

        public Cell(int row, int col) {
            set(row, col);
        }

        public Cell set(int row, int col) {
            this.row = row;
            this.col = col;
            return this;
        }
    }

    int size;
    int winCount;
    /**
     * Holds 0 for empty, pc (1) or human (2). Turn 0 always writes 1 and turn 1 writes 2, so a
     * winning mark minus one is that player's index into scores and lbPlayerNames.
     */
    int[][] boards;
    Group grView;
    Label[] lbPlayerNames;
    Label lbScore;
    int turn = 0;
    float dst = 50f;
    Actor[][] cells;
    Actor[][] mapCells;
    float len;
    Actor[] imgTurn;
    Group grBoard;
    Group grPieces;
    Group playerMode;
    int[] scores = new int[2];
    int human = 2;
    int pc = 1;
    String[] markTextures = new String[]{ "03_Mini_X", "04_Mini_O" };
    String[] glows = new String[]{ "05_X_glow", "06_O_glow" };
    Group boardPrefab;
    Group grSelectMode;
    Group boardClone;
    Actor glow;
    float pieceScl;
    /**
     * The turn index the computer plays. botTurn() compares against it even in two-player mode,
     * and that is how getMark picks a mark per turn.
     */
    int botTurn = 0;
    boolean ai = true;
    int aiDepth;
    boolean firstTurn;

    private void addPlayerMode() {
        playerMode = clone.findActor("playerMode");

        GActor.get(playerMode.findActor("btPlayer")).effBtn().addListener(() -> {
            ai = false;
            showSelection();
        });

        GActor.get(playerMode.findActor("btPc")).effBtn().addListener(() -> {
            ai = true;
            showSelection();
        });
    }

    /**
     * Bridge.checkWinner is called with the whole board, so x,y are used only to find the glowing
     * lines through the last move. turn still belongs to the mover here, because nextTurn has not
     * run yet.
     */
    private boolean checkWin(int x, int y) {
        int winner = Bridge.checkWinner(boards, winCount);
        if (winner != 0) {
            winner--;
            showWin(winner);
            scores[winner]++;
            updateScoreView();

            Array<Array<Actor>> wins = getWinLines(x, y);
            for (Array<Actor> win : wins) {
                for (Actor actor : win) {
                    GActor.img(glows[turn]).parent(grPieces).pos(actor).scl(pieceScl).get();
                }
            }

            return true;
        } else if (isDraw()) {
            showWin(-1);
            return true;
        }
        return false;
    }

    /**
     * Winning run length depends on the board: 3 on a 3x3 board, 4 up to 12x12, and 5 on anything
     * larger.
     */
    private void newBoard() {
        if (size == 3) {
            winCount = 3;
        } else if (size <= 12) {
            winCount = 4;
        } else {
            winCount = 5;
        }

        boards = new int[size][size];

        len = size * 50f;

        aiDepth = 4;

        if (size % 2 == 0) {
            grBoard.moveBy(25, 0);
        }

        if (boardClone != null) {
            boardClone.remove();
        }

        // The prefab child named after the size (for example "9") is the layout for that board.
        // Its "mark" child is read only for the piece scale and then removed.
        boardClone = (Group) ActorParser.cloneActor(boardPrefab.findActor(size + ""));
        GActor.get(boardClone).parent(grView).visible(true);

        Actor mark = boardClone.findActor("mark");
        pieceScl = mark.getScaleX();
        mark.remove();

        boardClone.toBack();
        float cellSize;
        Actor bound = boardClone.findActor("bound");
        cellSize = bound.getWidth() / size;

        // The actor grids are reallocated only when the size changes. Otherwise they are reused,
        // and cells is cleared inside the loop below.
        if (mapCells == null || mapCells.length != size) {
            mapCells = new Actor[size][size];
        }

        if (cells == null || cells.length != size) {
            cells = new Actor[size][size];
        }

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                final int row = i;
                final int col = j;
                // Invisible square touch targets laid from the bound's top-left corner. With bound
                // width 300 and size 3, cellSize is 100 and cell (1,2) sits 200 right of and 100
                // below that corner, so i counts rows downward.
                Actor cel = GActor.img(GUI.getDefaultRegion())
                        .parent(boardClone)
                        .size(cellSize, cellSize)
                        .pos(bound.getX(), bound.getY(Align.top), Align.topLeft)
                        .color(Color.RED)
                        .moveBy(j * cellSize, i * -cellSize)
                        .opacity(0)
                        .addListener(new ClickListener() {
                            @Override
                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                super.touchUp(event, x, y, pointer, button);
                                // While the bot is thinking, human taps are dropped. In two-player
                                // mode every tap is accepted.
                                if (botTurn() && ai) return;
                                newPieceAt(row, col);
                            }
                        })
                        .get();
                mapCells[i][j] = cel;
                cells[i][j] = null;
            }
        }
    }

    private void nextTurn() {
        turn = turn == 0 ? 1 : 0;
        onTurn();
    }

    private void onTurn() {
        updateTurnView();
        if (!ai) return;
        // the bot searches its move on a worker thread and places it back on the main thread,
        // unless a new board has been started meanwhile
        int[][] board = boards;
        Gdx.app.postRunnable(() -> {
            if (botTurn()) {
                new Thread(() -> {
                    Cell cell = Bridge.move(board, winCount, aiDepth, firstTurn);
                    if (cell != null) {
                        Gdx.app.postRunnable(() -> {
                            if (board == boards) newPieceAt(cell.row, cell.col);
                        });
                    }
                }).start();
            }
        });
    }

    private void updateScoreView() {
        lbScore.setText(scores[0] + " - " + scores[1]);
    }

    void addSelection() {

        grSelectMode = clone.findActor("select");

        for (Actor btSelect : grSelectMode.getChildren()) {
            try {
                // Button names such as "bt15" give the board size 15. A child whose name does not
                // parse throws and simply gets no listener.
                final int val = Integer.parseInt(btSelect.getName().replace("bt", ""));
                GActor.get(btSelect).effBtn().addListener(() -> {
                    size = val;
                    loadLevel();
                    UIUtils.hidePopup(grSelectMode);
                });
            } catch (Exception e) {
            }
        }
    }

    boolean botTurn() {
        return turn == botTurn;
    }

    /**
     * Resets everything tied to one match-up: the board, all pieces, both scores and the turn
     * indicators. showSelection calls it whenever a mode is chosen.
     */
    void clearMode() {
        if (boardClone != null) {
            boardClone.remove();
        }
        grPieces.clearChildren();
        for (int i = 0; i < scores.length; i++) {
            scores[i] = 0;
        }
        updateScoreView();
        clearTurnView();
    }

    void clearTurnView() {
        for (Actor turn : imgTurn) {
            // Stops the bobbing started by updateTurnView and puts each indicator back at y 95.
            GActor.get(turn).drawable("06_X_turn").clearAction().y(95, Align.bottomLeft);
        }
    }

    int getCellValue(int x, int y) {
        return boards[x][y];
    }

    /**
     * Counts the unbroken run of the same value through (x,y) along one axis, in both directions,
     * with (x,y) itself included first. On a row of marks 1,1,1 at columns 2 to 4, starting at
     * column 3 with {0,1} gives three actors. The actors come from cells, while the values come
     * from matrix.
     */
    public Array<Actor> getCellsOnDirection(int[][] matrix, int x, int y, int[] direction) {
        Array<Actor> wins = Array.with(cells[x][y]);

        int dx = x;
        int dy = y;

        while (true) {
            dx += direction[0];
            dy += direction[1];

            if (dx >= matrix.length || dy >= matrix.length || dx < 0 || dy < 0) {
                break;
            }

            if (matrix[dx][dy] == matrix[x][y]) {
                wins.add(cells[dx][dy]);
            } else {
                break;
            }
        }

        dx = x;
        dy = y;
        while (true) {
            dx -= direction[0];
            dy -= direction[1];

            if (dx < 0 || dy < 0 || dx >= matrix.length || dy >= matrix.length) {
                break;
            }

            if (matrix[dx][dy] == matrix[x][y]) {
                wins.add(cells[dx][dy]);
            } else {
                break;
            }
        }

        return wins;
    }

    /**
     * Maps a coordinate to a grid index using 50-unit cells centred at half a cell. For example, x
     * 125 gives (125-25)/50 = 2 and y -125 gives (-125+25)/-50 = 2.
     */
    int getColByX(float x) {
        return MathUtils.round((x - dst / 2) / dst);
    }

    int getMark() {
        return botTurn() ? pc : human;
    }

    int getRowByY(float y) {
        return MathUtils.round((y + dst / 2) / (-dst));
    }

    Array<Array<Actor>> getWinLines(int x, int y) {

        Array<Array<Actor>> wins = new Array<Array<Actor>>();

        for (int[] trend : directions) {

            Array<Actor> allAtTrend = getCellsOnDirection(boards, x, y, trend);

            // Only axes whose run reaches winCount are returned, so two crossing lines made by one
            // move can both glow.
            if (allAtTrend.size >= winCount) {
                wins.add(allAtTrend);
            }
        }
        return wins;
    }

    /**
     * Only reached after checkWinner found no winner, so a full board here means a draw.
     */
    boolean isDraw() {
        for (int i = 0; i < boards.length; i++) {
            for (int j = 0; j < boards.length; j++) {
                if (boards[i][j] == 0)
                    return false;
            }
        }
        return true;
    }

    void loadLevel() {

        trackLevelStart();
        firstTurn = true;

        newBoard();

        for (int i = 0; i < boards.length; i++) {
            for (int j = 0; j < boards.length; j++) {
                boards[i][j] = 0;
            }
        }

        grPieces.clearChildren();
        // One highlight actor per round, parked off-screen until the first move moves it onto the
        // latest piece.
        glow = GActor.img(glows[0]).parent(grPieces).pos(-2000, -2000).scl(pieceScl).get();

        // The first player is random. When ai is on and 0 comes up, onTurn lets the computer open.
        turn = MathUtils.random(0, 1);

        onTurn();
    }

    @Override
    public void loadView() {
        super.loadView();

        GActor.get(clone.findActor("ui")).parent(this).visible(true);

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        GActor.get(findActor("Mode_btn")).effBtn().addListener(() -> {
            Popup.showPopupWithSetting()
                    .desc("CHANGE MODE?")
                    .bt1("CHANGE MODE", () -> {
                        showMode();
                    })
                    .bt2("CONTINUE", () -> {
                    });
        });

        grView = findActor("grView");
        lbPlayerNames = new Label[2];
        Group wrapWidget1 = grView.findActor("p1"), wrapWidget2 = grView.findActor("p2");

        lbPlayerNames[0] = wrapWidget1.findActor("lbP1");
        lbPlayerNames[1] = wrapWidget2.findActor("lbP2");

        lbScore = grView.findActor("lbScore");
        imgTurn = new Actor[2];
        imgTurn[0] = wrapWidget1.findActor("turn");
        imgTurn[1] = wrapWidget2.findActor("turn");

        grBoard = GActor.group().parent(this).get();
        // Pieces are parented to grView, so they hide with it when the mode popup is shown.
        grPieces = GActor.group().parent(grView).get();

        boardPrefab = clone.findActor("boards");

        addSelection();
        addPlayerMode();

        showMode();
    }

    void newPieceAt(int x, int y) {

        // Out-of-range coordinates, occupied cells and moves after a win are all ignored.
        try {
            if (getCellValue(x, y) != 0 || Bridge.checkWinner(boards, winCount) != 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Passed to Bridge.move by onTurn, so the search can tell that no move has been made yet
        // this round.
        firstTurn = false;
        Vector2 pos = posToRealPos(Cell.zero.set(x, y));

        Actor piece = GActor.img(markTextures[turn])
                .parent(grPieces)
                .scl(pieceScl)
                .pos(pos)
                .get();

        // Stored so getCellsOnDirection can return the piece actors of a winning line for glowing.
        cells[x][y] = piece;

        GActor.get(glow)
                .pos(pos)
                .drawable(glows[turn]);

        // Brought to the front so the highlight draws over the piece just added, not under it.
        glow.toFront();

        // Must be set before checkWin, which reads the board. getMark must also run before
        // nextTurn changes turn.
        boards[x][y] = getMark();

        GSound.playEffect("soundc" + (turn + 1));
        clearTurnView();
        // A win or a draw ends the round here, so no further turn, and no bot search, is started.
        if (checkWin(x, y)) return;

        nextTurn();
    }

    /**
     * Returns the centre of the touch cell, which is also where pieces and the glow are placed.
     */
    Vector2 posToRealPos(Cell cell) {
        Actor cel = mapCells[cell.row][cell.col];
        return new Vector2(cel.getX(Align.center), cel.getY(Align.center));
    }

    void showMode() {
        UIUtils.showPopup(playerMode, this);
        grView.setVisible(false);
    }

    void showSelection() {
        UIUtils.showPopup(grSelectMode, this);
        UIUtils.hidePopup(playerMode);
        grView.setVisible(true);
        clearMode();

        lbPlayerNames[0].setText(ai ? "COMPUTER" : "PLAYER 1");
        lbPlayerNames[1].setText(ai ? "PLAYER" : "PLAYER 2");
    }

    /**
     * i is a player index, or -1 for a draw. The popup waits one second so the final piece and
     * glow can be seen first, while END_GAME is posted at once.
     */
    void showWin(int i) {
        GSound.playEffect("soundend");
        String name = i == -1 ? "DRAW" : lbPlayerNames[i].getText() + " WIN";
        delay(1f, () -> {
            Popup.showPopupWithSetting()
                    .desc(name)
                    .bt1("REPLAY", () -> {
                        loadLevel();
                        AdManager.showInterstitial();
                    })
                    .bt2("CHANGE MODE", () -> {
                        showMode();
                        AdManager.showInterstitial();
                    });
        });
        EventBus.post(EventType.END_GAME);
    }

    /**
     * Marks whose turn it is by swapping the indicator image and bobbing it 20 units up and down,
     * 0.2 s each way, until clearTurnView stops it.
     */
    void updateTurnView() {
        GActor.get(imgTurn[turn]).drawable("07_O_ turn")
                .action(Actions.forever(Actions.sequence(Actions.moveBy(0, 20, .2f), Actions.moveBy(0, -20, .2f))));
    }
}

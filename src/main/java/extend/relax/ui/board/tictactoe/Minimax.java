/*
 * Picks a move for a 3x3 tic-tac-toe variant in which each player holds numbered piece sizes and
 * may cover a smaller opposing piece. getBoard parses string cells and comma-separated hands into
 * a Board, and findBestMove tries every legal first move for the side to play. Each first move is
 * scored by alpha-beta minimax. Search works on one Board: makeTheMove and undoTheMove change it
 * in place and must be paired in reverse order. The static fields hold search state shared by
 * every call, so only one search may run at a time.
 */
package extend.relax.ui.board.tictactoe;

import editor.util.Debug;

import java.lang.reflect.Array;

public class Minimax
{
    /**
     * Sentinels that lie beyond any real score (at most ±WIN_SCORE), so the first explored child
     * always replaces them and they serve as the opening alpha-beta window.
     */
    static int MIN    = -2000;
    static int MAX    = 2000;
    /**
     * Set by findBestMove to the side that is moving at the root; minimax scores wins from this
     * side's view.
     */
    static int player;
    static int opponent;
    /**
     * A win found at depth d scores WIN_SCORE - d, so earlier wins rank higher: a win at depth 1
     * gives 99 and one at depth 3 gives 97.
     */
    static int WIN_SCORE = 100;
    /**
     * Search statistics, reset at the start of findBestMove and logged at its end; loopCount
     * counts minimax calls that pass the depth cutoff.
     */
    static int maxDepth;
    static int loopCount;

    /**
     * A placed or held piece; owner is the player index and size ranks it for covering in
     * canPlace.
     */
    static class Piece
    {
        int owner; // which player placed this piece? 0 or 1
        int size; // 0, 1 or 2

        public Piece(int owner, int size)
        {
            this.owner = owner;
            this.size = size;
        }

        @Override
        public String toString()
        {
            return owner + "" + size;
        }
    }

    /**
     * Mutable game state that the search modifies and then restores in place, so its counters must
     * stay consistent with grid and playerPieces after every undo.
     */
    static class Board
    {
        public int turn; // whose turn it is, 0 or 1
        /**
         * Indexed grid[col][row]; a covered piece is overwritten here and is kept only on the
         * caller's stack for undo.
         */
        Piece[][] grid; //  null = empty
        /**
         * Per player, an array of slots indexed by position in the parsed hand; a slot becomes
         * null while its piece is on the grid.
         */
        Piece[][] playerPieces; // pieces of each player, null = already placed

        // support count
        int       emptyCount;
        /**
         * piecesLeft[t] counts the non-null slots of player t, and emptyCount counts null grid
         * cells; both are maintained incrementally so isMovesLeft needs no scan.
         */
        int[]     piecesLeft;

        @Override
        public String toString()
        {
            String toString = "";
            toString += "turn: " + turn;
            toString += ("\npieces: \n");
            // Prints the top row (row 2) first, left to right by column, so the text reads like
            // the board seen from above.
            for (int x = 2; x >= 0; x--)
            {
                for (int y = 0; y <= 2; y++)
                {
                    Piece p = grid[y][x];
                    if (p != null) toString += p + ",";
                    else toString += "null" + ",";
                }
                toString += "\n";
            }

            toString += ("\nplayerPieces: \n");
            for (Piece[] ps : playerPieces)
            {
                for (Piece p : ps)
                {
                    if (p != null) toString += p.size + ", ";
                }
                toString += "\n";
            }
            return toString;
        }
    }

    static class Move
    {
        int col;
        int row;
        int piece; // which piece to use

        public void set(int i, int j, int k)
        {
            col = i;
            row = j;
            piece = k;
        }

        @Override
        public String toString()
        {
            return "col: " + col + ", row: " + row + ", piece: " + piece;
        }
    }

    // This function returns true if any cell
    // of the grid is empty.
    static boolean isGridHaveEmpty(Board board)
    {
        // Uses grid.length for both dimensions, so it assumes a square grid.
        for (int i = 0; i < board.grid.length; i++)
            for (int j = 0; j < board.grid.length; j++)
                if (board.grid[i][j] == null) return true;
        return false;
    }

    /**
     * Returns false once neither hand has pieces. It also returns false when the grid is full,
     * even if covering moves remain.
     */
    static boolean isMovesLeft(Board board)
    {
        if (!remainPiece(board)) return false;
        if (board.emptyCount != 0) return true;
        return false;
    }

    static Board getBoard(String[][] pieceBoards, String pieces0, String pieces1, int turn, boolean reverse)
    {
        Board board = new Board();
        if (reverse)
        {
            board.grid = getPieceBoardsReverse(pieceBoards);
        } else
        {
            board.grid = getPieceBoardsInGame(pieceBoards);
        }
        // Creates a Piece[2][0]; both inner arrays are replaced on the next two lines.
        board.playerPieces = (Piece[][]) Array.newInstance(Piece.class, new int[]{2, 0});

        board.playerPieces[0] = getPieces(0, pieces0);
        board.playerPieces[1] = getPieces(1, pieces1);
        board.turn = turn;

        board.piecesLeft = new int[2];
        for (int i = 0; i < 2; i++) board.piecesLeft[i] = board.playerPieces[i].length;

        // Starts at 9, so this assumes a 3x3 grid and decrements once per occupied cell.
        board.emptyCount = 9;
        for (int i = 0; i < board.grid.length; i++)
            for (int j = 0; j < board.grid[i].length; j++)
                if (board.grid[i][j] != null) board.emptyCount--;

        return board;
    }

    static Piece getPiece(String item)
    {
        // Any cell string shorter than two characters, including "", means empty. Otherwise the
        // first digit is the owner and the second the size, so "12" is owner 1, size 2.
        if (item.length() <= 1) return null;
        char[] toCharArray = item.toCharArray();
        int owner = Integer.parseInt("" + toCharArray[0]);
        int size = Integer.parseInt("" + toCharArray[1]);
        return new Piece(owner, size);
    }

    static Piece[][] getPieceBoardsInGame(String[][] pieceBoards)
    {
        Piece[][] result = new Piece[pieceBoards.length][pieceBoards.length];
        for (int i = 0; i < pieceBoards.length; i++)
            for (int j = 0; j < pieceBoards.length; j++)
                result[i][j] = getPiece(pieceBoards[i][j]);
        return result;
    }

    // reads the grid rotated
    static Piece[][] getPieceBoardsReverse(String[][] pieceBoards)
    {
        Piece[][] result = new Piece[pieceBoards.length][pieceBoards.length];
        for (int i = 0; i < pieceBoards.length; i++)
            for (int j = 0; j < pieceBoards.length; j++)
                result[i][j] = getPiece(pieceBoards[2 - j][i]);
        return result;
    }

    static Piece[] getPieces(int owner, String ints)
    {
        try
        {
            // "0,0,1,1,2,2" yields six pieces with sizes 0,0,1,1,2,2 in slots 0 to 5.
            String[] split = ints.split(",");
            int[] ump = new int[split.length];
            for (int i = 0; i < split.length; i++)
                ump[i] = Integer.parseInt(split[i]);
            Piece[] rt = new Piece[ump.length];
            for (int i = 0; i < rt.length; i++)
                rt[i] = new Piece(owner, ump[i]);
            return rt;
        } catch (Exception e)
        {
            // Any parse failure, such as an empty string, gives that player an empty hand instead
            // of an exception.
            return new Piece[0];
        }
    }

    static boolean isEqual(Piece a, Piece b)
    {
        // Only ownership matters for lines, so a size 0 and a size 2 piece of the same player
        // still match.
        if (a == null || b == null) return false;
        if (a.owner == b.owner) return true;
        return false;
    }

    static boolean isWin(Board board, Move move)
    {
        Piece[][] p = board.grid;

        // Checks only the column, row and, when the moved cell lies on them, the diagonals through
        // the last move. A line elsewhere is not detected, which is enough when this runs after
        // every move.
        if (isEqual(p[move.col][0], p[move.col][1]) && isEqual(p[move.col][1], p[move.col][2])) return true;
        if (isEqual(p[0][move.row], p[1][move.row]) && isEqual(p[1][move.row], p[2][move.row])) return true;
        if (move.col == move.row && isEqual(p[0][0], p[1][1]) && isEqual(p[1][1], p[2][2])) return true;
        return move.col == 2 - move.row && isEqual(p[0][2], p[1][1]) && isEqual(p[1][1], p[2][0]);
    }

    /**
     * Returns whether any player still has pieces to place on the grid
     *
     * @param board : current state of the board
     * @return true if we still have pieces, false otherwise
     */
    static boolean remainPiece(Board board)
    {
        for (int i = 0; i < board.piecesLeft.length; i++)
        {
            if (board.piecesLeft[i] > 0) return true;
        }
        return false;
    }

    /**
     * An empty cell accepts any piece; an occupied cell accepts only a strictly larger piece of
     * the other owner. A null slot (already placed) is never placeable.
     */
    static boolean canPlace(Piece p, Board board, int col, int row)
    {
        if (p == null) return false;
        Piece p2 = board.grid[col][row];
        if (p2 == null) return true;
        return (p.owner != p2.owner && p.size > p2.size);
    }

    static int nextTurn(int turn)
    {
        return (turn == 0) ? 1 : 0;
    }

    /**
     * size is the slot index in the mover's hand, not the piece's size. The covered piece is not
     * saved here, so the caller must read grid[col][row] before this call to undo later.
     */
    static void makeTheMove(Board board, int col, int row, int size)
    {
        Piece prev = board.grid[col][row];

        Piece[] o = board.playerPieces[board.turn];
        Piece p = o[size];
        o[size] = null;
        board.grid[col][row] = p;

        board.piecesLeft[board.turn] -= 1;
        if (prev == null) board.emptyCount -= 1;

        board.turn = nextTurn(board.turn);
    }

    /**
     * Reverses makeTheMove: it flips turn back first so that t is the player who moved. It then
     * returns the piece to its slot and restores the covered piece or null.
     */
    static void undoTheMove(Board board, int col, int row, int size, Piece piece, Piece prev)
    {
        int t = nextTurn(board.turn);
        board.turn = t;
        board.playerPieces[t][size] = piece;
        board.grid[col][row] = prev;
        if (prev == null) board.emptyCount += 1;
        board.piecesLeft[t] += 1;
    }

    /**
     * Return the best move AI can do for the current state of the board
     *
     * @param board The current state of the board
     * @return the best move found
     */
    static Move findBestMove(Board board)
    {
        // Statistics and player are static, so they are reset here before each search.
        maxDepth = 0;
        loopCount = 0;

        player = board.turn;
        opponent = (player == 0) ? 1 : 0;

        Move bestMove = new Move();
        bestMove.row = -1;
        bestMove.col = -1;

        Move move = new Move();

        // Integer.MIN_VALUE lets the first legal move win even if it scores MIN. Since only a
        // strictly greater value replaces it, ties keep the earliest move in col, row, slot order.
        // If no move is legal, col and row stay -1.
        int bestVal = Integer.MIN_VALUE;
        Piece[] ps = board.playerPieces[board.turn];
        // Traverse all cells by col and row
        for (int col = 0; col < 3; col++)
        {
            for (int row = 0; row < 3; row++)
            {
                for (int size = 0; size < ps.length; size++)
                {
                    Piece piece = ps[size];
                    // Check if the piece can be placed on the cell
                    if (canPlace(piece, board, col, row))
                    {
                        Piece prev = board.grid[col][row];
                        // Make the move
                        makeTheMove(board, col, row, size);
                        // Each root move gets a fresh MIN..MAX window and starts the minimizing
                        // side at depth 0, because makeTheMove already passed the turn to the
                        // opponent.
                        move.set(col, row, size);
                        // minimax() between AI and opponent
                        int moveVal = minimax(board, 0, false, MIN, MAX, move);
                        // Undo the move
                        undoTheMove(board, col, row, size, piece, prev);
                        // If the value of the current move is more
                        // than the best value, then update best
                        if (moveVal > bestVal)
                        {
                            // Records the piece's size, not its slot index.
                            bestMove.set(col, row, piece.size);
                            bestVal = moveVal;
                        }
                    }
                }
            }
        }
        Debug.Log("bestMove", bestMove);
        Debug.Log("maxDepth", maxDepth);
        Debug.Log("loopCount", loopCount);
        return bestMove;
    }

    // This is the minimax function. It considers all
    // the possible ways the game can go and returns
    // the value of the board
    static int minimax(Board board, int depth, boolean isDecidingMove, int alpha, int beta, Move move)
    {
        // The horizon check comes before the win check, so positions at depth 5 score 0 like a
        // tie, even a winning one.
        if (depth == 5) return 0;
        loopCount++;
        maxDepth = Math.max(maxDepth, depth);
        // If the last move won the game, score it for the AI player,
        // preferring shorter wins
        if (isWin(board, move))
        {
            // The piece on the moved cell belongs to whoever just moved, so its owner tells whose
            // line was completed.
            if (board.grid[move.col][move.row].owner == player) return WIN_SCORE - depth;
            return -WIN_SCORE + depth;
        }

        // If there are no more moves and no winner then it is a tie
        if (!isMovesLeft(board)) return 0;

        // If this is maximizer’s move
        if (isDecidingMove)
        {
            // If the side to play has no placeable piece, no child is explored and MIN (-2000) is
            // returned.
            int best = MIN;
            boolean breakLoop = false;
            // Loop through all cells
            Piece[] piecesLeft = board.playerPieces[board.turn];
            // Child order here is slot, then column, then row, unlike the root's column-first
            // order; breakLoop is checked at each level to exit all three loops on a cutoff.
            for (int size = 0; size < piecesLeft.length; size++)
            {
                if (breakLoop) break;
                Piece piece = piecesLeft[size];
                if (piece == null) continue;
                for (int col = 0; col < 3; col++)
                {
                    if (breakLoop) break;
                    for (int row = 0; row < 3; row++)
                    {
                        if (breakLoop) break;
                        if (canPlace(piece, board, col, row))
                        {
                            Piece prev = board.grid[col][row];
                            // Make the move
                            makeTheMove(board, col, row, size);
                            move.set(col, row, piece.size);
                            // The shared Move object is overwritten by deeper calls, but each call
                            // reads it in isWin before its own loop sets it again.
                            int s = minimax(board, depth + 1, !isDecidingMove, alpha, beta, move);
                            // Calculate the function value and take maximum
                            best = Math.max(best, s);
                            // Undo the move
                            undoTheMove(board, col, row, size, piece, prev);
                            // Raising alpha passes the maximizer's guaranteed score to later
                            // siblings. Once beta <= alpha, the minimizer above already has a
                            // better option, so the remaining children cannot matter.
                            alpha = Math.max(alpha, best);
                            // Alpha Beta Pruning
                            if (beta <= alpha)
                            {
                                breakLoop = true;
                            }
                        }
                    }
                }
            }
            return best;
        }
        // If this is minimizer’s move
        else
        {
            // Mirrors the maximizer: with no legal move this returns MAX (2000).
            int best = MAX;
            boolean breakLoop = false;
            // Loop through all pieces
            Piece[] piecesLeft = board.playerPieces[board.turn];
            for (int size = 0; size < piecesLeft.length; size++)
            {
                if (breakLoop) break;
                Piece piece = piecesLeft[size];
                if (piece == null) continue;

                for (int col = 0; col < 3; col++)
                {
                    if (breakLoop) break;
                    for (int row = 0; row < 3; row++)
                    {
                        if (breakLoop) break;
                        if (canPlace(piece, board, col, row))
                        {
                            Piece prev = board.grid[col][row];
                            // Make the move
                            makeTheMove(board, col, row, size);
                            // Only col and row are read by isWin, so the piece field carries the
                            // slot index here.
                            move.set(col, row, size);
                            int s = minimax(board, depth + 1, !isDecidingMove, alpha, beta, move);
                            // Calculate the function value and take minimum
                            best = Math.min(best, s);
                            // Undo the move
                            undoTheMove(board, col, row, size, piece, prev);
                            // Lowering beta records the best score the minimizer can force so far,
                            // which cuts off siblings once it falls to alpha.
                            beta = Math.min(beta, best);
                            // Alpha Beta Pruning
                            if (beta <= alpha)
                            {
                                breakLoop = true;
                            }
                        }
                    }
                }
            }
            return best;
        }
    }

    // Driver code
    public static void main(String[] args)
    {
        // Starts from an empty board with both hands holding sizes 0,0,1,1,2,2 and player 0 to
        // move; the rotated reading has no effect on an empty grid.
        Board board = getBoard(new String[][]{{"", "", ""}, {"", "", ""}, {"", "", ""},}, "0,0,1,1,2,2", "0,0,1,1,2,2", 0, true);
        Debug.Log("board", board);
        findBestMove(board);
    }
}

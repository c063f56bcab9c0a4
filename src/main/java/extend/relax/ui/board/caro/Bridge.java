package extend.relax.ui.board.caro;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules and bot search for {@link Caro}. Boards are indexed boards[row][col] and hold 0 for empty,
 * 1 for the bot's mark and 2 for the human's mark. The search works on a copy, so the caller's board
 * is only read.
 */
public class Bridge {

    static final int AI = 1;
    static final int HUMAN = 2;
    static final int WIN = 1000000000;
    /** Cells farther than this from every stone are not tried. */
    static final int RADIUS = 2;
    /** Only this many of the best-looking cells are searched at each node. */
    static final int MAX_MOVES = 10;

    /**
     * Returns the mark (1 or 2) that has winCount or more in a row, in any direction, or 0 if
     * nobody has. A full board without a line also gives 0; Caro tests for the draw itself.
     */
    public static int checkWinner(int[][] boards, int winCount) {
        int size = boards.length;
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                int mark = boards[row][col];
                if (mark == 0) continue;
                for (int[] dir : Caro.directions) {
                    if (runFrom(boards, row, col, dir, mark) >= winCount) return mark;
                }
            }
        }
        return 0;
    }

    /**
     * Finds the bot's move (mark 1) with an alpha-beta search aiDepth plies deep, counting the
     * bot's own move. firstTurn means no piece is on the board yet, so the bot takes the centre.
     * Returns null if no cell is free.
     */
    public static Caro.Cell move(int[][] boards, int winCount, int aiDepth, boolean firstTurn) {
        int size = boards.length;
        int[][] board = new int[size][];
        for (int i = 0; i < size; i++) board[i] = boards[i].clone();

        int center = size / 2;
        if (firstTurn && board[center][center] == 0) return new Caro.Cell(center, center);

        List<int[]> moves = candidates(board, winCount);
        if (moves.isEmpty()) {
            if (board[center][center] == 0) return new Caro.Cell(center, center);
            return null;
        }

        int depth = Math.max(1, aiDepth);
        int[] best = moves.get(0);
        int bestScore = -WIN - 1;
        int alpha = -WIN - 1;
        for (int[] m : moves) {
            board[m[0]][m[1]] = AI;
            int score;
            if (isWinAt(board, m[0], m[1], winCount)) {
                score = WIN;
            } else {
                score = minimax(board, winCount, depth - 1, false, alpha, WIN + 1, 1);
            }
            board[m[0]][m[1]] = 0;
            // Strict > keeps the earlier, better-looking cell among equal scores.
            if (score > bestScore) {
                bestScore = score;
                best = m;
            }
            alpha = Math.max(alpha, score);
        }
        return new Caro.Cell(best[0], best[1]);
    }

    /**
     * Scores the board for the bot. A win found after `ply` moves scores WIN - ply (or -WIN + ply
     * for the human), so nearer wins and farther losses are preferred.
     */
    private static int minimax(int[][] board, int winCount, int depth, boolean aiTurn, int alpha, int beta, int ply) {
        if (depth == 0) return evaluate(board, winCount);

        List<int[]> moves = candidates(board, winCount);
        if (moves.isEmpty()) return 0;

        int mark = aiTurn ? AI : HUMAN;
        int best = aiTurn ? -WIN - 1 : WIN + 1;
        for (int[] m : moves) {
            board[m[0]][m[1]] = mark;
            int score;
            if (isWinAt(board, m[0], m[1], winCount)) {
                score = aiTurn ? WIN - ply : -WIN + ply;
            } else {
                score = minimax(board, winCount, depth - 1, !aiTurn, alpha, beta, ply + 1);
            }
            board[m[0]][m[1]] = 0;
            if (aiTurn) {
                best = Math.max(best, score);
                alpha = Math.max(alpha, best);
            } else {
                best = Math.min(best, score);
                beta = Math.min(beta, best);
            }
            if (beta <= alpha) break;
        }
        return best;
    }

    /**
     * Empty cells within RADIUS of a stone, best first by cellScore, at most MAX_MOVES of them.
     */
    private static List<int[]> candidates(int[][] board, int winCount) {
        int size = board.length;
        List<int[]> moves = new ArrayList<>();
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (board[row][col] != 0 || !nearStone(board, row, col)) continue;
                moves.add(new int[]{row, col, cellScore(board, row, col, winCount)});
            }
        }
        moves.sort((a, b) -> b[2] - a[2]);
        if (moves.size() > MAX_MOVES) return new ArrayList<>(moves.subList(0, MAX_MOVES));
        return moves;
    }

    private static boolean nearStone(int[][] board, int row, int col) {
        int size = board.length;
        for (int r = Math.max(0, row - RADIUS); r <= Math.min(size - 1, row + RADIUS); r++) {
            for (int c = Math.max(0, col - RADIUS); c <= Math.min(size - 1, col + RADIUS); c++) {
                if (board[r][c] != 0) return true;
            }
        }
        return false;
    }

    /**
     * How much an empty cell matters to either side: the line score of every window of winCount
     * cells through it, for both marks, so cells that build a line and cells that block one both
     * rank high.
     */
    private static int cellScore(int[][] board, int row, int col, int winCount) {
        int score = 0;
        for (int[] dir : Caro.directions) {
            for (int back = 0; back < winCount; back++) {
                int startRow = row - back * dir[0];
                int startCol = col - back * dir[1];
                int window = windowScore(board, startRow, startCol, dir, winCount);
                score += Math.abs(window);
            }
        }
        return score;
    }

    /**
     * Sum of windowScore over every window of winCount cells on the board: positive is good for
     * the bot.
     */
    private static int evaluate(int[][] board, int winCount) {
        int size = board.length;
        int score = 0;
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                for (int[] dir : Caro.directions) {
                    score += windowScore(board, row, col, dir, winCount);
                }
            }
        }
        return score;
    }

    /**
     * Scores the winCount cells from (row, col) along dir. A window holding stones of one mark only
     * is worth 10^(stones - 1), positive for the bot and negative for the human; a mixed, empty or
     * off-board window is worth 0.
     */
    private static int windowScore(int[][] board, int row, int col, int[] dir, int winCount) {
        int size = board.length;
        int endRow = row + (winCount - 1) * dir[0];
        int endCol = col + (winCount - 1) * dir[1];
        if (row < 0 || col < 0 || row >= size || col >= size) return 0;
        if (endRow < 0 || endCol < 0 || endRow >= size || endCol >= size) return 0;

        int ai = 0;
        int human = 0;
        for (int i = 0; i < winCount; i++) {
            int mark = board[row + i * dir[0]][col + i * dir[1]];
            if (mark == AI) ai++;
            else if (mark == HUMAN) human++;
        }
        if (ai > 0 && human > 0) return 0;
        if (ai > 0) return pow10(ai - 1);
        if (human > 0) return -pow10(human - 1);
        return 0;
    }

    private static int pow10(int n) {
        int value = 1;
        for (int i = 0; i < n; i++) value *= 10;
        return value;
    }

    /** Whether the stone at (row, col) is part of a line of winCount or more. */
    private static boolean isWinAt(int[][] board, int row, int col, int winCount) {
        int mark = board[row][col];
        for (int[] dir : Caro.directions) {
            int back = runFrom(board, row, col, new int[]{-dir[0], -dir[1]}, mark);
            int forward = runFrom(board, row, col, dir, mark);
            if (back + forward - 1 >= winCount) return true;
        }
        return false;
    }

    /** Number of cells of the given mark in an unbroken run from (row, col) along dir, itself included. */
    private static int runFrom(int[][] board, int row, int col, int[] dir, int mark) {
        int size = board.length;
        int count = 0;
        while (row >= 0 && col >= 0 && row < size && col < size && board[row][col] == mark) {
            count++;
            row += dir[0];
            col += dir[1];
        }
        return count;
    }
}

/*
 * Keeps the best score for each of four games, each starting at zero.
 */
package extend.save;

public class HighScore {
    public int blockPuzzle = 0;
    public int tetris = 0;
    public int ballSort = 0;
    public int ballVsBlock = 0;
}

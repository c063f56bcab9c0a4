/*
 * Runs an 8x8 block-placing puzzle on a scene2d stage. loadView builds the board's image actors
 * and then calls loadLevel, which resets state and deals three shapes to drag. Dragging a piece
 * calls drag to snap it to the nearest free grid anchor and show a preview, and releasing it calls
 * drop, which marks the cells in grids, clears full lines, scores, and deals a new hand once all
 * three are placed. After each drop, isLose checks whether any unplaced piece still fits; if none
 * does, an end-game popup offers replay or revive.
 */
package extend.relax.ui.tetris;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import game.core.scene2d.GActor;
import editor.object.cb.Run;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GSound;

import events.EventBus;
import ads.AdManager;

import java.util.Iterator;

public class BlockPuzzle extends LoadableUI {

  public static String BLOCK_PUZZLE_PATH = "games/blockpuzzle";
  /**
   * Indexed by a piece's regionIndex; loadView loads blockRegions in this same order.
   */
  static String[] regionNames = {
      "block_yellow",
      "block_blue",
      "block_pink",
      "block_green",
      "block_orange",
      "block_pupple",
      "block_red"
  };
  Actor bound;
  Group grDrop;
  Group grChoose;
  Group grView;
  Group grDragPiece;
  /**
   * Shape templates, where the list index is the pieceId; shape[i][j] true marks a block, with i
   * offsetting along x and j along y.
   */
  Array<boolean[][]> pieces = new Array<>();
  /**
   * The current hand of up to three pieces; placed pieces stay here with dropped set until the
   * whole hand is used.
   */
  Array<Piece> dragPieces = new Array<>();
  Actor show_block;
  /**
   * Preview layer: one hidden image per grid cell, shown to outline where a dragged piece would
   * land.
   */
  Actor[][] chooseActors;
  /**
   * Placed layer at the same positions as chooseActors; a visible image means an occupied cell.
   */
  Actor[][] dropActors;
  TextureRegion[] blockRegions;
  int score;
  Label lbScore, lbHighScore;
  /**
   * True means occupied; loops use grids.length for both dimensions, so the board must stay
   * square.
   */
  boolean[][] grids = new boolean[8][8];

  public BlockPuzzle() {
  }

  private void checkEndGame() {
    if (isLose()) {
      setEndGame();
    }
  }

  /**
   * Only the lines crossed by the piece's bounding box are tested, since a drop can complete no
   * other line. Cells are collected before any are emptied, so a crossing row and column are both
   * detected.
   */
  private void checkGrid(Piece piece, Cell cell) {
    Array<Cell> cs = new Array<>();
    for (int i = 0; i < piece.shape.length; i++) {
      int ii = i + cell.row;
      if (checkIFull(ii)) cs.addAll(getI(ii));
    }
    for (int j = 0; j < piece.shape[0].length; j++) {
      int jj = j + cell.column;
      if (checkJFull(jj)) cs.addAll(getJ(jj));
    }
    if(cs.size > 0) {
      for(Cell ct: cs) {
        removePos(ct);
      }
      // Each collected entry scores 10: one full line gives 80, and a full row plus a full column
      // gives 160, because their shared cell is listed twice.
      setScore(score +=10 * cs.size);
      GSound.playEffect("sfx_correct");
    }
  }

  private boolean containPieceId(int pid) {
    for (Piece i : dragPieces) {
      if (i.pieceId == pid) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the anchor cell where the piece would land, or null, and redraws the preview in the
   * piece's colour as a side effect.
   */
  private Cell drag(Piece piece) {
    clearChooseActor();
    setChooseActorRegion(blockRegions[piece.regionIndex]);
    // The stage position of the centre of the piece's shape[0][0] block, which is what gets
    // matched to a grid cell centre.
    Vector2 pt = new Vector2(piece.getX() + piece.origin.x, piece.getY() + piece.origin.y);
    // With rank 1 this returns the choose actor whose centre is closest to pt.
    Actor nearestActor = grChoose.getChildren().selectRanked((t1, t2) -> {
      float d1 = Vector2.dst(t1.getX(Align.center), t1.getY(Align.center), pt.x, pt.y);
      float d2 = Vector2.dst(t2.getX(Align.center), t2.getY(Align.center), pt.x, pt.y);
      return d1 > d2 ? 1 : -1;
    }, 1);
    //if so far return null
    float dst = Vector2.dst(nearestActor.getX(Align.center), nearestActor.getY(Align.center), pt.x, pt.y);
    // The piece snaps only when it is within 1.1 cell widths of a grid cell's centre. Otherwise no
    // preview is shown and the drop does nothing.
    if (dst > nearestActor.getWidth() * 1.1f) {
      return null;
    }
    Cell cell = (Cell) nearestActor.getUserObject();
    if (checkValid(piece.shape, cell.row, cell.column)) {
      setChooseActor(piece.shape, cell.row, cell.column);
      return cell;
    }
    return null;
  }

  /**
   * Precondition: cell came from drag, so every block of the shape fits on empty cells.
   */
  private void drop(Piece piece, Cell cell) {
    GSound.playEffect("blockpuzzle_drop");
    clearChooseActor();
    piece.remove();
    traverseTrue(piece.shape, cell.row, cell.column, (i, j) -> {
      // clearAction stops any fade-out still running from an earlier removePos on this cell, and
      // the opacity is reset after that fade.
      GActor.get(dropActors[i][j]).clearAction().opacity(1).visible(true);
      ((Image) dropActors[i][j]).setDrawable(new TextureRegionDrawable(blockRegions[piece.regionIndex]));
      grids[i][j] = true;
    });
    checkGrid(piece, cell);
    piece.dropped = true;
    // The hand is refilled only when every piece in it has been placed, and the refill runs before
    // the loss check so the new pieces count.
    if (dragPieces.size == countDroppedPieces()) {
      dragPieces.clear();
      newDragPieces();
    }
    checkEndGame();
  }

  private void initPieces() {
    pieces.add(new boolean[][]{
        {true}
    });
    pieces.add(new boolean[][]{
        {false, true, false},
        {true, true, true}
    });
    pieces.add(new boolean[][]{
        {true, false},
        {true, false},
        {true, true},
    });
    pieces.add(new boolean[][]{
        {true, true},
        {false, true}
    });
    pieces.add(new boolean[][]{
        {true},
        {true},
        {true},
        {true},
    });
    pieces.add(new boolean[][]{
        {true, true, true},
        {true, true, true},
        {true, true, true}
    });
  }

  /**
   * The loop always ends, since there are six shapes and at most two others in the hand, so each
   * hand holds distinct shapes.
   */
  private Piece newPiece() {
    int pid;
    while (true) {
      pid = MathUtils.random(0, pieces.size - 1);
      if (!containPieceId(pid)) {
        break;
      }
    }
    Piece piece = new Piece(pid, pieces.get(pid), MathUtils.random(0, blockRegions.length - 1));

    setPieceDrag(piece);

    grDragPiece.addActor(piece);
    return piece;
  }

  /**
   * Empties every cell in rows 0 to 3, half the board, with the usual fade-out.
   */
  private void revive() {
    for (int j = 0; j < 4; j++) {
      for (int i = 0; i < grids.length; i++) {
        removePos(new Cell(j, i));
      }
    }
  }

  private void setChooseActorRegion(TextureRegion region) {
    for (Actor i : grChoose.getChildren()) {
      ((Image) i).setDrawable(new TextureRegionDrawable(region));
    }
  }

  /**
   * Saves the high score immediately and shows the popup one second later.
   */
  private void setEndGame() {
    EventBus.post(EventType.END_GAME);
    GSound.playEffect("sfx_die");
    setHighScore();
    delay(1f, () -> {
      Popup pp = Popup.showPopupWithSetting().title("END").desc("SCORE: " + score);

      pp.bt1("REPLAY", () -> {
        // REPLAY resets the board through loadLevel before the interstitial is requested.
        loadLevel();
        AdManager.showInterstitial();
      }).bt3("REVIVE", () -> {
        // The popup is shown again through the first callback, and revive is passed as the second.
        AdManager.showRewarded(() -> {
          pp.show();
        }, () -> revive());
      });
    });
  }

  private void setScore(int score) {
    this.score = score;
    lbScore.setText("" + this.score);
  }

  private void sortDragPieces() {
    for (int i = 0; i < dragPieces.size; i++) {
      // Lays the hand out at show_block at half scale with x offsets -200, 0 and +200 for indices
      // 0, 1 and 2.
      GActor.get(dragPieces.get(i)).pos(show_block).moveX((i - 1) * 200).scl(0.5f);
    }
  }

  /**
   * Tries every one of the 64 anchors and stops at the first placement that fits.
   */
  boolean canDrop(Piece piece) {
    for (int i = 0; i < grids.length; i++) {
      for (int j = 0; j < grids.length; j++) {
        if (canDrop(piece, i, j)) {
          return true;
        }
      }
    }
    return false;
  }

  boolean checkIFull(int i) {
    for (int j = 0; j < grids[i].length; j++) {
      if (empty(i, j)) {
        return false;
      }
    }
    return true;
  }

  boolean checkJFull(int j) {
    for (int i = 0; i < grids.length; i++) {
      if (empty(i, j)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Only true blocks are checked, so empty corners of a shape may hang outside the board.
   */
  boolean checkValid(boolean[][] shape, int i0, int j0) {
    for (int i = 0; i < shape.length; i++) {
      for (int j = 0; j < shape[i].length; j++) {
        if (shape[i][j]) {
          if (!checkValid(i0 + i, j0 + j)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  void clearChooseActor() {
    for (Actor i : grChoose.getChildren()) {
      i.setVisible(false);
    }
  }

  void clearDropActor() {
    for (Actor i : grDrop.getChildren()) {
      i.setVisible(false);
    }
  }

  void clearGrid() {
    for (int i = 0; i < grids.length; i++) {
      for (int j = 0; j < grids.length; j++) {
        emptyCell(i, j);
      }
    }
  }

  int countDroppedPieces() {
    int c = 0;
    for (Piece i : dragPieces) {
      if (i.dropped) {
        c++;
      }
    }
    return c;
  }

  boolean empty(int i, int j) {
    return !grids[i][j];
  }

  void emptyCell(int i, int j) {
    grids[i][j] = false;
  }

  Array<Cell> getI(int i) {
    Array<Cell> list = new Array<>();
    for (int j = 0; j < grids.length; j++) {
      list.add(new Cell(i, j));
    }
    return list;
  }

  Array<Cell> getJ(int j) {
    Array<Cell> list = new Array<>();
    for (int i = 0; i < grids[j].length; i++) {
      list.add(new Cell(i, j));
    }
    return list;
  }

  /**
   * Placed pieces are ignored; the game is lost when no remaining piece fits anywhere.
   */
  boolean isLose() {
    for (Piece i : dragPieces) {
      if (!i.dropped && canDrop(i)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Needs loadView to have assigned the groups and labels first; setHighScore runs after the score
   * reset, so it only refreshes the label.
   */
  void loadLevel() {
    trackLevelStart();
    clearChooseActor();
    clearDropActor();
    clearGrid();
    dragPieces.clear();
    grDragPiece.clearChildren();
    setScore(0);
    setHighScore();
    newDragPieces();
  }

  @Override
  public void loadView() {
    // The groups and labels found below must be set before initPieces and loadLevel run at the
    // end.
    super.loadView();
    addActor(clone.findActor("ui"));
    UIUtils.btMenu(findActor("icon_setting"));
    UIUtils.btGuide(findActor("btn_tut"), this);
    UIUtils.btFavorite(findActor("btn_heart"), this);
    grView = findActor("grView");
    bound = grView.findActor("bound");
    show_block = grView.findActor("show_block");
    grChoose = grView.findActor("grChoose");
    grDrop = grView.findActor("grDrop");
    grDragPiece = grView.findActor("grDragPiece");
    lbScore = findActor("lbScore");
    lbHighScore = findActor("lbHighScore");

    blockRegions = new TextureRegion[regionNames.length];
    for (int i = 0; i < blockRegions.length; i++) {
      blockRegions[i] = LoaderImp.getTextureRegion(regionNames[i]);
    }
    chooseActors = new Actor[grids.length][grids.length];
    dropActors = new Actor[grids.length][grids.length];
    // Cell size is the bound width divided by 8; cell (i, j) sits i cells right of and j cells
    // above bound's bottom-left corner.
    float w = bound.getWidth() / grids.length;
    for (int i = 0; i < grids.length; i++) {
      for (int j = 0; j < grids.length; j++) {
        Actor ca = GActor.img("block_yellow").parent(grChoose).pos(bound.getX(), bound.getY(), Align.bottomLeft).moveBy(i * w, j * w).get();
        // drag reads this Cell back from the nearest actor to learn its grid coordinates.
        ca.setUserObject(new Cell(i, j));
        chooseActors[i][j] = ca;
        Actor cd = GActor.img("block_yellow").parent(grDrop).pos(ca).get();
        dropActors[i][j] = cd;
      }
    }
    initPieces();
    loadLevel();
  }

  void newDragPieces() {
    // Tops the hand up to three pieces; loadLevel and drop call this only after clearing
    // dragPieces.
    while (dragPieces.size < 3) {
      Piece p = newPiece();
      dragPieces.add(p);
    }
    sortDragPieces();
  }

  void removePos(Cell cr) {
    // Only the cell is emptied at once; the image fades out over 0.3 s before it is hidden.
    GActor.get(dropActors[cr.row][cr.column]).action(Actions.sequence(Actions.fadeOut(0.3f), Actions.visible(false)));
    emptyCell(cr.row, cr.column);
  }

  /**
   * Assumes the shape fits at (i0, j0); drag calls this only after checkValid passes.
   */
  void setChooseActor(boolean[][] shape, int i0, int j0) {
    for (int i = 0; i < shape.length; i++) {
      for (int j = 0; j < shape[i].length; j++) {
        int i1 = i + i0;
        int j1 = j + j0;
        if (shape[i][j]) {
          chooseActors[i1][j1].setVisible(true);
        }
      }
    }
  }

  void setHighScore() {
    // The stored best score is updated and saved only when the current score beats it.
    if (UserData.get().highScore.blockPuzzle < score) {
      UserData.get().highScore.blockPuzzle = score;
      UserData.get().save();
    }
    lbHighScore.setText("" + UserData.get().highScore.blockPuzzle);
  }

  void setPieceDrag(Piece p) {

    // Each piece gets its own listener, whose fields keep that drag's state between touch events.
    p.addListener(new ClickListener() {
      Cell lastCell;
      Vector2 grabOffset = new Vector2();
      Vector2 startPosition = new Vector2();

      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        p.highlightGroup.setVisible(true);
        p.toFront();
        // The offset from the grab point to the piece's position keeps the piece from jumping
        // under the finger.
        grabOffset.set(event.getStageX(), event.getStageY()).sub(p.getX(), p.getY());
        lastCell = null;
        startPosition.set(p.getX(), p.getY());
        // The hand is shown at half scale, so the piece is restored to full size while dragged to
        // match the grid.
        p.setScale(1);
        return super.touchDown(event, x, y, pointer, button);
      }

      @Override
      public void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
        p.setPosition(event.getStageX() - grabOffset.x, event.getStageY() - grabOffset.y);
        lastCell = drag(p);
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        p.highlightGroup.setVisible(false);
        // lastCell holds the result of the last drag move, so releasing over an invalid spot sends
        // the piece back to the hand.
        if (lastCell != null) {
          drop(p, lastCell);
        } else {
          sortDragPieces();
        }
      }
    });
  }

  /**
   * Visits every cell of the shape's bounding box, translated by (i0, j0), passing whether it is a
   * block.
   */
  void traverse(boolean[][] shape, int i0, int j0, Run.ICallback3<Integer, Integer, Boolean> callback) {
    for (int i = 0; i < shape.length; i++) {
      for (int j = 0; j < shape[i].length; j++) {
        int i1 = i + i0;
        int j1 = j + j0;
        callback.run(i1, j1, shape[i][j]);
      }
    }
  }

  void traverseTrue(boolean[][] shape, int i0, int j0, Run.ICallback2<Integer, Integer> callback) {
    traverse(shape, i0, j0, (i, j, b) -> {
      if (b) {
        callback.run(i, j);
      }
    });
  }

  boolean canDrop(Piece p, int i, int j) {
    if (checkValid(p.shape, i, j)) {
      return true;
    }
    return false;
  }

  /**
   * True only for an in-bounds, unoccupied cell.
   */
  boolean checkValid(int i, int j) {
    if (i < 0 || i >= grids.length || j < 0 || j >= grids.length) {
      return false;
    }
    if (!empty(i, j)) {
      return false;
    }
    return true;
  }

  static class Cell {

    int row;
    int column;

    public Cell(int x, int y) {
      row = x;
      column = y;
    }

  }

  /**
   * A draggable group of block images for one shape, centred on its local origin.
   */
  class Piece extends Group {

    Group highlightGroup;
    Vector2 origin;
    boolean dropped;
    int regionIndex;
    int pieceId;
    boolean[][] shape;

    Piece(int id, boolean[][] shape, int regionIndex) {
      dropped = false;
      pieceId = id;
      this.shape = shape;
      this.regionIndex = regionIndex;
      TextureRegion region = blockRegions[regionIndex];
      float w = region.getRegionWidth();
      // The highlight group is added before the blocks, so its enlarged glow images draw behind
      // them.
      highlightGroup = GActor.group().parent(this).visible(false).get();
      for (int i = 0; i < shape.length; i++) {
        for (int j = 0; j < shape[i].length; j++) {
          if (shape[i][j]) {
            // Block size comes from the texture's pixel width, not from the grid cell width.
            Actor a = GActor.img(region).parent(this).pos(0, 0, Align.bottomLeft).moveBy(i * w, j * w).get();
            GActor.img("efx_choose").parent(highlightGroup).scl(1.1f).pos(a).get();
          }
        }
      }
      // Moving every child, the highlight group included, by half the bounding box centres the
      // shape on the group's origin; origin then becomes the centre of block (0, 0), for example
      // (-72, -24) for a 3x1 shape with 48-pixel blocks.
      float h = shape.length * w;
      float k = shape[0].length * w;
      for (Actor i : getChildren()) {
        i.moveBy(-h / 2, -k / 2);
      }
      origin = new Vector2(-h / 2 + w / 2, -k / 2 + w / 2);
    }

  }
}

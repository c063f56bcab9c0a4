/*
 * Runs a cut-the-candy level. A level group is cloned from the levels template, its hidden point
 * paths become chains of rectangular hit areas, and the player drags a needle along them. Each
 * drag event moves the needle and passes its position to CandyPath.update. That call cuts the
 * current piece when the needle reaches the next piece's path, and restarts the level when the
 * needle strays off both. Cut pieces collect in cuttedPieces; when that set holds as many actors
 * as the level has pieces, a popup offers the next level or a replay.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import editor.util.GUI;

import events.EventBus;

import ads.AdManager;

public class Candy extends LoadableUI {

    @Override
    public void loadView() {
        super.loadView();
        UIUtils.setOrientation(false);
        addActor(clone.findActor("ui"));
        needle = clone.findActor("grNeedle");
        // The needle is added after the ui group so it draws above it; loadLevel calls toFront
        // again because each new level is added later.
        addActor(needle);

        levelData = clone.findActor("levels");
        // grLevel holds everything that belongs to the current level (the cloned level, its paths,
        // the guide label and the red trail dots), so clearing it in loadLevel resets them all; it
        // takes no touches itself.
        grLevel = GActor.group().parent(this).touchable(Touchable.disabled).get();
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        UIUtils.setScroll(this, levelData, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                levelId = id;
                loadLevel();
            }

            @Override
            public void onSetCloneItem(Group g) {
                // Scroll thumbnails show only the candy: the path points are dropped and every
                // piece is reset to white.
                g.findActor("paths").remove();
                Group grPieces = g.findActor("pieces");
                for (Actor actor : grPieces.getChildren())
                    actor.setColor(Color.WHITE);
            }
        }, -20);

        // The set must exist before the first loadLevel, which clears it.
        cuttedPieces = new ObjectSet<>();
        levelId = 0;
        loadLevel();
    }

    boolean checkWin() {
        // The set ignores duplicates, so the same actor cut twice counts once; the level is won
        // when its size equals the current level's piece count, e.g. 4 of 4.
        return cuttedPieces.size == grPieces.getChildren().size;
    }

    void lose() {
        // Dropping keyboard, scroll and touch focus stops the drag that strayed before loadLevel
        // rebuilds the path and replaces the needle's listener.
        GStage.get().getStage().unfocusAll();
        loadLevel();
        GSound.playEffect("candy_fail");
    }

    void win() {
        // The popup appears after GameConfig.DELAY_POPUP while the success sound plays at once;
        // CONTINUE advances levelId, which loadLevel wraps to 0 past the last level, and REPLAY
        // reloads the same id.
        delay(GameConfig.DELAY_POPUP, () -> {
            Popup.showPopupWithSetting().
                    desc("COMPLETED").
                    bt1("CONTINUE", () -> {
                        levelId++;
                        loadLevel();
                        AdManager.showInterstitial();
                    }).
                    bt2("REPLAY", () -> {
                        loadLevel();
                        AdManager.showInterstitial();
                    });
            EventBus.post(EventType.END_GAME);
        });
        GSound.playEffect("candy_success");
    }

    void cut(Actor actor) {
        cuttedPieces.add(actor);
        // The pivot is the first child of the piece's grandparent; the piece moves 400 units
        // straight away from it over one second, then hides, e.g. pivot (0,0) and piece (30,40)
        // give direction (0.6,0.8) and a move of (240,320).
        Actor pivot = actor.getParent().getParent().getChild(0);

        Vector2 cutDir = GUI.actorStagePos(actor).sub(GUI.actorStagePos(pivot)).nor().scl(400);
        GActor.get(actor).action(Actions.sequence(
                Actions.moveBy(cutDir.x, cutDir.y, 1f),
                Actions.visible(false)));
        if (checkWin()) win();
    }

    Group grLevel;
    Group needle;
    Group levelData;
    int levelId;
    CandyPath candyPath;
    ObjectSet<Actor> cuttedPieces;
    Group grPieces;

    /**
     * Chains one piece's path points into a Line between each consecutive pair, using stage
     * positions taken when built; n points give n-1 lines, and one point gives none.
     */
    public static class PiecePath {
        Actor piece;

        public PiecePath(Group points, Actor piece) {
            this.piece = piece;

            for (int i = 0; i < points.getChildren().size - 1; i++) {
                Actor from = points.getChild(i);
                Actor to = points.getChild(i + 1);
                Line line = new Line(GUI.actorStagePos(from), GUI.actorStagePos(to));
                lines.add(line);
            }
        }

        public Array<Line> lines = new Array<>();

        /**
         * True when pos lies in any of this piece's hit rectangles, including a connector
         * CandyPath may have put at index 0.
         */
        public boolean isPosInPath(Vector2 pos) {
            for (Line line : lines)
                if (line.isPosInLine(pos)) return true;
            return false;
        }
    }

    public static class Line {
        Polygon polygon;
        public Vector2 from, to;

        /**
         * The box is the segment length plus lineW long, so it reaches lineW/2 past each end; e.g.
         * (0,0) to (0,100) gives a 40 by 140 box placed at (-20,-20), spanning x -20..20 and y
         * -20..120, then turned about its center by the segment's angle from the Y axis.
         */
        public Line(Vector2 from, Vector2 to) {
            this.from = from;
            this.to = to;
            // hit area: a rectangle lineW wide centered on the segment, rotated along it
            float lineW = 40;
            float lineH = from.dst(to) + lineW;
            Vector2 dir = new Vector2(from).sub(to);
            polygon = new Polygon(new float[]{0, 0, lineW, 0, lineW, lineH, 0, lineH});

            polygon.setOrigin(lineW / 2, lineH / 2);

            Vector2 center = new Vector2((from.x + to.x) / 2f, (from.y + to.y) / 2f);
            polygon.setPosition(center.x - lineW / 2, center.y - lineH / 2);
            polygon.rotate(dir.angleDeg(Vector2.Y));
        }

        public boolean isPosInLine(Vector2 pos) {
            return polygon.contains(pos);
        }
    }

    /**
     * Pieces are looked up by the names "0", "1" and so on, and paired with path groups by child
     * index, so the nth path must belong to the piece named n.
     */
    public class CandyPath {
        int pieceId;

        public Array<PiecePath> piecePaths = new Array<>();

        public CandyPath(Group pieces, Group paths) {
            for (int i = 0; i < pieces.getChildren().size; i++) {
                Actor pieceActor = pieces.findActor("" + i);
                Group path = (Group) paths.getChild(i);
                PiecePath piecePath = new PiecePath(path, pieceActor);
                piecePaths.add(piecePath);
                // From the second piece on, a connector from the previous path's last point to
                // this path's first point goes at the front of its lines, so crossing the gap
                // stays on a path; each path needs at least two points, since first and peek fail
                // on an empty lines array.
                if (i > 0) {
                    PiecePath piecePrePath = piecePaths.get(i - 1);
                    Line connectLine = new Line(piecePrePath.lines.peek().to, piecePath.lines.first().from);
                    piecePath.lines.insert(0, connectLine);
                }
            }
            pieceId = 0;
        }

        /**
         * Returns the first path in piece order that contains pos, or null when none does.
         */
        public PiecePath getPieceHavePos(Vector2 pos) {
            for (PiecePath path : piecePaths)
                if (path.isPosInPath(pos))
                    return path;
            return null;
        }

        /**
         * Only the current piece and the next are checked, the next first, so where they overlap
         * the needle advances. After the last piece the next one wraps to piece 0, so returning to
         * the first path cuts the last piece. Leaving both paths restarts the level. Once every
         * piece is cut, the drag cuts and restarts nothing more.
         */
        void update(Vector2 pos) {
            if (checkWin()) return;
            PiecePath piecePath = piecePaths.get(pieceId);

            // With three pieces and pieceId 2, index becomes 0.
            int index = pieceId + 1;
            if (index == piecePaths.size)
                index = 0;
            // In a one-piece level both indexes are 0, so just being on its path cuts that piece
            // and wins.
            if (piecePaths.get(index).isPosInPath(pos)) {
                cut(piecePath.piece);
                pieceId = index;
            } else if (!piecePath.isPosInPath(pos))
                lose();
        }
    }

    void loadLevel() {
        trackLevelStart();
        // A levelId past the last level wraps to 0, so CONTINUE after the final level starts over.
        if (levelId >= levelData.getChildren().size) levelId = 0;
        grLevel.clearChildren();
        cuttedPieces.clear();
        // The level is a clone, so moving and hiding cut pieces never changes the levelData
        // template.
        Group level = (Group) ActorParser.cloneActor(levelData.getChild(levelId));
        grLevel.addActor(level);
        level.setVisible(true);
        // findActor searches the cloned level; the needle starts on the first point of the first
        // path.
        Group paths = grLevel.findActor("paths");
        Actor firstPiecePos = ((Group) paths.getChild(0)).getChild(0);
        GActor.get(needle).pos(GUI.actorStagePos(firstPiecePos));
        needle.toFront();
        Actor grTouch = needle.findActor("touch");
        // CandyPath reads stage positions while paths still sits inside the level; paths is then
        // moved directly under grLevel and hidden.
        candyPath = new CandyPath(level.findActor("pieces"), paths);
        grLevel.addActor(paths);
        grPieces = level.findActor("pieces");
        paths.setVisible(false);
        for (Actor piece : grPieces.getChildren())
            piece.setColor(Color.WHITE);
        Actor lbDesc = UIUtils.getTextGuide("DRAG THE NEEDLE TO CUT");
        GActor.get(lbDesc).parent(grLevel).color(Color.BLACK).pos(0, 200).get();
        UIUtils.actionGuide(lbDesc);
        // clearListener drops the previous level's listener so only one listener drives the
        // needle.
        GActor.get(grTouch).clearListener().addListener(new ClickListener() {
            float offsetX, offsetY;
            Vector2 lastDrawPos = new Vector2();
            Vector2 tempPos = new Vector2();
            Vector2 dragPos = new Vector2();

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                lbDesc.remove();
                // The offset keeps the grab point under the finger, so the needle does not jump to
                // the touch position.
                offsetX = event.getStageX() - needle.getX();
                offsetY = event.getStageY() - needle.getY();
                lastDrawPos.set(needle.getX(), needle.getY());
                drawPos(lastDrawPos);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                dragPos.set(event.getStageX() - offsetX, event.getStageY() - offsetY);
                tempPos.set(dragPos);
                // A red dot marks the trail each time the needle has moved more than 20 units from
                // the last dot; the dots live in grLevel and vanish on reload.
                if (tempPos.dst(lastDrawPos) > 20) {
                    lastDrawPos.set(tempPos);
                    drawPos(lastDrawPos);
                }

                needle.setPosition(dragPos.x, dragPos.y);
                candyPath.update(dragPos);
            }
        });
    }

    /**
     * When true, draw overlays every hit rectangle of the current level.
     */
    boolean drawPath = false;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (candyPath != null && drawPath)
            drawPaths(batch);
    }

    private void drawPaths(Batch batch) {
        // The batch is ended before the ShapeRenderer begins and restarted after it; the renderer
        // takes the batch's matrices so the shapes use the same projection and transform as the
        // actors.
        batch.end();
        ShapeRenderer shapeRenderer = GStage.shapeRenderer;
        shapeRenderer.setAutoShapeType(true);
        shapeRenderer.begin();
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
        shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
        for (PiecePath piecePath : candyPath.piecePaths) {
            for (Line line : piecePath.lines)
                shapeRenderer.polygon(line.polygon.getTransformedVertices());
        }

        shapeRenderer.end();
        batch.begin();
    }

    void drawPos(Vector2 pos) {
        GActor.img(GUI.getDefaultRegion()).parent(grLevel).color(Color.RED).pos(pos).size(10, 10).get();
    }
}

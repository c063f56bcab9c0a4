/*
 * Stores an editable collision matrix between four layers and turns it into Box2D category and
 * mask bits. The editor actor draws a labelled grid of clickable cells, and each click toggles one
 * flag and refreshes the cells' visibility through update. getMaskBits reads only the lower
 * triangle, swapping indices as needed, so each pair of layers is set in one place. The
 * constructor publishes the latest instance statically so filters can query it without holding a
 * reference.
 */
package extend.relax.ui.ballvsblock;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import game.core.scene2d.GActor;
import editor.object.component.Component;

public class BallVsBlockCollisionLayer extends Component {
    public enum Layer {
        BALL, EDGE, BRICK, ITEM
    }

    /**
     * Indexed by Layer ordinal on both axes; only entries whose column index is not greater than
     * the row index are ever read.
     */
    public boolean[][] collides = new boolean[Layer.values().length][Layer.values().length];

    /**
     * Overwritten by every construction, so it refers to the most recently created component.
     */
    public static BallVsBlockCollisionLayer instance;

    transient Actor[][] actors;

    public BallVsBlockCollisionLayer() {
        instance = this;
    }

    @Override
    public Actor getEditorActor(Runnable onSetChanged) {
        Table table = GActor.table().get();
        actors = new Actor[collides.length][collides.length];

        // The label grid is one larger than the matrix on each axis: row 0 and column 0 hold layer
        // names, and label (i, j) with i, j > 0 maps to collides[i-1][j-1]. With four layers this
        // gives 5 by 5 labels.
        for (int i = 0; i < collides.length + 1; ++i) {
            for (int j = 0; j < collides.length + 1; ++j) {
                Label lb = GActor.label("x").size(100, 100).alignLabel(Align.center).fontScl(.3f).get();
                if (i == 0 && j == 0) {
                    lb.setText("");
                }
                else if (i == 0 && j <= Layer.values().length) {
                    lb.setText(Layer.values()[j-1].toString());
                }
                else if (j == 0 && i <= Layer.values().length) {
                    lb.setText(Layer.values()[i-1].toString());
                }
                else if (i > 0 && j > 0) {
                    lb.setFontScale(1);
                    actors[i-1][j-1] = lb;
                    lb.setTouchable(Touchable.enabled);
                    lb.setDebug(true);
                    // Copies of the loop counters, because the anonymous listener can only capture
                    // effectively final locals.
                    int finalI = i;
                    int finalJ = j;
                    lb.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            collides[finalI -1][finalJ -1] = !collides[finalI -1][finalJ -1];
                            update();
                        }
                    });
                }
                table.add(lb).size(100).pad(10);
            }
            table.row();
        }

        // only the lower triangle of the matrix is editable
        for (int i = 0; i < collides.length; i++) {
            for (int j = 0; j < collides.length; j++) {
                if (j > i) {
                    actors[i][j].setVisible(false);
                }
            }
        }
        update();

        return table;
    }

    void update() {
        for (int i = 0; i < collides.length; i++) {
            for (int j = 0; j < collides.length; j++) {
                Actor actor = actors[i][j];
                if (actor != null) {
                    // Alpha 0 hides the "x" but keeps the cell touchable, so a cleared cell can
                    // still be clicked back on.
                    actor.getColor().a = collides[i][j] ? 1 : 0;
                }
            }
        }
    }

    public short getMaskBits(Layer layer) {
        short set = 0;
        for (int j = 0; j < Layer.values().length; j++) {
            // Folds the pair into the lower triangle. For BALL (row 0) and j = 2, column 2 is
            // greater than row 0, so the swap reads collides[2][0]; if that is true, bit 1 << 2 =
            // 4 is added.
            int row = layer.ordinal(), column = j;
            if (column > row) {
                int temp = row; row = column; column = temp;
            }
            if (collides[row][column]) {
                set |= getCategoryBits(j);
            }
        }

        return set;
    }

    public short getCategoryBits(Layer layer) {
        return getCategoryBits(layer.ordinal());
    }

    public short getCategoryBits(int ordinal) {
        // One bit per ordinal: BALL 1, EDGE 2, BRICK 4, ITEM 8.
        return (short) (1 << ordinal);
    }
}

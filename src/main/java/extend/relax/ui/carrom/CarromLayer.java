/*
 * Holds an editable table of which collision layers (BORDER, HOLE, CHESS) touch each other and
 * turns it into Box2D filter bits. Each construction stores itself in the static instance, which
 * CarromCollisionFilter reads when it starts. Each layer gets one category bit, 1 << ordinal
 * (BORDER 1, HOLE 2, CHESS 4), and a mask ORs in the category of every layer marked as colliding.
 */
package extend.relax.ui.carrom;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import game.core.scene2d.GActor;
import editor.object.component.Component;

public class CarromLayer extends Component {
	public static CarromLayer instance;

	transient Actor[][] actors;
	/**
	 * Indexed by layer ordinal; getMaskBits reads only entries whose first index is at least the
	 * second.
	 */
	public boolean[][] collides;

	public enum Layer {
		BORDER, HOLE, CHESS
	}

	public CarromLayer() {
		instance = this;
		collides = new boolean[Layer.values().length][Layer.values().length];
	}

	public short getCategoryBits(int i) {
		return (short) (1 << i);
	}

	public short getCategoryBits(Layer layer) {
		return getCategoryBits(layer.ordinal());
	}

	@Override
	public Actor getEditorActor(Runnable onChange) {
		Table tb = GActor.table().get();
		actors = new Actor[collides.length][collides.length];
		// The grid has an extra header row and column of layer names, so cell (i, j) edits
		// collides[i-1][j-1].
		for (int i = 0; i < collides.length + 1; i++) {
			for (int j = 0; j < collides.length + 1; j++) {
				Label lb = GActor.label("x").size(100, 100).alignLabel(Align.center).fontScl(0.3f).get();
				if (i == 0 && j == 0) {
					lb.setText("");
				} else if (i == 0 && j <= Layer.values().length) {
					lb.setText(Layer.values()[j - 1].toString());
				} else if (j == 0 && i <= Layer.values().length) {
					lb.setText(Layer.values()[i - 1].toString());
				} else {
					if (i > 0 && j > 0) {
						lb.setFontScale(1);
						actors[i - 1][j - 1] = lb;
						lb.setTouchable(Touchable.enabled);
						lb.setDebug(true);
						final int ri = i, rj = j;
						lb.addListener(new ClickListener() {
							public void clicked(InputEvent event, float x, float y) {
								super.clicked(event, x, y);
								collides[ri - 1][rj - 1] = !collides[ri - 1][rj - 1];
								update();
							};
						});
					}
				}
				tb.add(lb).size(100).pad(10);
			}
			tb.row();
		}
		// Upper-triangle cells are hidden so each layer pair appears once.
		for (int i = 0; i < collides.length; i++) {
			for (int j = 0; j < collides.length; j++) {
				if (j > i) {
					actors[i][j].setVisible(false);
				}
			}
		}
		update();
		return tb;
	}

	void update() {
		for (int i = 0; i < collides.length; i++) {
			for (int j = 0; j < collides.length; j++) {
				Actor actor = actors[i][j];
				// Opacity shows the state: opaque cells collide and transparent ones do not.
				if (actor != null)
					actor.getColor().a = collides[i][j] ? 1 : 0;
			}
		}
	}

	// only the lower triangle of the matrix is used, so look up [larger][smaller]
	public short getMaskBits(Layer layer) {
		int root = layer.ordinal();
		short bits = 0;
		for (int i = 0; i < Layer.values().length; i++) {
			// For HOLE (root 1), i = 0 reads [1][0], i = 1 reads [1][1] and i = 2 reads [2][1]; if
			// only [2][1] is set, the mask is 4, which is CHESS.
			int max = i > root ? i : root;
			int min = i > root ? root : i;
			if (collides[max][min]) {
				bits |= getCategoryBits(i);
			}
		}
		return bits;
	}
}

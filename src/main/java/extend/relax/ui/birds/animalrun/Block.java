/*
 * Models one block that falls to the top of a column and then stays there. While falling it checks
 * each frame whether it hits the player, and on landing it records itself in AnimalRun's grid. Its
 * image uses the theme texture current when it is built.
 */
package extend.relax.ui.birds.animalrun;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import game.core.scene2d.GActor;

import util.MoveActionFactory;

public class Block {
    Group view;
    AnimalRun animalRun;
    /**
     * Shared scratch rectangle reused by every block's hitbox each frame.
     */
    static Rectangle rect = new Rectangle();
    int col;
    int row;
    float w;

    Block(AnimalRun a) {
        animalRun = a;
        view = GActor.group().get();
        Actor i = GActor.img(animalRun.blockTexture).parent(view).get();
        // Hitbox side is 70% of the image width.
        w = i.getWidth() * 0.7f;
    }

    void checkLose() {
        if (animalRun.end) return;
        Rectangle r1 = rect;
        r1.set(0, 0, w, w);
        // The hitbox is a w-by-w square centred on the view's position; the player's box is a
        // player.w square built the same way.
        r1.setCenter(view.getX(), view.getY());
        Player player = animalRun.player;
        Rectangle r2 = Rectangle.tmp2;
        r2.set(0, 0, player.w, player.w);
        r2.setCenter(player.view.getX(), player.view.getY());
        if (rect.overlaps(r2)) animalRun.lose();
    }

    public void move(int col) {
        int row = animalRun.grid.get(col).size;
        Vector2 pos = animalRun.getBlockPos(col, row);
        // clearActions after landing also removes the per-frame collision action, so landed blocks
        // can no longer end the game.
        GActor.get(view).action(Actions.sequence(MoveActionFactory.moveTo(view, pos, animalRun.speed), Actions.run(() -> {
            setPosInGrid(col);
            view.clearActions();
        })));
        GActor.get(view).action(new Action() {
            @Override
            public boolean act(float delta) {
                checkLose();
                return false;
            }
        });
    }

    public void setPosInGrid(int col) {
        animalRun.grid.get(col).add(this);
        this.col = col;
        this.row = animalRun.grid.get(col).size - 1;
    }
}

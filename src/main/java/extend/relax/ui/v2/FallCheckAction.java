/*
 * Ends the stacking game through BuildingBlock.lose once a landed block has sunk more than one
 * unit below its y at landing, checking each frame until then.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.scenes.scene2d.Action;

class FallCheckAction extends Action {
    final BlockLandListener listener;
    float startY;

    FallCheckAction(BlockLandListener listener) {
        this.listener = listener;
        startY = listener.droppedBlock.getY() - 1;
    }

    @Override
    public boolean act(float delta) {
        if (listener.droppedBlock.getY() < startY) {
            listener.block.lose();
            return true;
        }
        return false;
    }
}

/*
 * Timed scene2d action that moves the stacking game's camera from a start height by a fixed
 * offset, through BuildingBlock.setCameraPosY so hook and background follow.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

class CameraLerpAction extends TemporalAction {
    final BlockLandListener listener;
    final float from;
    final float delta;

    CameraLerpAction(BlockLandListener listener, float duration, float from , float delta) {
        super(duration);
        this.listener = listener;
        this.from = from;
        this.delta = delta;
    }

    @Override
    protected void update(float v) {
        listener.block.setCameraPosY(from + v * delta);
    }
}

/*
 * Counts how long a fruit's centre stays above maxY on each frame and resets the count when it
 * drops back. Once the count passes one second it calls lose and finishes.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Align;

import extend.world.box2d.BodyComponent;

class OverflowAction extends Action {
    final FruitContactListener listener;
    final BodyComponent component;
    float overTime = 0;

    OverflowAction(FruitContactListener listener, BodyComponent component) {
        this.listener = listener;
        this.component = component;
    }

    @Override
    public boolean act(float delta) {
        if (component.actor.getY(Align.center) > listener.merge.maxY)
            overTime += delta;
        else
            overTime = 0;
        if (overTime > 1) {
            listener.merge.lose();
            return true;
        } else {
            return false;
        }
    }
}

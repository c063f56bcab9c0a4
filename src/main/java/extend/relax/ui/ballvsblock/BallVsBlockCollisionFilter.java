/*
 * On start, writes the Box2D category and mask bits for this object's layer onto the body of its
 * sibling BodyComponent. Objects without one are skipped, and the bits come from
 * BallVsBlockCollisionLayer.instance, so that component must already have been constructed.
 */
package extend.relax.ui.ballvsblock;

import editor.object.component.Component;

import extend.world.box2d.BodyComponent;
import extend.world.util.WorldCreator;

public class BallVsBlockCollisionFilter extends Component {

    public BallVsBlockCollisionLayer.Layer layer;

    @Override
    public void start() {
        super.start();
        BodyComponent bodyComponent = getComponent(BodyComponent.class);
        if (bodyComponent != null) {
            WorldCreator.setBits(bodyComponent.body, BallVsBlockCollisionLayer.instance.getCategoryBits(layer), BallVsBlockCollisionLayer.instance.getMaskBits(layer));
        }
    }
}

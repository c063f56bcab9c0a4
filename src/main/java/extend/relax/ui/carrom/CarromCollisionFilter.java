/*
 * On start, sets the sibling BodyComponent's body, if any, to the category and mask bits that the
 * shared CarromLayer instance gives for this layer.
 */
package extend.relax.ui.carrom;

import editor.object.component.Component;

import extend.world.box2d.BodyComponent;
import extend.world.util.WorldCreator;

public class CarromCollisionFilter extends Component {
	public CarromLayer.Layer layer;

	public CarromCollisionFilter() {
	}

	@Override
	public void start() {
		super.start();
		BodyComponent cpn = getComponent(BodyComponent.class);
		if (cpn != null) {
			WorldCreator.setBits(cpn.body,CarromLayer.instance.getCategoryBits(layer), CarromLayer.instance.getMaskBits(layer));
		}
	}
}

/*
 * Applies the category and mask bits of the chosen FriendRopeLayer layer to the sibling
 * BodyComponent's body on start; without a BodyComponent nothing changes.
 */
package extend.relax.ui.v2.friendrope;

import editor.object.component.Component;

import extend.world.box2d.BodyComponent;
import extend.world.util.WorldCreator;

public class FriendRopeCollisionFilter extends Component {
	public FriendRopeLayer.Layer layer;

	@Override
	public void start() {
		super.start();
		BodyComponent body = getComponent(BodyComponent.class);
		if (body != null) {
			WorldCreator.setBits(body.body,
					FriendRopeLayer.instance.getCategoryBits(layer), FriendRopeLayer.instance.getMaskBits(layer));
		}
	}
}

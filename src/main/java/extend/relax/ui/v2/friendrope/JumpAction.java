package extend.relax.ui.v2.friendrope;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;

class JumpAction extends Action {
	boolean started = false;
	float elapsed = 0;
	final JumpTouchListener listener;

	JumpAction(JumpTouchListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public boolean act(float delta) {
		if (listener.jumper == null) {
			return true;
		}
		elapsed += delta;
		if (elapsed >= 2) {
			listener.releaseJump();
			return true;
		}
		if (listener.jumper.body.getLinearVelocity().len() > 20) {
			listener.releaseJump();
			return true;
		}
		// The first frame pushes (350, 1050) and passes 0 to setGravity; later held frames push
		// (3, 3). The jump ends after 2 s or once getLinearVelocity().len() exceeds 20.
		float power = started ? 3 : 350;
		Vector2 dir = new Vector2();
		if (!started) {
			dir.set(1, 3);
		} else
			dir.set(1, 1);

		dir.scl(power);
		listener.rope.move(listener.jumper, dir);
		if (!started) {
			listener.rope.setGravity(0);
			started = true;
		}
		return false;
	}
}

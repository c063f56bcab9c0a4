package extend.relax.ui.v2.friendrope;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import extend.world.box2d.BodyComponent;

import game.core.scene2d.GSound;

class JumpTouchListener extends ClickListener {
	final FriendRope rope;
	BodyComponent jumper;
	BodyComponent friend;

	JumpTouchListener(FriendRope rope) {
		super();
		this.rope = rope;
	}

	/**
	 * Keeps getLinearVelocity().x and zeroes the second component. clearActions also removes the
	 * running JumpAction. This runs on touch up and from JumpAction, so repeated calls must be
	 * harmless.
	 */
	void releaseJump() {
		rope.setGravity(1);
		if (jumper != null) {
			jumper.body.setLinearVelocity(jumper.body.getLinearVelocity().x, 0);
			jumper.actor.clearActions();
		}
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// Null when neither character is grounded; then no jump starts.
		jumper = rope.getCanJumpCharacter();
		friend = rope.getFriend(jumper);
		if (jumper != null) {
			GSound.playEffect("sfx_friend_jump");
			jumper.actor.addAction(new JumpAction(this));
		}
		return super.touchDown(event, x, y, pointer, button);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		super.touchUp(event, x, y, pointer, button);
		releaseJump();
	}
}

/*
 * Moves the player each frame from keyboard or touch input: it walks sideways, climbs the face of
 * a block ahead and falls when nothing is beneath. The group's act reads input and calls
 * moveByInput. moveByInput probes AnimalRun's grid through getBlockAtPosition for ground and
 * walls, then moves the view, tilts it toward its direction of travel and drives the wing
 * animation.
 */
package extend.relax.ui.birds.animalrun;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

import anim.FrameAnimAction;

public class Player {
    AnimalRun animalRun;
    Group view;
    Vector2 velocity = new Vector2();
    public float w;
    boolean falling = false;
    boolean canPlaySound = false;
    Image img;
    FrameAnimAction fbfAction;

    Player(AnimalRun a) {
        animalRun = a;
        Vector2 pos = new Vector2();
        view = GActor.get(new Group() {
            @Override
            public void act(float delta) {
                super.act(delta);
                int xI = 0;
                // super.act runs first, so actions such as the lose squash still play after end is
                // set.
                if (animalRun.end) return;
                if (Gdx.input.isKeyPressed(Input.Keys.D) || Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
                    xI = 1;
                }
                if (Gdx.input.isKeyPressed(Input.Keys.A) || Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
                    xI = -1;
                }
                // Touch overrides the keys: a press right of stage x 0 steers right, anywhere else
                // left; with both keys held, left wins.
                if (animalRun.touching) {
                    pos.set(Gdx.input.getX(), Gdx.input.getY());
                    getStage().screenToStageCoordinates(pos);
                    xI = pos.x > 0 ? 1 : -1;
                }
                moveByInput(xI);
            }
        }).get();
        img = GActor.img("ar_bird").parent(view).get();
        // Side of the square hitbox Block.checkLose tests, half the image width.
        w = img.getWidth() * 0.5f;
    }

    private boolean grounded() {
        //check touch ground
        if (view.getY() < animalRun.offsetY) return true;
        //check block under
        Block blockLeft = animalRun.getBlockAtPosition(view.getX() - 30, view.getY() - 40);
        if (blockLeft == null) {
            Block blockRight = animalRun.getBlockAtPosition(view.getX() + 30, view.getY() - 40);
            if (blockRight == null) return false;
        }
        return true;
    }

    void moveByInput(int x) {
        if (x != 0) view.setScaleX(x);
        // Facing is set before the edge clamp, so at x 360 the player still turns but does not
        // move.
        if (outOfScreen(x)) x = 0;

        boolean grounded = grounded();
        //hit ground
        if (falling && grounded) {
            falling = false;
        }

        //walk
        if (!falling) velocity.set(x * 7, 0);
        // A block ahead while not falling turns the step into a climb of 7 per frame; velocities
        // are per act call, not scaled by delta.
        if (walled(x) && !falling) {//hit wall
            velocity.set(0, 7);
            if (grounded) playMoveSound();
        }
        // Gravity of 14 per frame applies only when nothing is below and no block is beside the
        // player 10 px lower.
        if (!grounded && !walled(x, view.getX(), view.getY() - 10)) {//not hit ground
            velocity.set(0, -14);//gravity
            falling = true;
        }

        //apply
        view.moveBy(velocity.x, velocity.y);
        float toAnglePlayer = velocity.angleDeg();
        // Facing left adds 180 so the mirrored view tilts with the motion, e.g. a climb (0, 7)
        // gives 90, or 270 when facing left.
        if (view.getScaleX() < 0) toAnglePlayer += 180;
        if (velocity.x == 0 && velocity.y == 0) {//idle
            fbfAction.setFrame(0);
            fbfAction.setPaused(true);
            toAnglePlayer = 0;
        } else {
            fbfAction.setPaused(false);
        }
        float fromAnglePlayer = view.getRotation();
        // Eases 20% of the way per frame; lerpAngleDeg takes the shorter way round.
        float angle = MathUtils.lerpAngleDeg(fromAnglePlayer, toAnglePlayer, 0.2f);
        view.setRotation(angle);
    }

    boolean outOfScreen(int x) {
        return x > 0 && view.getX() >= 360 || x < 0 && view.getX() <= -360;
    }

    void playMoveSound() {
        // Limits the jump sound to once per second; loadLevel re-enables it.
        if (!canPlaySound) return;
        canPlaySound = false;
        GSound.playEffect("jump");
        view.addAction(Actions.delay(1, Actions.run(() -> {
            canPlaySound = true;
        })));
    }

    boolean walled(int x) {
        return walled(x, view.getX(), view.getY());
    }

    boolean walled(int x, float px, float py) {
        if (x == 0) return false;
        x = x > 0 ? 1 : -1;
        //check block side
        Block block = animalRun.getBlockAtPosition(px + 40 * x, py - 30);
        if (block != null) return true;
        block = animalRun.getBlockAtPosition(px + 40 * x, py + 30);
        if (block != null) return true;
        return false;
    }
}

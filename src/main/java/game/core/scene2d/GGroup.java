package game.core.scene2d;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A Group that can be paused: while paused neither it nor its children act (their actions wait),
 * but they are still drawn.
 */
public class GGroup extends Group {
    private boolean pause;

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    @Override
    public void act(float delta) {
        if (!pause) {
            super.act(delta);
        }
    }
}

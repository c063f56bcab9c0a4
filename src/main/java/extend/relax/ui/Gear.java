/*
 * Turns two gear actors as if they were meshed. An endless action turns g1 at 60 degrees per
 * second, and rotate turns g2 the opposite way scaled by the ratio of their radii.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import game.core.scene2d.GActor;

public class Gear extends LoadableUI {
    Actor g1, g2;
    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(GActor.get(findActor("icon_setting")).get());
        g1 = findActor("g1");
        g2 = findActor("g2");
        g1.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                rotate(60 * delta);
                // Returning false keeps the action running on every frame.
                return false;
            }
        });
    }

    float getRadius(Actor a) {
        return ((Group) a).getChild(0).getWidth() / 2;
    }

    void rotate(float angle) {
        g1.rotateBy(angle);
        // With radii of 50 and 25, g2 turns -120 degrees for each 60 degrees that g1 turns.
        float an2 = -angle * getRadius(g1) / getRadius(g2);
        g2.rotateBy(an2);
    }
}

/*
 * Builds a drag-to-scan screen: the before image sits in grView unclipped, while the rest of
 * grScan is wrapped in a group that draws only inside the scanner's frame. Dragging the scanner up
 * or down reveals that content through it. The clip is a GL scissor rectangle rebuilt on each draw
 * from the scanner's current position.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import game.core.init.GStage;
import game.core.scene2d.GActor;

import com.badlogic.gdx.Gdx;

public class Scan extends LoadableUI {
    Group grView;
    @Override
    public void loadView() {
        addActor(grView = (Group) clone.findActor("grView"));
        addActor(clone.findActor("ui"));

        clone.setVisible(true);

        UIUtils.btMenu(GActor.get(findActor("icon_setting")).get());

        Group group = clone.findActor("grScan");

        Actor scanner = group.findActor("scanner");

        grView.addActor(group.findActor("before"));

        Vector2 screenPos = new Vector2();
        Vector2 screenEnd = new Vector2();

        final int width = (int) scanner.getWidth();
        // Size is read once here; a later resize of the scanner does not change the clip.
        final int height = (int) scanner.getHeight();
        Group clipGroup = new Group () {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Flushing first keeps sprites that are already batched from being clipped; the
                // flush after super.draw sends the clipped sprites before the test is turned off.
                batch.flush();
                Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);

                final int padding = 20;
                // 20 stage units inset per side, e.g. a 300x200 scanner clips to 260x160; both
                // corners go to screen pixels, as the window's size may differ from the stage's.
                screenPos.set(scanner.getX() + padding, scanner.getY() + padding);
                GStage.get().getStage().stageToScreenCoordinates(screenPos);
                screenEnd.set(scanner.getX() + width - padding, scanner.getY() + height - padding);
                GStage.get().getStage().stageToScreenCoordinates(screenEnd);

                int x = (int) screenPos.x;
                // Screen coordinates run y-down while glScissor counts from the bottom, so the
                // inset bottom corner has the larger screen y; it is flipped for the origin, and
                // the top corner's y is subtracted from it for the height.
                int y = Gdx.graphics.getHeight() - (int) screenPos.y;
                Gdx.gl.glScissor(x, y, (int) screenEnd.x - x, (int) screenPos.y - (int) screenEnd.y);

                super.draw(batch, parentAlpha);

                batch.flush();
                Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            }
        };
        clipGroup.setTransform(false);

        clipGroup.addActor(group);
        grView.addActor(clipGroup);

        // Added after the clip group, the scanner draws on top of the revealed content, unclipped.
        grView.addActor(scanner);


        scanner.addListener(new ClickListener () {
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                // Only the vertical center follows the drag, so the scanner moves along one axis.
                scanner.setY(event.getStageY(), Align.center);
            }
        });
    }
}

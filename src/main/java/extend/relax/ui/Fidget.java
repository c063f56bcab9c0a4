/*
 * Spins a fidget toy that the player turns by dragging and flings to keep spinning, with looping
 * and ending sounds. loadLevel clones the template at levelId from the fidgets group into grLevel
 * and attaches two listeners that share deg. touchDown resets deg, each drag step adds its angle
 * to it, and fling reads it to pick the spin direction and to ignore flings that follow less than
 * 20 degrees of drag. Choosing an item in the scroll control sets levelId and reloads.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import editor.object.ActorParser;

import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

public class Fidget extends LoadableUI{
    Group grLevel;
    Group levelData;
    int levelId;
    String loopSound = "fidget_rotate_loop";
    String endSound = "fidget_rotate_end";
    String endLoop = "fidget_rotate_end_loop";
    /**
     * Signed degrees dragged since the last touch down.
     */
    float deg = 0;

    void stopAllSound() {
        GSound.stopEffect(endSound);
        GSound.stopEffect(loopSound);
    }

    void loadLevel() {
        trackLevelStart();
        grLevel.clearChildren();
        // Cloned so the template in levelData stays untouched and can be reused.
        var levelActor = (Group)ActorParser.cloneActor(levelData.getChild(levelId));
        grLevel.addActor(levelActor);
        levelActor.setVisible(true);

        levelActor.addListener(new ClickListener(){
            float lastAngle;
            Vector2 lastPos = new Vector2();
            Vector2 curPos = new Vector2();
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                deg = 0;
                // A new touch clears the actor's running actions and stops the sounds, so the toy
                // halts under the finger.
                GActor.get(levelActor).clearAction();
                stopAllSound();
                lastPos.set(event.getStageX(), event.getStageY());
                lastAngle = levelActor.getRotation();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                curPos.set(event.getStageX(), event.getStageY());
                // Angle between the previous and current stage positions as seen from the stage
                // origin; crs gives the sign, so counterclockwise drags turn positive.
                var rotate = (float)Math.atan2(lastPos.crs(curPos), lastPos.dot(curPos)) * MathUtils.radiansToDegrees;
                levelActor.rotateBy(rotate);
                deg += rotate;
                // Updating lastPos on each event makes every drag step rotate only by the angle
                // since the previous event.
                lastPos.set(event.getStageX(), event.getStageY());
            }
        });
        levelActor.addListener(new ActorGestureListener(){
            private void stopLoop() {
                GSound.stopEffect(loopSound);
            }
            // Plays the end sound and cuts the loop half a second later.
            private void endLoopAfterDelay(Group levelActor) {
                GActor.get(levelActor).action(Actions.delay(0.5f,
                        Actions.run(()->{
                            stopLoop();
                        })));
                GSound.playEffect(endSound);
            }
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                super.fling(event, velocityX, velocityY, button);
                if (Math.abs(deg) < 20) return;
                // rotate deg base on speed
                var velocity = new Vector2(velocityX, velocityY);
                // Spin grows with squared speed and takes the drag's sign: a 1000 px/s fling turns
                // 100 degrees, and 4000 px/s turns 1600.
                int d = (int)((deg > 0 ? 1 : -1) * Math.abs((velocity.len2() * 0.0001f)));
                // Duration is at least one second and grows past it once the spin exceeds 1000
                // degrees; 1600 degrees takes 1.6 s.
                float time = Math.max(Math.abs(d)*0.001f, 1.0f);
                GActor.get(levelActor).clearAction()
                        .action(Actions.rotateBy(d, time, Interpolation.fastSlow));
                // Long spins loop the sound and hand over to the end sound one second before
                // stopping: for 1.6 s, the end sound starts at 0.6 s and the loop stops at 1.1 s.
                if (time > 1.5f) {
                    GSound.playEffect(loopSound, true);
                    GActor.get(levelActor).action(Actions.delay(time - 1f,
                            Actions.run(()->{
                                endLoopAfterDelay(levelActor);
                            })));
                } else {
                    GSound.playEffect(endSound);
                }
                // When the spin finishes every sound is stopped, which covers short spins too.
                GActor.get(levelActor).action(Actions.delay(time,
                        Actions.run(()->{
                            stopAllSound();
                        })));
            }
        });
    }
    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        clone.setVisible(true);
        // The menu button also silences the spinner.
        UIUtils.btMenu(GActor.get(findActor("icon_setting"))
                .addListener(()->{
                    stopAllSound();
                }).get());
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        // A fresh group that holds only the current level's clone, so clearChildren in loadLevel
        // swaps toys.
        grLevel = GActor.group().parent(this).get();
        levelData = clone.findActor("fidgets");

        new UIUtils.ScrollControl().setScroll(this, levelData, new UIUtils.ISetScroll() {
            @Override
            public void onSetCloneItem(Group item) {

            }
            @Override
            public void onSetId(int id) {
                levelId = id;
                loadLevel();
            }
        }, UserData.get().unlockSet.fidget);
        // Starts on the first fidget.
        levelId = 0;
        loadLevel();
    }
}

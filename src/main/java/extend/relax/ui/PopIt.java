/*
 * A two-phase puzzle where each level is a child of the "levels" group. loadLevel clones the
 * selected level, hides its pieces and bubbles, and lines up draggable scaled copies of the pieces
 * below. Dropping a copy within 20 units of its piece's stage position removes the copy and
 * reveals the piece. Once the last copy is placed, a guide text appears and each bubble pops when
 * the pointer enters it. After every bubble is popped, setWin shows a popup that loads the next
 * level or replays the current one.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import editor.util.GUI;

import events.EventBus;

import ads.AdManager;

public class PopIt extends LoadableUI{

    @Override
    public void loadView() {
        super.loadView();
        UIUtils.setOrientation(true);

        Actor ui = clone.findActor("ui");
        addActor(ui);
        ui.setVisible(true);

        Group grView = findActor("grView");

        // The per-level container, cleared and refilled by each loadLevel. Everything belonging to
        // a level lives under it.
        grLevel = GActor.group().parent(grView).get();

        levelData = clone.findActor("levels");

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"),this);
        UIUtils.btFavorite(findActor("btn_heart"),this);

        // The scroll's selected id is used directly as an index into levelData's children.
        UIUtils.setScroll(this, levelData, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                levelId = id;
                loadLevel();
            }

            @Override
            public void onSetCloneItem(Group group) {

            }
        });

        levelId=0;

        loadLevel();
    }

    int levelId;

    Group levelData;
    Group grLevel;
    private void setWin() {
        GSound.playEffect("popit_success");
        // The popup waits GameConfig.DELAY_POPUP, but END_GAME is posted at once.
        delay(GameConfig.DELAY_POPUP, () -> {
            Popup.showPopupWithSetting().desc("COMPLETED").bt1("CONTINUE", () -> {
                // levelId can pass the last level here, and loadLevel wraps it back to 0.
                levelId++;
                loadLevel();
                AdManager.showInterstitial();
            }).bt2("REPLAY", () -> {
                loadLevel();
                AdManager.showInterstitial();
            });
        });
        EventBus.post(EventType.END_GAME);
    }

    public void loadLevel() {
        trackLevelStart();
        // Wraps an out-of-range id to the first level: with 3 levels, id 3 becomes 0.
        if (levelId>= levelData.getChildren().size) levelId=0;
        GSound.playEffect("popit_next");
        grLevel.clearChildren();

        // Works on a clone, so the template in levelData stays unchanged and REPLAY starts from a
        // fresh copy.
        Group grPieces = (Group) ActorParser.cloneActor(levelData.getChild(levelId));
        grPieces.setVisible(true);

        Group pieces = grPieces.findActor("pieces");
        Group bubbles = grPieces.findActor("bubbles");

        // Pieces and bubbles start fully transparent. A piece shows when its copy is dropped on
        // it, and a bubble shows when it is popped.
        for (Actor piece:pieces.getChildren()){
            piece.getColor().a=0;
        }

        for (Actor bubble :bubbles.getChildren()){
            bubble.getColor().a=0;
        }

        grLevel.addActor(grPieces);

        // Holds the draggable copies, so its child count is the number of pieces still to place.
        Group grDrag = GActor.group().parent(grLevel).get();

        for (int i =0;i<pieces.getChildren().size;i++){
            Actor piece = pieces.getChild(i);
            Actor target = ActorParser.cloneActor(piece);
            target.getColor().a = 1f;

            // Each copy is scaled to 60 units tall, so a height of 120 gives 0.5. The copies are
            // laid out from a centre at (-250,-320), 150 apart along X.
            float scl = 60/target.getHeight();
            GActor.get(target).parent(grDrag).pos(-250,-320, Align.center).moveX(i*150).origin(Align.center).scl(scl);

            target.addListener(new ClickListener(){
                // The snap point is the original piece's stage position, and targetBegin is where
                // the copy returns on release. Both are captured when the listener is created,
                // after the copy is positioned.
                Vector2 pos =new Vector2(GUI.actorStagePos(piece));
                Vector2 targetBegin = new Vector2(GUI.actorStagePos(target));
                Vector2 targetTouch = new Vector2();
                float offsetX,offsetY;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // The copy shows at full size while held. The offsets keep the grab point
                    // under the pointer instead of jumping the copy's centre to it.
                    target.setScale(1);
                    offsetX = event.getStageX() - target.getX(Align.center);
                    offsetY = event.getStageY() - target.getY(Align.center);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    super.touchDragged(event, x, y, pointer);
                    targetTouch.set(event.getStageX()-offsetX,event.getStageY()-offsetY);
                    // Within 20 units of the snap point, the copy snaps, leaves grDrag and reveals
                    // its hidden piece.
                    if (targetTouch.dst(pos)<20){
                        targetTouch.set(pos);
                        target.remove();
                        piece.getColor().a=1;
                        // Placing the last copy leaves grDrag empty, which unlocks the bubble
                        // phase.
                        if (grDrag.getChildren().size==0){
                            showCompleteGuide();
                        }
                        GSound.playEffect("popit_drop");
                    }
                    target.setPosition(targetTouch.x,targetTouch.y, Align.center);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);

                    // Release restores the small scale and the targetBegin position. This only
                    // matters for a copy that was not dropped, since a snapped copy has already
                    // been removed.
                    GActor.get(target).scl(scl).pos(targetBegin);
                }

                private void showCompleteGuide(){

                    Actor txt = GActor.get(UIUtils.getTextGuide("POP ALL BUBBLES TO COMPLETE")).color(
                            Color.BLACK).get();
                    GActor.get(txt).parent(grLevel);
                    UIUtils.actionGuide(txt);

                    GSound.playEffect("popit_success");
                    // A one-element array gives all the bubble listeners one mutable counter they
                    // can share.
                    final int[] ct = {0};
                    for (Actor bubble:bubbles.getChildren()){
                        GActor.get(bubble).addListener(new ClickListener(){
                            @Override
                            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                                super.enter(event, x, y, pointer, fromActor);
                                txt.remove();
                                bubble.getColor().a=1;
                                bubble.clearListeners();
                                ct[0]++;
                                GSound.playEffect("popit_pop");
                                GActor.particle("bubble.p").parent(grLevel).pos(bubble).moveY(50).get();

                                // The win fires when the pop count equals the number of bubbles.
                                if (ct[0]==bubbles.getChildren().size){
                                    setWin();
                                }
                            }
                        });
                    }
                }
            });
        }
    }


}

/*
 * Runs a timed single-player pair-matching card game inside grView. loadView wires the buttons and
 * calls loadLevel, which reads a "rows-columns" size from hards[level], deals winCount pairs of
 * random item ids onto tiles, shows every face for three seconds, then hides them and starts a
 * timer on lbTime. Touches go to choose, which reveals at most two tiles; a pair calls success,
 * and anything else hides both again. When countSuccess reaches winCount, win stops the timer and
 * offers a popup to continue or replay. The fields choosing, countSuccess, winCount, skinId and
 * level carry the state between these calls.
 */
package extend.relax.ui.board;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GParticle;
import game.core.scene2d.GSound;
import game.core.util.StringUtil;

import events.EventBus;

import ads.AdManager;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class MemoryCard extends LoadableUI{
    int skinId=-1;
    float time=0;
    final int ITEM_COUNT=15;
    final int SKIN_COUNT=5;
    Label lbTime;
    /**
     * Each entry is "rows-columns", and every product is even. The largest, 6-5, gives 30 tiles,
     * which is 15 pairs and exactly ITEM_COUNT, so idxs.get(i) stays in range.
     */
    int level=0;String[]hards={"4-2", "5-2", "6-2", "4-3", "4-4", "6-3", "5-4", "6-4", "6-5" };
    int winCount=0;
    Group grView;
    public MemoryCard() {

    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone);
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"),this);
        UIUtils.btFavorite(findActor("btn_heart"),this);
        lbTime=findActor("lbTime");
        grView=findActor("grView");
        loadLevel();
    }
    Array<MemoryCardTile>choosing=new Array<>();
    private void loadLevel() {
        trackLevelStart();
        countSuccess =0;
        choosing.clear();
        // Clearing the actions also cancels a preview delay still pending from the previous level.
        grView.clearChildren();grView.clearActions();
        int newSkinId=0;
        // pick a skin different from the previous level's
        do{
            newSkinId=MathUtils.random(0,SKIN_COUNT-1);
        }while(newSkinId==skinId);
        skinId=newSkinId;
        String[]size=hards[level].split("-");
        int row=Integer.parseInt(size[0]);
        int column=Integer.parseInt(size[1]);
        winCount=row*column/2;
        IntArray idxs=new IntArray();
        for(int i=0;i<ITEM_COUNT;i++){idxs.add(i);}
        idxs.shuffle();
        // every chosen item is placed twice
        IntArray selecteds=new IntArray();
        for(int i=0;i<winCount;i++){
            selecteds.add(idxs.get(i),idxs.get(i));
        }
        selecteds.shuffle();
        int selectedId=0;
        for(int i=0;i<row;i++){
            for(int j=0;j<column&&selectedId<selecteds.size;j++,selectedId++){
                MemoryCardTile tile=new MemoryCardTile(selecteds.get(selectedId));
                // The row index i shifts x by 118 and the column index j shifts y by 168, both
                // starting from (-300,-330); center() later moves the whole grid.
                GActor.get(tile).parent(grView).pos(-300,-330).moveBy(i*118,j*168).get();
                tile.addListener(new ClickListener(){
                    public boolean touchDown(InputEvent ev, float x, float y, int p, int b) {
                        choose(tile);
                        return super.touchDown(ev, x, y, p, b);
                    }
                });
            }
        }
        updateTime(0);
        center();
        // Touches stay off during the three-second preview and are enabled again inside the
        // delayed run.
        grView.setTouchable(Touchable.disabled);
        // show all cards briefly, then hide them and start the timer
        for(Actor ac:grView.getChildren()){
            ((MemoryCardTile)ac).reveal();
        }
        grView.addAction(Actions.delay(3,run(()->{
            for(Actor ac:grView.getChildren()){
                ((MemoryCardTile)ac).hide();
            }
            grView.setTouchable(Touchable.enabled);
            // act always returns false, so this timer never finishes by itself; win removes it
            // with lbTime.clearActions().
            lbTime.addAction(new Action(){
                public boolean act(float dt) {
                    updateTime(time+dt);
                    return false;
                }
            });
        })));
        GSound.playEffect("plock");
    }
    private void success(){
        GSound.playEffect("correct");
        for(Actor ac:choosing){
            // Each matched tile fades out and is removed, and a particle is spawned at its
            // position 0.8 seconds after the match.
            ac.addAction(sequence(Actions.delay(0.5f),fadeOut(0.5f),Actions.removeActor()));
            addAction(Actions.delay(0.8f,run(()->{
                GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("memory_hide.p")))).parent(this).pos(ac);
            })));
        }
        choosing.clear();
        countSuccess++;
        if(countSuccess==winCount)win();
    }
    private void win(){
        lbTime.clearActions();

        addAction(Actions.delay(1,run(()->{
            Popup.showPopupWithSetting().desc("COMPLETED")
                    .bt1("CONTINUE",()->{
                        // The level index stops at the last entry, so continuing past it replays
                        // the 6-5 board.
                        if(level<hards.length-1)level++;
                        loadLevel();
                    })
                    .bt2("REPLAY",()->{loadLevel();AdManager.showInterstitial();});
        })));
        EventBus.post(EventType.END_GAME);
    }
    void center(){
        // Takes the midpoint of the first and last tiles and shifts every tile by it. For 4-2 the
        // last tile sits at (54,-162), so cx is -123 and cy is -246.
        float cy=(grView.getChildren().first() .getY()+grView.getChildren().peek() .getY())/2;
        float cx=(grView.getChildren().first() .getX()+grView.getChildren().peek() .getX())/2;

        for(Actor ac:grView.getChildren()){
            ac.moveBy(-cx,-cy);
        }
    }
    int countSuccess=0;
    void choose(MemoryCardTile tile){
        // Ignores tiles that are face up, including a mismatched tile that is still waiting for
        // its delayed hide.
        if(tile.revealed)return;
        // choosing is cleared at once after every second pick, so a new pick can begin while the
        // previous pair is still animating.
        if(choosing.size>=2)return;
        GSound.playEffect("ckick"+(choosing.size+1));
        tile.reveal();choosing.add(tile);
        if(choosing.size==2){
            if(choosing.first().itemId==choosing.peek().itemId){
                success();
            }else {
                GSound.playEffect("wrong");
                //wrong
                for(Actor ac:choosing){
                    // The tiles flip back after 0.5 s. Until then revealed stays true, so choose()
                    // rejects them.
                    ac.addAction(Actions.delay(0.5f,run(()->{
                        ((MemoryCardTile)ac).hide();
                    })));
                }
                choosing.clear();
            }
        }
    }
    void updateTime(float t){
        time=t;
        // The label shows whole seconds only.
        lbTime.setText(StringUtil.formatTime((int) time));
    }
    /**
     * A card with a back image and a front group made of the skin's face plus the item image.
     * reveal and hide cross-scale the two on X, and revealed changes at once, not when the
     * animation ends.
     */
    class MemoryCardTile extends GGroup{
        Actor back;Group front;
        int itemId;boolean revealed=false;
        MemoryCardTile(int id){
            itemId=id;
            init();
        }
        private void init(){
            back=GActor.img("mc_skin_"+skinId+"_"+0).parent(this).get();
            front= GActor.group().parent(this).get();
            GActor.img("mc_skin_"+skinId+"_"+1).parent(front).get();
            GActor.img("mc_item_"+skinId+"_"+itemId).parent(front).get();
        }
        void flip(Actor in,Actor out){
            // The outgoing side shrinks over 0.2 s while the incoming side waits 0.1 s and then
            // grows over 0.2 s, so the two overlap in the middle.
            in.setScaleX(0);
            in.addAction(Actions.delay(0.1f,scaleTo(1,1,0.2f)));
            out.setScaleX(1);
            out.addAction(scaleTo(0,1,0.2f));
        }
        void hide(){
            flip(back,front);
            revealed=false;
        }
        void reveal(){
            flip(front,back);
            revealed=true;
        }
    }

}

/*
 * Runs a two-player memory game over a board of holes, with a dice that names the color to find.
 * loadView collects the groups, sorts the holes and calls loadLevel. loadLevel places one
 * WoodenPiece per hole from a shuffled list holding two pieces of each color, previews their
 * fronts, turns them face down again and calls onTurn. onTurn either ends the game or highlights
 * the current player and rolls the dice into curId. Touching a piece compares it with curId: a
 * match scores and keeps the turn, and a mismatch flips the piece back and passes the turn. All
 * the delays are scheduled on grPieces through delayPiece.
 */
package extend.relax.ui.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import java.util.concurrent.atomic.AtomicInteger;

import events.EventBus;

import ads.AdManager;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class WoodenMemory extends LoadableUI {
    String[]chessTextures={
            "03_Green chess",
            "04_Blue chess",
            "05_Red chess",
            "06_Purple chess",
            "07_Yellow chess",
            "08_Pink chess",
    };
    /**
     * One playable piece. Its actor starts showing the plain back texture, and its name is the
     * color id.
     */
    class WoodenPiece{
        int colorId;String frontTexture="";String backTexture;
        Actor actor;float liftDistance=100;float flipDuration=0.1f;
        WoodenPiece(int colorId,Actor hole){
            this.colorId=colorId;
            frontTexture=chessTextures[colorId];
            backTexture="02_Basic chess";
            actor= GActor.img(backTexture).parent(grPieces).name(""+colorId).pos(hole).moveY(40).get();
            // Pieces in holes above y=0 rise 150 units instead of 100 when they flip.
            if(hole.getY()>0)liftDistance+=50;
            actor.addListener(new ClickListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    GSound.playEffect("ui_button_click");
                    // Every piece stays untouchable until the next dice roll finishes in animDice.
                    grPieces.setTouchable(Touchable.disabled);
                    flipUp();
                    // The match is scored on the touch itself, before the flip animation plays.
                    checkMatch();
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
        }
        void flipDown(){
            // The piece moves down over flipDuration, and the texture swaps to the back halfway
            // through.
            GActor.get(actor)
                    .action(sequence(
                            Actions.moveBy(0,-liftDistance,flipDuration)
                    ))
                    .action(Actions.delay(flipDuration/2,run(()-> showBack())));
        }
        void flipUp(){
            GActor.get(actor)
                    .action(sequence(
                            Actions.moveBy(0,liftDistance,flipDuration)
                    ))
                    .action(Actions.delay(flipDuration/2,run(()-> showFront())));
        }
        void checkMatch(){
            if(colorId==curId){
                colors.removeValue(colorId);
                // turn is 0 or 1 and indexes both score and lbScore.
                score[turn]++;updateScore();
                delayPiece(1,()-> onMatch());
            }else {
                delayPiece(1,()->onMismatch());
            }
        }
        private void showFront(){
            // The top edge is kept fixed while the drawable changes size.
            float y=actor.getY(Align.top);
            GActor.get(actor).drawableResize(frontTexture).y(y,Align.top);
        }

        private void showBack() {
            float y=actor.getY(Align.top);
            GActor.get(actor).drawableResize(backTexture).y(y,Align.top);
        }

        private void onMismatch() {
            flipDown();
            // The turn passes one second after the piece starts flipping down.
            delayPiece(1,()-> passTurn());
            GSound.playEffect("IncorrectAnswer-1");
        }

        private void passTurn() {
            nextTurn();onTurn();
        }

        private void onMatch() {
            removeMatched();
            delayPiece(1,()-> continueTurn());
            GSound.playEffect("CorrectAnswer-1");
        }

        private void continueTurn() {
            onTurn();
        }

        void removeMatched(){
            actor.toFront();
            // toFront keeps the piece drawn above the others while it moves to (0,200), bounces to
            // double size, fades and is removed.
            GActor.get(actor)
                    .action(sequence(
                            moveToAligned(0,200,Align.center,0.5f),
                            scaleTo(2,2,0.5f,Interpolation.bounceOut),
                            fadeOut(0.5f),
                            Actions.removeActor()
                    ));
        }
    }
    Array<WoodenPiece>pieces=new Array<>();
    Group holes,grTurn,grPieces;
    Label[]lbScore;
    int[]score;
    int curId=-1;
    IntArray diceColors;
    IntArray colors;
    Actor dice;
    public WoodenMemory() {

    }
    private void loadLevel(){
        trackLevelStart();
        pieces.clear();
        grPieces.clearChildren();
        score[1]=score[0]=0;
        updateScore();
        turn=0;
        colors=new IntArray();diceColors=new IntArray();
        // two pieces of each color
        for(int i=0;i<chessTextures.length;i++){
            // Six textures give 12 entries, so holes must have at most 12 children or
            // colors.get(cc) goes out of range.
            colors.add(i,i);
            diceColors.add(i);
        }
        colors.shuffle();
        int cc=0;
        for (Actor ac:holes.getChildren()){
            int color=colors.get(cc);
            WoodenPiece piece=new WoodenPiece(color,ac);
            pieces.add(piece);
            cc++;
        }
        // The pieces are already placed, so this shuffle does not change the layout. Afterwards
        // colors is only read for its size and trimmed with removeValue.
        colors.shuffle();
        grPieces.setTouchable(Touchable.disabled);
        GSound.playEffect("Move_2");
        // show all pieces briefly, then turn them back and start the first turn
        delayPiece(1,()->{
            for(WoodenPiece pi:pieces)pi.flipUp();
            delayPiece(1,()->GSound.playEffect("Move_2"));
            delayPiece(2,()->{
                for(WoodenPiece pi:pieces)pi.flipDown();
                delayPiece(1,()->onTurn());
            });
        } );
    }
    int turn;
    private void nextTurn(){
        turn=turn==0?1:0;
    }
    private void end(){
        // -1 tells showWin the game is a draw.
        if(score[0]==score[1]){
            showWin(-1);
        }else {
            showWin(score[0]>score[1]?0:1);
        }
    }
    void onTurn(){
        // Each match removes one entry, so the game ends after 12 matches.
        if(colors.size==0){
            end();
            return;
        }
        for(Actor ac:grTurn.getChildren()){
            // Stops and rescales both indicators before the current player's indicator bounces
            // three times and then pulses until the next turn.
            GActor.get(ac).clearAction().scl(1);
        }
        GActor.get(grTurn.getChild(turn)).origin(Align.bottom)
                .action(repeat(3,sequence(
                        Actions.moveBy(0,20,0.1f),
                        Actions.moveBy(0,-20,0.1f)
                )))
                .action(forever(sequence(scaleTo(1.1f,1.1f,0.5f),scaleTo(1,1,0.5f))));
        // diceColors is never reduced, so any of the six colors can be rolled on any turn.
        curId=diceColors.random();
        animDice();
    }
    void animDice(){
        // 5 to 10 rolling frames of 0.02 s each follow a 0.5 s pause.
        int n=MathUtils.random(5,10);
        // cycles through the rolling frames dice_6..dice_13 before showing the result
        AtomicInteger i=new AtomicInteger(6);
        GActor.get(dice).action(sequence(
                Actions.delay(0.5f),
                run(()-> {
                    GSound.playEffect("Roll_Dice");
                }),
                repeat(n,sequence(
                        run(()->{
                            GActor.get(dice).drawable("dice_"+i);
                            // The frame counter wraps from 13 back to 6.
                            i.getAndIncrement();if(i.get()>13)i.set(6);
                        }),
                        Actions.delay(0.02f)
                )),
                run(()->{
                    // The final face uses the rolled color id as the dice image suffix, and input
                    // is enabled only here.
                    GActor.get(dice).drawable("dice_"+curId);
                    grPieces.setTouchable(Touchable.enabled);
                })
        ));
    }
    void delayPiece(float time,Runnable r){
        // Queuing on grPieces lets every delay share one actor's action list.
        grPieces.addAction(Actions.delay(time,run(r)));
    }
    private void updateScore(){
        lbScore[0].setText(""+score[0]);
        lbScore[1].setText(""+score[1]);
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone);
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"),this);
        UIUtils.btFavorite(findActor("btn_heart"),this);
        holes=findActor("holes");
        grTurn=findActor("grTurn");
        grPieces=findActor("grPieces");
        // Sorts holes from top to bottom. The comparator never returns 0, so pieces are dealt in
        // that order.
        holes.getChildren().sort((ac1, ac2) -> ac2.getY()-ac1.getY()>0?1:-1);
        lbScore=new Label[2];score=new int[2];
        lbScore[0]=findActor("lbScore0");lbScore[1]=findActor("lbScore1");
        dice=findActor("dice");
        loadLevel();
    }
    void showWin(int playerId){
        GSound.playEffect("WinningSound");
        // A playerId of 0 maps to the left player and 1 maps to the right player.
        String s=playerId<0?"DRAW":(playerId==0?"LEFT":"RIGHT")+" PLAYER WIN";
        Popup po=Popup.showPopupWithSetting();
        po.desc(s)
                .bt1("REPLAY",()->{
                    loadLevel();AdManager.showInterstitial();
                });
        UIUtils.setPopupGoOut(po);
        EventBus.post(EventType.END_GAME);
    }
}

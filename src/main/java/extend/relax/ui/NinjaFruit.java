/*
 * Runs a fruit-slicing game: a repeating action on grFruit spawns fruit or bombs that fly up under
 * PhysicsAction, and drags on the "touch" actor draw a trail and test each drag segment against
 * every piece in grFruit. Slicing fruit splits it into two flying halves and scores a point;
 * slicing a bomb sets lives to zero. Reaching zero lives ends the round once, with a popup
 * offering replay or revive. Score, lives and the end flag are shared by the spawner, the cut test
 * and the miss checks.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import game.core.scene2d.GActor;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;

import game.core.load.LoaderImp;
import game.core.scene2d.GParticle;
import game.core.scene2d.GSound;

import events.EventBus;

import physics.PhysicsAction;

import effect.TrailActor;

import ads.AdManager;

import util.MoveActionFactory;

public class NinjaFruit extends LoadableUI{
    Group grFruit,grEffect,grBomb;
    Label lbScore;
    TrailActor trailActor;
    /**
     * While true the spawner adds nothing and lose returns at once, so the end popup appears once
     * per round.
     */
    boolean end  = false;
    @Override
    public void loadView() {
        super.loadView();
        UIUtils.rotateGame();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"),this);
        UIUtils.btFavorite(findActor("btn_heart"),this);
        lbScore = findActor("lbScore");
        grFruit = findActor("grFruit");
        grEffect = findActor("grEffect");
        grBomb = findActor("bomb");
        GActor.get(findActor("touch")).visible(true).addListener(new ClickListener(){
            Vector2 prevPoint = new Vector2();
            Vector2 currPoint = new Vector2();

            private void hideTrail(){
                trailActor.setVisible(false);
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Each new touch starts a fresh trail and records where the swipe begins.
                trailActor.reset();
                trailActor.clearActions();
                prevPoint.set(event.getStageX(), event.getStageY());
                return super.touchDown(event, x, y, pointer, button);
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                trailActor.addPoint( new Vector2(event.getStageX(), event.getStageY()));
                // clearAction cancels the hide scheduled by the previous drag event, so the trail
                // vanishes only 0.1 s after dragging stops.
                GActor.get(trailActor).visible(true).clearAction().action(Actions.delay(.1f,Actions.run(()->hideTrail())));
                currPoint.set(event.getStageX(), event.getStageY());
                // Only the segment since the last drag event is tested, then prevPoint advances so
                // the next test starts where this one ended.
                cut(prevPoint,currPoint);
                prevPoint.set(currPoint);
            }
        }).get();
        // Level state is reset before the spawner is added; the trail actor is created afterwards
        // and is only read by the touch handlers.
        loadLevel();
        grFruit.addAction(MoveActionFactory.repeat(1,()->{
            if (end)return;
            newFruit();
        }));
        trailActor = GActor.get(new TrailActor()).parent(grEffect).get();
    }
    private void loadLevel(){
        // Pieces still in flight are not removed; score goes to 0, lives to 3 with icons redrawn,
        // and spawning resumes.
        trackLevelStart();
        setScore(0);
        setLive(3);
        end = false;
    }
    void newFruit(){
        GSound.playEffect("ninjafruit_new");
        // Once the score passes 3, random(0,4) gives a one-in-five chance of a single bomb instead
        // of fruit; bombs get no checkLose, so letting one fall costs nothing. Otherwise 1 to 3
        // fruits of types 0 to 9 each get a miss check.
        if(score>3&&MathUtils.random(0,4)==0){
            initFruit(BOMB_ID);
        }else {
            int n = MathUtils.random(1,3);
            for (int i = 0; i < n; i++) {
                checkLose(initFruit(MathUtils.random(0,9)));
            }
        }
    }
    Actor initFruit(int type){
        // The type is stored in the actor name so cut can parse it back and tell a bomb from
        // fruit.
        Actor fruit = GActor.img("ninjafruit_fruit_"+type).name(""+type).get();
        PhysicsAction action = new PhysicsAction();
        action.setAutoRotate(false);
        // Launch speed is 800 to 1400 straight up, tilted up to 20 degrees either way, from x
        // -200..200 and y -400..-300.
        action.setVelocity(new Vector2(0,MathUtils.random(800,1400)).rotateDeg(MathUtils.random(-20,20)));
        GActor.get(fruit).parent(grFruit).pos(MathUtils.random(-200,200),MathUtils.random(0,100)-400).rotate(MathUtils.random(0,360)).action(action);
        fruit.addAction(Actions.rotateBy(MathUtils.random(0,1000),MathUtils.random(20,30)));
        // Fruit and bombs that fall off the bottom leave grFruit, as the cut halves do.
        fruit.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if(fruit.getY()<-500){
                    fruit.remove();
                }
                return false;
            }
        });
        return fruit;
    }
    private void cut(Vector2 a,Vector2 b){
        float angle = new Vector2(b).sub(a).angleDeg(Vector2.X);
        Vector2 center = new Vector2();
        // Counts down because fruit.remove() shrinks the children array; going from the end keeps
        // the remaining indexes valid.
        for (int i = grFruit.getChildren().size-1; i >= 0; i--) {
            Actor fruit = grFruit.getChild(i);
            center.set(fruit.getX(Align.center),fruit.getY(Align.center));
            // The hit radius is half the piece width plus a 30 margin.
            boolean cut = isLineIntersectingCircle(a,b,center,30+fruit.getWidth()/2);
            if(cut){
                GSound.playEffect("ninjafruit_slash");
                int type = Integer.parseInt(fruit.getName());
                boolean isBomb = type==BOMB_ID;
                if(!isBomb){
                    GSound.playEffect("ninjarfruit_break");
                    GActor.img("ninjafruit_water"+type).parent(grEffect).rotate(MathUtils.random(0,360)).sclSize(MathUtils.random(1,1.5f)).origin(Align.center).pos(center).scl(0.5f).action(Actions.sequence(Actions.scaleTo(1,1,.4f, Interpolation.fastSlow),Actions.fadeOut(.4f),Actions.removeActor()));
                    final String path = "ninjafruit_fruit_"+type;
                    // Halves use images suffixed _0 and _1, turn to the swipe angle and fly apart
                    // in opposite directions perpendicular to the swipe at 400 to 700, each
                    // removing itself below y -500.
                    for (int half = 0; half < 2; half++) {
                        Actor part = GActor.img(path+"_"+half).parent(grEffect).pos(fruit).get();
                        part.addAction(new Action() {
                            @Override
                            public boolean act(float delta) {
                                if(part.getY()<-500){
                                    part.remove();
                                }
                                return false;
                            }
                        });
                        boolean isUp = half==0;
                        part.setRotation(angle);
                        PhysicsAction action = new PhysicsAction().setAutoRotate(false);
                        action.setVelocity(new Vector2(0,isUp?1:-1).rotateDeg(angle).scl(MathUtils.random(400,700)));
                        part.addAction(action);
                    }
                }else {
                    GSound.playEffect("ninjafruit_bomb");
                    GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("boom_ninjafruit.p")))).parent(grEffect).pos(fruit).scl(3).get();
                    // A bomb hit ends the round at once through setLive(0).
                    setLive(0);
                }
                // Removing the piece also stops its checkLose action, so a sliced fruit never
                // costs a life; bombs and fruit each add one point.
                fruit.remove();
                setScore(score+1);
            }
        }
    }
    public static boolean isLineIntersectingCircle(Vector2 a, Vector2 b, Vector2 center, float radius) {
        // Projects the centre onto the segment, clamps the factor to [0,1] to get the nearest
        // point, and compares squared distances. Example: a (0,0), b (100,0), centre (50,40),
        // radius 45: factor 5000/10000 = 0.5, nearest point (50,0), distance squared 1600 <= 2025,
        // a hit. If a equals b the factor is 0/0 = NaN, the comparison is false and no hit is
        // reported.
        Vector2 lineVector = b.cpy().sub(a);
        float lineLengthSquared = lineVector.len2();
        float projection = center.cpy().sub(a).dot(lineVector) / lineLengthSquared;
        projection = Math.max(0, Math.min(1, projection)); // Giới hạn projection trong khoảng [0, 1]
        Vector2 closestPoint = a.cpy().add(lineVector.scl(projection));
        float distance = closestPoint.dst2(center);
        float radiusSquared = radius * radius;
        return distance <= radiusSquared;
    }
    /**
     * Going through setLive updates the icons and ends the round when lives reach zero.
     */
    void decreaseLive(){
        GSound.playEffect("ninjarfruit_live");
        setLive(live-1);
    }
    int score;
    int live;
    /**
     * Lies outside the fruit types 0 to 9, so a parsed name of 10 always means a bomb.
     */
    final int BOMB_ID = 10;
    // a fruit that rose into view and then fell off the bottom costs a life
    private void checkLose(Actor fruit){
        fruit.addAction(new Action() {
            // started keeps a fruit spawned below -100 from counting as missed before it has
            // risen; the -300 threshold is passed before the -500 removal, and returning true
            // drops the action so only one life is taken.
            boolean started = false;
            @Override
            public boolean act(float delta) {
                if(!started){
                    if(fruit.getY()>-100)started = true;
                }else {
                    if(fruit.getY()<-300){
                        decreaseLive();
                        return true;
                    }
                }
                return false;
            }
        });
    }
    void setScore(int s){
        score =s ;
        lbScore.setText(""+score);
    }
    private void setLive(int live){
        this.live = live;
        // Icons below the life count use the _0 image and the rest _1: with 2 lives and 3 icons,
        // icons 0 and 1 show _0 and icon 2 shows _1.
        for (int i = 0; i < grBomb.getChildren().size; i++) {
            GActor.get(grBomb.getChild(i)).drawableResize("ninjarfruit_bomb_"+(i<this.live?0:1));
        }
        if(this.live==0){
            lose();
        }
    }
    private void lose(){
        if(end)return;
        end  = true;
        EventBus.post(EventType.END_GAME);
        GSound.playEffect("sfx_die");
        // The popup waits one second; REPLAY resets the level and shows an interstitial, while
        // REVIVE shows a rewarded ad whose callbacks either show the popup again or call revive.
        delay(1,()->{
            Popup popup = Popup.showPopupWithSetting().desc("SCORE: "+score);
            popup.bt1("REPLAY",()->{loadLevel();
                AdManager.showInterstitial();
            }).bt3("REVIVE",()->{
                AdManager.showRewarded(()->popup.show(),()->revive());
            });
        });
    }
    private void revive(){
        // One life back and spawning resumes, with the score kept.
        setLive(1);
        end = false;
    }

}

/*
 * Runs a flappy-bird game in which a tap sets the bird's upward velocity against gravity while
 * pipe pairs, ground tiles and a two-image background scroll left. Per-frame actions do the work:
 * the bird's action checks hits and bounds, each block moves at the shared blockSpeed, and a
 * spawner on grBlocks adds a pair when the newest block passes x -100. The end flag freezes
 * scrolling and scoring; lose sets it, and loadLevel and revive clear it. loadView builds the
 * view, then waits for btPlay to call loadLevel.
 */
package extend.relax.ui.birds;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;

import events.EventBus;

import anim.FrameAnimAction;

import physics.PhysicsAction;

import ads.AdManager;

public class FlappyBird extends LoadableUI {
	Label lbScore;
	int score;
	boolean debug = false;
	Actor btPlay;
	Group bg;
	
	Group grView;
	GGroup bird;
	FrameAnimAction frameByFrameAction;
	PhysicsAction physicAction;
	Group grBlocks;
	int themeId = 0;
	int birdSkinId = 0;
	/**
	 * Set by revive for one second, during which checkLose ignores hits.
	 */
	boolean immortal = false;
	int best = 0;
	BirdState curState;
	/**
	 * Shared by every block and the ground tiles, so raising it speeds up all of them at once.
	 */
	float blockSpeed;
	boolean end = false;
	/**
	 * Wing animation number for each bird skin, indexed by birdSkinId.
	 */
	public static int[] wings = {1, 0, 0};
	Action rotateAction;
	Group grLose;
	Actor touch;
	
	/**
	 * Tests a box the size of the bird's first child, centered on the bird, against each block's
	 * unscaled bounds; setBirdSkin sets the box size.
	 */
	private void checkLose() {
		if (immortal) return;
		if (end) return;
		Rectangle.tmp2.setCenter(bird.getX(Align.center), bird.getY(Align.center));
		for (Actor block : grBlocks.getChildren()) {
			Rectangle rect = Rectangle.tmp;
			rect.set(block.getX(), block.getY(), block.getWidth(), block.getHeight());
			if (rect.overlaps(Rectangle.tmp2)) {
				lose();
				break;
			}
		}
	}
	
	private void createBird() {
		bird = GActor.group().parent(grView).get();
	}
	
	private void revive() {
		UIUtils.hidePopup(grLose);
		end = false;
		touch.setTouchable(Touchable.enabled);
		// The bird restarts at y 400 with zero velocity and ignores pipes for one second.
		immortal = true;
		addAction(Actions.delay(1, Actions.run(() -> immortal = false)));
		setEyes(bird, true);
		bird.setY(400);
		physicAction.velocity.setZero();
		frameByFrameAction.setPaused(false);
	}
	
	private void lose() {
		frameByFrameAction.setPaused(true);
		setEyes(bird, false);
		// end halts the background, ground, blocks and scoring, and stops the bird's action from
		// calling lose again.
		end = true;
		touch.setTouchable(Touchable.disabled);
		UIUtils.showPopup(grLose, this);
		GActor.get(grLose.findActor("lbScore")).setText(score + "");
		if (score > best) best = score;
		GActor.get(grLose.findActor("lbBest")).setText(best + "");
		GSound.playEffect("sfx_hit");
		GSound.playEffect("sfx_die");
		EventBus.post(EventType.END_GAME);
	}
	
	private void newTwoBlocks() {
		// Each pair adds 10; loadLevel sets 250, so the first pair moves at 260.
		blockSpeed += 10;
		Actor block = newBlock();
		Actor topBlock = newBlock();
		// Returning true removes this action, so each pair scores once, when its center crosses x
		// 0.
		block.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (end) return false;
				if (block.getX(Align.center) < 0) {
					setScore(score + 1);
					GSound.playEffect("sfx_point");
					return true;
				}
				return false;
			}
		});
		GActor.get(topBlock).name("top");
		// block is flipped about its center and hangs with its top at 640 to 840. topBlock's top
		// sits 250 below block's bottom, so a roll of 100 puts block's top at 740 with a 250-unit
		// gap beneath it.
		GActor.get(block).name("bot").origin(Align.center).scl(1, -1);
		block.setY(MathUtils.random(0, 200) + 640, Align.top);
		topBlock.setY(block.getY(Align.bottom) - 250, Align.top);
	}
	
	void loadLevel() {
		trackLevelStart();
		bird.setPause(false);
		// Set before newTwoBlocks, because newBlock and the background loop below read themeId.
		setSkin(MathUtils.random(1, 4));
		frameByFrameAction.setPaused(false);
		setScore(0);
		touch.setTouchable(Touchable.enabled);
		end = false;
		grBlocks.clearChildren();
		blockSpeed = 250;
		newTwoBlocks();
		bird.setPosition(0, 200, Align.center);
		physicAction.velocity.setZero();
		setEyes(bird, true);
		// Clearing stops a second spawner from building up after a replay.
		grBlocks.clearActions();
		grBlocks.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// Blocks start at x 400, so a new pair comes once the last has moved 500 units,
				// about 1.9 s at 260.
				if (grBlocks.getChildren().size > 0 && grBlocks.getChildren().peek().getX() < -100) {
					newTwoBlocks();
				}
				return false;
			}
		});
		for (Actor bot : bg.getChildren()) {
			GActor.get(bot).drawable("flappybird_bg_" + themeId);
		}
	}
	
	@Override
	public void loadView() {
		UIUtils.setStretchStage();
		super.loadView();
		addActor(clone.findActor("ui"));
		
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		UIUtils.btFavorite(findActor("btn_heart"), this);
		
		btPlay = GActor.get(clone.findActor("btPlay")).effBtn().addListener(() -> {
			btPlay.remove();
			loadLevel();
		}).get();
		
		grLose = clone.findActor("lose");
		GActor.get(grLose.findActor("btReplay")).effBtn().addListener(() -> {
			UIUtils.hidePopup(grLose);
			loadLevel();
			AdManager.showInterstitial();
		});
		
		GActor.get(grLose.findActor("btRevive")).effBtn().addListener(() -> {
			AdManager.showRewarded(() -> {
			}, () -> revive());
		});
		
		// bird skin selector
		Group scrollContent = GActor.group().get();
		Group modelGroup = clone.findActor("birds");
		for (Actor model : modelGroup.getChildren()) {
			Group slot = GActor.group().parent(scrollContent).get();
			GActor.get(ActorParser.cloneActor(model)).parent(slot).scl(1).pos(0, 0);
		}
		new UIUtils.ScrollControl().setScroll(this, scrollContent, new UIUtils.ISetScroll() {
			@Override
			public void onSetId(int id) {
				setBirdSkin(id);
			}
			
			@Override
			public void onSetCloneItem(Group gclone) {
			}
		}, UserData.get().unlockSet.flappyBird);
		
		grView = findActor("grView");
		bg = findActor("bg");
		GActor.get(bg.getChild(0)).pos(0, 0).stretch();
		GActor.get(bg.getChild(1)).stretch().origin(Align.center);
		// The second background image starts at the first one's right edge.
		bg.getChild(1).setX(bg.getChild(0).getX(Align.right), Align.left);
		
		bg.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (end) return false;
				bg.moveBy(-50 * delta, 0);
				if (GUI.actorStagePos(bg.getChildren().peek()).x < 0) {
					swapBg(bg);
				}
				return false;
			}
		});
		Group tiles = findActor("tiles");
		// Tiles jump back to x whenever the last tile passes it, so the strip loops at pipe speed;
		// for a half width of 400, x is -40.
		final float x = -(GStage.get().halfStageW - 360);
		tiles.setX(x);
		tiles.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (end) return false;
				tiles.moveBy(-blockSpeed * delta, 0);
				if (GUI.actorStagePos(tiles.getChildren().peek()).x < x) {
					tiles.setX(x);
				}
				return false;
			}
		});
		
		touch = findActor("touch");
		final Vector2 vector = new Vector2(0, 800);
		GActor.get(touch).visible(true).addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Each tap sets the velocity to (0, 800) rather than adding to it.
				physicAction.setVelocity(vector);
				GSound.playEffect("sfx_wing");
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		
		lbScore = findActor("lbScore");
		grBlocks = findActor("grPipes");
		
		createBird();
		setBirdSkin(0);
		// The bird stays paused, with btPlay re-added on top, until play starts.
		bird.setPause(true);
		addActor(btPlay);
	}
	
	/**
	 * Each block starts at x 400 with its bottom-left at y 0, moves left at blockSpeed, and
	 * removes itself past x -500.
	 */
	Actor newBlock() {
		Actor blockClone = GActor.img("fb_skin_" + themeId).parent(grBlocks).debug(debug).get();
		GActor.get(blockClone).pos(400, 0, Align.bottomLeft).get();
		blockClone.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (end) return false;
				blockClone.moveBy(-blockSpeed * delta, 0);
				if (blockClone.getX() < -500) blockClone.remove();
				return false;
			}
		});
		return blockClone;
	}
	
	void setBirdSkin(int id) {
		birdSkinId = id;
		// Clearing drops the old physics, rotation and check actions before new ones are added.
		bird.clearActions();
		bird.clearChildren();
		Actor birdModel = clone.findActor("bird_" + birdSkinId);
		Actor bclone = ActorParser.cloneActor(birdModel);
		bird.addActor(bclone);
		bclone.setPosition(0, 0, Align.center);
		// Loops 16 frames of 0.1 s each, using the wing prefix that wings lists for this skin.
		frameByFrameAction = new FrameAnimAction().setPrefix("wing_" + wings[birdSkinId] + "_").setPlayMode(Animation.PlayMode.LOOP).setFrameDuration(.1f).setFrameCount(16);
		GActor.get(bird.findActor("wing")).action(frameByFrameAction);
		physicAction = new PhysicsAction();
		bird.addAction(physicAction);
		physicAction.gravity = 3000;
		bird.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				checkLose();
				setBirdState(physicAction.velocity.y > 0 ? BirdState.UP : BirdState.DOWN);
				// y -400 acts as a floor where the bird is held and loses; going above 640 also
				// loses.
				if (bird.getY() < -400) {
					bird.setY(-400);
					if (!end) lose();
				}
				if (bird.getY() > 640) {
					if (!end) lose();
				}
				return false;
			}
		});
		Rectangle.tmp2.setSize(bird.getChild(0).getWidth(), bird.getChild(0).getHeight());
	}
	
	void setBirdState(BirdState state) {
		// Only a change of state restarts the tilt. UP turns to 30 degrees in 0.1 s, and DOWN
		// waits 0.1 s, then dives to -90 degrees over 0.3 s.
		if (state == curState) return;
		if (rotateAction != null) bird.removeAction(rotateAction);
		curState = state;
		switch (state) {
			case UP:
				RotateToAction upAction = Actions.rotateTo(30, .1f);
				bird.addAction(upAction);
				rotateAction = upAction;
				break;
			case DOWN:
				SequenceAction downAction = Actions.sequence(Actions.delay(.1f, Actions.rotateTo(-90, .3f, Interpolation.slowFast)));
				bird.addAction(downAction);
				rotateAction = downAction;
				break;
		}
	}
	
	void setEyes(Actor bird, boolean isOpen) {
		GActor.get(((Group) bird).findActor("eye_open")).drawable(isOpen ? "eye_open" : "eye_die");
	}
	
	void setScore(int score) {
		this.score = score;
		lbScore.setText(this.score + "");
	}
	
	void setSkin(int id) {
		themeId = id;
	}
	
	void swapBg(Group bg) {
		// With children [A, B], A moves to the end and is placed at B's right edge, giving [B, A].
		bg.getChild(0).toFront();
		bg.getChild(1).setX(bg.getChild(0).getX(Align.right), Align.left);
	}
	
	public static String BIRD_ASSET_PATH = "games/flappybird/sound";
	
	enum BirdState {
		UP, DOWN
	}
}

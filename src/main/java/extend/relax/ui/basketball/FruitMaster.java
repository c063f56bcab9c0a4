/*
 * Runs a dart game in which a dart spins below a rotating center, and each fruit within 100 stage
 * units of the dart's path is sliced, removed and scored. shoot launches the dart and, after its
 * flight, compares the fruit count with the count at launch to choose win, another shot or lose.
 * The collision check is a never-ending action on grView that loadView adds. nextLevel rebuilds
 * dots and fruits from a random level prefab, and randomRotateCenter keeps turning the center.
 * loadView must run first, because it looks up every Group and Label field.
 */
package extend.relax.ui.basketball;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.CollectionUtil;

import events.EventBus;

import ads.AdManager;

public class FruitMaster extends LoadableUI {
	Actor dart;
	int skinId;
	int score;
	int level;
	Actor touch;
	Group center;
	Group grDot;
	Group grFruit;
	Group grView;
	Label lbScore;
	Label lbLevel;
	/**
	 * Prefab picked by the last nextLevel, kept so the same layout is not drawn twice in a row.
	 */
	Group lastLevelPrefab;
	/** view level prefab */
	Group grLevel;
	
	/**
	 * Two fruit halves fly apart along the fruit's rotated up axis and a juice splash grows then
	 * fades, all at the fruit's stage position; each piece removes itself when done.
	 */
	private void effectRemove(Actor fruit) {
		playFruitExploseSound();
		
		// The name holds the id 0 to 9 that nextLevel gave the fruit, which picks the matching
		// half and splash images.
		int id = Integer.parseInt(fruit.getName());
		int flyLength = MathUtils.random(50, 70);
		float worldRotation = UIUtils.getWorldRotation(fruit);
		
		// At worldRotation 90 the up vector (0,1) becomes about (-1,0), so the halves part
		// sideways, each starting 15 units from the center.
		Vector2 up = new Vector2(0, 1).rotateDeg(worldRotation);
		Vector2 flyBy = new Vector2(up).scl(flyLength);
		Vector2 startOffset = new Vector2(up).scl(15);
		
		GActor.img("fruitmaster_fruit_" + id + "_2")
				.rotate(worldRotation)
				.parent(grView)
				.pos(GUI.actorStagePos(fruit))
				.moveBy(startOffset.x, startOffset.y)
				.action(Actions.sequence(Actions.moveBy(flyBy.x, flyBy.y, .3f, Interpolation.fastSlow)))
				.action(Actions.sequence(Actions.delay(.1f), Actions.fadeOut(.3f), Actions.removeActor()));
		
		GActor.img("fruitmaster_fruit_" + id + "_1")
				.parent(grView)
				.pos(GUI.actorStagePos(fruit))
				.moveBy(-startOffset.x, -startOffset.y)
				.rotate(worldRotation)
				.action(Actions.sequence(Actions.moveBy(-flyBy.x, -flyBy.y, .3f, Interpolation.fastSlow)))
				.action(Actions.sequence(Actions.delay(.1f), Actions.fadeOut(.3f), Actions.removeActor()));
		
		GActor.img("fruitmaster_water_" + id)
				.parent(grView)
				.pos(GUI.actorStagePos(fruit))
				.scl(0)
				.action(Actions.sequence(Actions.scaleTo(1, 1, .3f), Actions.fadeOut(.3f), Actions.removeActor()));
	}
	
	private void loadLevel() {
		// nextLevel adds one to level, so setLevel(1) must come after it for the run to start at
		// level 1.
		nextLevel();
		setScore(0);
		setLevel(1);
	}
	
	private void lose() {
		EventBus.post(EventType.END_GAME);
		GSound.playEffect("sfx_die");
		// REPLAY restarts at level 1 with score 0, and REVIVE's rewarded-ad callbacks either
		// reopen this popup or call revive.
		delay(1, () -> {
			Popup p = Popup.showPopupWithSetting().desc("SCORE: " + score);
			p.bt1("REPLAY", () -> {
				loadLevel();
				AdManager.showInterstitial();
			}).bt3("REVIVE", () -> AdManager.showRewarded(() -> p.show(), () -> revive()));
		});
	}
	
	private void nextShot() {
		// clearAction drops the flight and spin that shoot added, and rotateBy(7) has no duration,
		// so the dart turns 7 degrees every frame.
		touch.setTouchable(Touchable.enabled);
		GActor.get(dart).clearAction().pos(0, -300).rotate(0).action(Actions.forever(Actions.rotateBy(7)));
	}
	
	private void revive() {
		// Fruits, level and score stay as they were, and only the dart is reset.
		nextShot();
	}
	
	private void setSkin(int id) {
		skinId = id;
		GActor.get(dart).drawable("fruitmaster_dart_" + id);
	}
	
	private void shoot() {
		trackLevelStart();
		GSound.playEffect("kinfe_splash");
		// Counted before the flight. With 5 fruits and 2 hit, 3 are left: 3 is fewer than 5, so
		// nextShot runs. With 0 left the level is won, and with 5 left the game is lost.
		int fruitCount = grFruit.getChildren().size;
		// Blocking input keeps a single dart in flight.
		touch.setTouchable(Touchable.disabled);
		dart.addAction(Actions.sequence(
				Actions.moveBy(0, 1000, .3f),
				Actions.run(() -> {
					int fruitsLeft = grFruit.getChildren().size;
					if (fruitsLeft == 0) {
						win();
					} else if (fruitsLeft < fruitCount) {
						nextShot();
					} else {
						lose();
					}
				})));
		dart.addAction(Actions.forever(Actions.rotateBy(30)));
	}
	
	private void win() {
		// Input stays disabled for this second, until nextShot inside nextLevel enables it.
		delay(1, () -> nextLevel());
	}
	
	@Override
	public void loadView() {
		super.loadView();
		addActor(clone.findActor("ui"));
		
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		UIUtils.btFavorite(findActor("btn_heart"), this);
		lbScore = findActor("lbScore");
		
		// dart skin selector
		Group group = GActor.group().get();
		for (int i = 0; i <= 8; i++) {
			Group slot = GActor.group().parent(group).get();
			GActor.img("fruitmaster_dart_" + i).parent(slot).sclSize(.6f).pos(0, 0).get();
		}
		
		new UIUtils.ScrollControl().setScroll(this, group, new UIUtils.ISetScroll() {
			@Override
			public void onSetId(int id) {
				setSkin(id);
			}
			
			@Override
			public void onSetCloneItem(Group gclone) {
			}
		}, UserData.get().unlockSet.fruitMaster);
		
		grView = findActor("grView");
		lbLevel = findActor("lbLevel");
		lbScore = findActor("lbScore");
		dart = grView.findActor("dart");
		center = grView.findActor("center");
		grLevel = clone.findActor("grLevel");
		grDot = grView.findActor("grDot");
		grFruit = grView.findActor("grFruit");
		touch = GActor.get(findActor("touch")).visible(true).addListener(() -> shoot()).get();
		
		// collide detect
		grView.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				Vector2 pos = GUI.actorStagePos(dart);
				for (int i = grFruit.getChildren().size - 1; i >= 0; i--) {
					Actor fruit = grFruit.getChild(i);
					float dst = pos.dst(GUI.actorStagePos(fruit));
					if (dst < 100) {
						effectRemove(fruit);
						fruit.remove();
						setScore(score + 1);
					}
				}
				return false;
			}
		});
		
		loadLevel();
	}
	
	void nextLevel() {
		GSound.playEffect("sfx_correct");
		setLevel(level + 1);
		nextShot();
		grDot.clearChildren();
		grFruit.clearChildren();
		Group level = null;
		// Draws again until the prefab differs from the last one, so grLevel needs at least two
		// children for the loop to end.
		do {
			level = Group.class.cast(grLevel.getChildren().random());
		} while (level == lastLevelPrefab);
		lastLevelPrefab = level;
		for (Actor t : level.getChildren()) {
			// The dot and the fruit share one random id, and the fruit's name stores it for
			// effectRemove.
			int id = MathUtils.random(0, 9);
			GActor.img("fruitmaster_dot_" + id).parent(grDot).pos(t);
			GActor.img("fruitmaster_fruit_" + id + "_0").parent(grFruit).name(id + "").pos(t);
		}
		randomRotateCenter();
	}
	
	void playFruitExploseSound() {
		// Plays the sound at most once per 0.3 s, so several fruits cut in the same frame sound
		// once.
		if (canPlay == false) return;
		canPlay = false;
		GSound.playEffect("sfx_fruit_explose");
		delay(.3f, () -> canPlay = true);
	}
	
	void randomRotateCenter() {
		// Clearing first keeps a single chain running, and each segment calls this method again
		// when it ends.
		center.clearActions();
		float duration = MathUtils.random(2f, 4f);
		RotateByAction action = new RotateByAction();
		action.setDuration(duration);
		float amount = MathUtils.random(200f, 500f);
		int mul = MathUtils.randomBoolean() ? 1 : -1;
		// For example, amount 300 with mul -1 turns the center -300 degrees over 2 to 4 s, eased
		// by a random curve.
		action.setAmount(amount * mul);
		action.setInterpolation(CollectionUtil.randomFromArray(interpolation));
		center.addAction(Actions.sequence(action, Actions.run(() -> randomRotateCenter())));
	}
	
	void setLevel(int level) {
		this.level = level;
		lbLevel.setText("" + this.level);
	}
	
	void setScore(int score) {
		this.score = score;
		lbScore.setText("" + this.score);
	}
	
	boolean canPlay = true;
	Interpolation[] interpolation = {
			Interpolation.circle, Interpolation.circleIn, Interpolation.circleOut,
			Interpolation.exp5, Interpolation.exp5In, Interpolation.exp5Out,
			Interpolation.fastSlow, Interpolation.linear, Interpolation.pow2,
			Interpolation.pow2In, Interpolation.pow2InInverse, Interpolation.pow2Out,
			Interpolation.pow2OutInverse, Interpolation.sineIn, Interpolation.sineOut,
			Interpolation.slowFast, 
	};
}

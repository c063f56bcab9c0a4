/*
 * A tap-to-drive minigame. loadView builds the screen from a cloned layout, pairs spring skeletons
 * into mirrored Springs and gives each end a per-frame collision check; loadLevel then resets the
 * score and spawns a car. Each tap sends the car upward, and when it arrives the score rises and a
 * new car spawns with new spring speeds. An overlap between the car and a spring's hit box calls
 * lose, which sets the shared end flag; that stops all checks until replay or revive clears it.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.utils.SkeletonActor;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;
import ads.AdManager;

public class Traffic extends LoadableUI {
	Array<Spring> springs = new Array<>();
	
	/**
	 * Holds one mirrored pair; ends repeats first and second so both can be looped over.
	 */
	class Spring {
		public Spring(SkeletonActor first, SkeletonActor second) {
			super();
			this.first = first;
			this.second = second;
			ends[0] = first;
			ends[1] = second;
		}

		SkeletonActor first, second;
		SkeletonActor[] ends = new SkeletonActor[2];
	}

	boolean canPlay = true;

	private void addCollider() {
		for (Spring s : springs) {
			for (SkeletonActor spine : s.ends) {
				Bone bone = spine.getSkeleton().findBone("move2");
				// invisible hit box that follows the spring bone
				Actor marker = GActor.img(GUI.getDefaultRegion()).parent(this).opacity(0).size(20, 120).get();
				// Only its bounds are read, so it is taken off the stage before it is ever drawn
				// or touched.
				marker.remove();
				// Returning false keeps this action attached for good, so the check runs every
				// frame; r1 and r2 are shared by every end.
				spine.addAction(new Action() {
					@Override
					public boolean act(float delta) {

						if (end)
							return false;

						marker.setPosition(bone.getWorldX(), bone.getWorldY(), Align.center);
						r1.set(marker.getX(), marker.getY(), marker.getWidth(), marker.getHeight());
						r2.set(car.getX(), car.getY(), car.getWidth(), car.getHeight());
						if (r1.overlaps(r2)) {
							lose();
						}
						return false;
					}
				});
			}
		}
	}
	
	int score;
	Label lbScore;
	
	private void loadLevel() {
		trackLevelStart();
		setScore(0);
		grCar.clearChildren();
		end = false;
		newCar();
	}
	
	private void lose() {
		end = true;
		car.clearActions();
		Popup pop = Popup.showPopupWithSetting().desc("SCORE: " + score);

		pop.bt1("REPLAY", () -> {
			loadLevel();
			AdManager.showInterstitial();
		}).bt3("REVIVE", () -> {
			// The first callback shows this popup again and the second revives.
			AdManager.showRewarded(() -> {pop.show();}, ()-> {revive();});
		});

		GSound.playEffect("sfx_explosion_traffic");
		EventBus.post(EventType.END_GAME);
	}

	private void randomSpring() {
		for (Spring s : springs) {
			// Both ends get the same scale so the pair stays in step, e.g. 2.0 runs twice as fast.
			float timeScale = MathUtils.random(1f, 3f);
			s.first.getAnimationState().setTimeScale(timeScale);
			s.second.getAnimationState().setTimeScale(timeScale);

			// Only the first end plays the sound, so one sound per pair. The previous car's
			// listener is dropped first, so they do not pile up.
			s.first.getAnimationState().clearListeners();
			s.first.getAnimationState().addListener(new AnimationState.AnimationStateAdapter() {
				public void complete(AnimationState.TrackEntry trackEntry) {
					super.complete(trackEntry);
					playSound("sfx_spring");
				};
			});
		}
	}

	private void revive() {
		// Unlike loadLevel, this keeps the score.
		grCar.clearChildren();
		newCar();
		end = false;
	}

	@Override
	public void loadView() {
		super.loadView();
		addActor(clone.findActor("ui"));
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		UIUtils.btFavorite(findActor("btn_heart"), this);

		cars = clone.findActor("cars");
		lbScore = findActor("lbScore");

		Group sp = findActor("spring");
		// each spring from the fourth child on mirrors the one three places before it
		for (int i = 3; i < sp.getChildren().size; i++) {
			SkeletonActor s1 = (SkeletonActor) sp.getChild(i - 3);
			SkeletonActor s2 = (SkeletonActor) sp.getChild(i);
			s2.getSkeleton().getRootBone().setScaleX(-1);
			s2.setX(-s1.getX());
			springs.add(new Spring(s1, s2));
		}

		addCollider();

		grCar = GActor.group().parent(this).touchable(false).get();
		touch = GActor.get(findActor("touch")).addListener(() -> {
			move();
		}).get();

		loadLevel();
	}

	void move() {
		// Blocks further taps mid-move; newCar enables them again.
		touch.setTouchable(Touchable.disabled);
		GActor.get(car).clearAction()
				.action(Actions.sequence(Actions.moveBy(0, 1500, 1), Actions.run(() -> {
					setScore(score + 1);
					newCar();
				}), Actions.run(() -> {
					GSound.playEffect("sfx_eatBoost");
				}), Actions.removeActor()));
		GSound.playEffect("sfx_carSuccess_traffic");
	}

	Group grCar, cars;
	Actor car, touch;

	void newCar() {
		randomSpring();
		touch.setTouchable(Touchable.enabled);
		car = ActorParser.cloneActor(cars.getChildren().random());
		// Spawns below at y -700 and slides up to -520 in half a second.
		GActor.get(car).parent(grCar).pos(0, -700).action(
				Actions.sequence(Actions.moveToAligned(0, -520, Align.bottom, 0.5f)));
		GSound.playEffect("sfx_newCar");
	}

	Rectangle r1 = new Rectangle();
	Rectangle r2 = new Rectangle();

	/**
	 * At most one sound per 0.3 s, so springs finishing 0.1 s apart play once.
	 */
	void playSound(String n) {
		if (!canPlay)
			return;

		canPlay = false;
		GSound.playEffect(n);
		addAction(Actions.delay(0.3f, Actions.run(() -> {
			canPlay = true;
		})));
	}

	/**
	 * Starts true so the collision actions skip reading car until loadLevel has spawned the first
	 * one.
	 */
	boolean end = true;

	void setScore(int score) {
		this.score = score;
		lbScore.setText("SCORE: " + score);
	}

}

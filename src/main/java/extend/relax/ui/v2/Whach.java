/*
 * Runs a whack-a-mole round. loadLevel resets hammers, score and the escape meter, then attaches a
 * spawner action to grView that pops a random Mole into a free hole at random intervals. Each Mole
 * rises, waits, sinks and is removed, and a real mole that sinks untouched raises the escape
 * meter. Taps on a Mole update the score and hammers and play effects. The shared end flag, set by
 * lose and cleared by revive, pauses spawning and gates the lose popup.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GParticle;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;

public class Whach extends LoadableUI {
	/**
	 * Float because a hit lowers it by 0.5 while a miss raises it by 1. setEscape keeps it between
	 * 0 and MAX_ESCAPE.
	 */
	float countEscape = 0;
	int MAX_ESCAPE = 10;
	/**
	 * Indexed by Mole id minus 4, so id 4 uses "05_Stone" and id 5 uses "06_Bomb".
	 */
	static Array<String> items = Array.with("05_Stone", "06_Bomb");
	Group grLose;
	Group grView;
	Group grHoles;
	Group grHammer;
	Group grMole;
	int hammer;
	int score;
	int countMole;
	int countRabbit;

	Label lbScore;
	static final float MIN_NEXT_TIME = 0.2f;
	/**
	 * Upper bound of the random spawn interval. It starts at 2 and each mole hit trims 0.01, so
	 * after 100 hits it is 1.0.
	 */
	float nextTime;

	Image bar;
	Image barBg;

	private void checkSmash(Mole mole) {
		if (mole.isBomb()) {
			GSound.playEffect("sfx_explosion_whach");
			lose();
			GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("boom.p")))).parent(grView).pos(mole)
					.scl(3f).get();
			return;
		}

		if (mole.isRabbit()) {
			GSound.playEffect("Whach_pop");
		} else {// item
			GSound.playEffect("Whach_break");
		}

		// Only rabbits and items reach this point, because bombs returned early and moles never
		// call checkSmash.
		setHammer(hammer - 1);

		if (hammer == 0) {
			lose();
		}
	}

	private void initGrLose() {
		grLose = clone.findActor("grLose");
		UIUtils.addOverlay(grLose);
		GActor.get(grLose.findActor("btReplay")).effBtn().addListener(() -> {
			AdManager.showInterstitial();
			UIUtils.hidePopup(grLose);
			loadLevel();
		});

		// revive runs only from the second callback passed to showRewarded. The first callback
		// does nothing.
		GActor.get(grLose.findActor("btRevive")).effBtn().addListener(() -> {
			AdManager.showRewarded(() -> {

			}, () -> {
				revive();
			});
		});
	}

	private void loadLevel() {
		trackLevelStart();
		setHammer(3);
		setScore(0);
		nextTime = 2f;
		countMole = 0;
		countRabbit = 0;
		setEscape(0f);

		// Clearing grMole drops leftover actors, and clearing grView's actions removes the
		// previous spawner so only one runs.
		grMole.clearChildren();
		grView.clearActions();

		end = false;
		// spawns a mole after a random interval until the game ends
		grView.addAction(new Action() {
			float elapsed = 0f;
			// Starts at 0 so the first mole appears on the first frame with a positive delta.
			float interval = 0f;

			@Override
			public boolean act(float delta) {
				// Returning false keeps the action attached while ended, so spawning resumes after
				// revive without re-adding it.
				if (end)
					return false;

				elapsed += delta;

				if (elapsed > interval) {
					randomMole();
					interval = MathUtils.random(MIN_NEXT_TIME, nextTime);
					elapsed = 0;
				}

				return false;
			}
		});

	}

	boolean end = false;

	/**
	 * The guard stops a second popup when a bomb and a full escape meter both fire.
	 */
	private void lose() {
		if (end)
			return;

		EventBus.post(EventType.END_GAME);
		this.end = true;
		delay(1f, () -> {
			UIUtils.showPopup(grLose, this);
			GActor.get(grLose.findActor("lbMole")).setText(countMole + "");
			GActor.get(grLose.findActor("lbRabbit")).setText(countRabbit + "");
		});
	}

	/**
	 * Remembers the last mole placed in each hole. Entries are never removed; haveMoleAtHole
	 * treats a removed mole as an empty hole.
	 */
	ObjectMap<Actor, Actor> mapHoles = new ObjectMap<>();

	private void randomMole() {
		Array<Actor> emptyHoles = getEmptyHoles();

		if (emptyHoles.size == 0)
			return;

		// The random value is inclusive: ids 0 to 2 are moles, 3 is a rabbit, 4 an item and 5 a
		// bomb.
		Mole mole = new Mole(MathUtils.random(0, 5));
		Actor hole = emptyHoles.random();
		mapHoles.put(hole, mole);

		GActor.get(mole).parent(grMole).pos(hole.getX(Align.center), hole.getY(Align.center) - 5, Align.bottom);

		// Full height is captured first, because the two tweens grow the height from 0 to it over
		// 0.3s and later shrink it back.
		final float height = mole.getHeight();

		mole.addAction(Actions.sequence(

				new TemporalAction(.3f) {
					@Override
					protected void update(float percent) {
						mole.setHeight(height * percent);
					}
				}, Actions.delay(.5f),

				new TemporalAction(.3f) {
					@Override
					protected void update(float percent) {
						mole.setHeight(height * (1 - percent));
					}
				},

				Actions.run(() -> {
					// A tapped mole never gets here, because touchDown clears this sequence.
					if (mole.isMole()) {
						setEscape(countEscape + 1);
					}

				}),

				Actions.removeActor()));
	}

	private void revive() {
		UIUtils.hidePopup(grLose);

		if (hammer <= 0)
			setHammer(1);

		// A full meter is dropped to 6, leaving four misses before the next loss.
		if (countEscape >= MAX_ESCAPE) {
			setEscape(MAX_ESCAPE - 4);
		}

		end = false;
	}

	private void setHammer(int count) {
		hammer = count;

		// Shows the first count icons and hides the rest. For example, count 1 leaves only child 0
		// visible.
		for (int j = 0; j < grHammer.getChildren().size; j++) {
			grHammer.getChild(j).setVisible(j < count);
		}

	}

	private void setScore(int value) {
		score = value;
		lbScore.setText(value + "");
	}

	public class Mole extends Actor {

		TextureRegion region;
		int id;

		private boolean isBomb() {
			return id == 5;
		}

		private boolean isItem() {
			return !isMole() && !isRabbit();
		}

		private boolean isRabbit() {
			return id == 3;
		}

		public Mole(int id) {
			this.id = id;

			String prefix = "mole_" + id + "_";
			// Moles pick frame 0 or 1 and rabbits frame 0 to 2. Items and bombs use the items
			// array.
			String regionName = isMole() ? prefix + MathUtils.random(0, 1)
					: isRabbit() ? prefix + MathUtils.random(0, 2) : items.get(id - 4);

			setRegion(regionName);
			this.addListener(new ClickListener() {

				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// This stops the rise and sink sequence, so no escape is counted, and drops
					// this listener so a second tap does nothing.
					clearActions();
					clearListeners();

					effectSmash(Mole.this);

					addAction(Actions.sequence(Actions.delay(.3f), Actions.fadeOut(.5f), Actions.removeActor()));

					if (isMole()) {
						float h = getHeight();
						// setRegion resets the size to the full region, so the current height is
						// restored to keep the partly risen look.
						setRegion(prefix + MathUtils.random(2, 5));
						setHeight(h);
						countMole++;
						GSound.playEffect("Whach_pop");
						setScore(score + 1);
						setEscape(countEscape - .5f);

						if (nextTime > MIN_NEXT_TIME)
							nextTime -= .01f;

					}

					if (isRabbit())
						countRabbit++;

					// Moles and rabbits get the beaten effect. Items and bombs do not.
					if (!isItem()) {
						effectBeaten(Mole.this);
					}

					if (!isMole())
						checkSmash(Mole.this);

					return super.touchDown(event, x, y, pointer, button);
				}
			});
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// The batch alpha is saved and restored so the actor's fadeOut applies only to this
			// draw.
			Color color = batch.getColor();
			float a = color.a;
			batch.setColor(color.r, color.g, color.b, getColor().a);

			// only the top part of the region, as tall as the actor, is drawn
			vEnd = vStart + getHeight() / region.getTexture().getHeight();
			// The V values are passed swapped so the region's top edge sits at the actor's top.
			batch.draw(region.getTexture(), getX(), getY(), getWidth(), getHeight(), uStart, vEnd, uEnd, vStart);
			batch.setColor(color.r, color.g, color.b, a);
		}

		boolean isMole() {
			return id <= 2;
		}

		void setRegion(String regionName) {
			setRegion(LoaderImp.getTextureRegion(regionName));

		}

		/**
		 * Resets the size and the UVs, which draw later trims by height.
		 */
		void setRegion(TextureRegion r) {
			region = r;
			setSize(region.getRegionWidth(), region.getRegionHeight());
			uStart = region.getU();
			vStart = region.getV();
			uEnd = region.getU2();
			vEnd = region.getV2();
		}

		float uStart;
		float uEnd;
		float vStart;
		float vEnd;
	}

	void effectBeaten(Actor target) {
		GActor.img("37_beaten effect").parent(grView).pos(target).moveY(100)
				.action(Actions.sequence(Actions.delay(.5f), Actions.removeActor()));

		// Bounces the target down 5 and back, twice, over 0.2s.
		GActor.get(target).action(Actions.sequence(Actions
				.repeat(2, Actions.sequence(Actions.moveBy(0, -5, .05f), Actions.moveBy(0, 5, .05f)))));
	}

	void effectSmash(Mole mole) {
		// The hammer pivots at its bottom-right corner, starts tilted -30 degrees and swings back
		// 30 in 0.05s.
		GActor.get(GActor.img("09_Hammer_tt03").parent(grView).origin(Align.bottomRight).pos(mole).moveBy(30, 50)
				.rotateBy(-30).get())
				.action(Actions.sequence(Actions.rotateBy(30, .05f), Actions.delay(.1f), Actions.fadeOut(.2f),
						Actions.removeActor()))
				.get();
	}

	@Override
	public void loadView() {
		super.loadView();
		addActor(clone.findActor("ui"));

		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		UIUtils.btFavorite(findActor("btn_heart"), this);

		// grHoles is the "holes" child of grView.
		grHoles = (grView = findActor("grView")).findActor("holes");
		grHammer = findActor("grHammer");
		lbScore = findActor("lbScore");
		grMole = findActor("grMole");

		Group grBar = findActor("grBar");
		// Expects the background image as the first child and the fill image as the second.
		barBg = (Image) grBar.getChild(0);
		bar = (Image) grBar.getChild(1);

		// Both calls need the actors looked up above, and loadLevel starts the round.
		initGrLose();
		loadLevel();
	}

	Array<Actor> getEmptyHoles() {
		Array<Actor> emptyHoles = new Array<>();
		for (Actor hole : grHoles.getChildren()) {
			if (!haveMoleAtHole(hole))
				emptyHoles.add(hole);
		}

		return emptyHoles;
	}

	boolean haveMoleAtHole(Actor hole) {
		Actor mole = mapHoles.get(hole);
		if (mole == null)
			return false;
		// A mole loses its stage once removeActor runs, which frees the hole.
		return mole.getStage() != null;
	}

	void setEscape(float countEscape) {
		this.countEscape = MathUtils.clamp(countEscape, 0f, MAX_ESCAPE);
		// The fill width is a share of the background width. At an escape count of 5 it is half.
		GUI.setProgress(bar, this.countEscape / MAX_ESCAPE, barBg.getWidth());
		if (this.countEscape >= MAX_ESCAPE) {
			lose();
		}
	}

}

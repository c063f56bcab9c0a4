/*
 * Runs a duck-shooting round: ducks spawn below the view, fly upward, and are shot by tapping,
 * using a magazine of bullets that must be reloaded. `loadView` saves the duck actor as a JSON
 * template, wires the tap and reload listeners and the lose popup, then calls `loadLevel`.
 * `loadLevel` installs a spawner action on `grDuck` that calls `randomDuck` at random intervals
 * capped by `nextTime`, which each hit shortens. Each duck that leaves past the top raises
 * `countEscape`, and the fifth escape calls `lose`. The shared `end` flag pauses the spawner and
 * keeps `lose` from running twice, and `revive` clears it so play resumes.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import physics.PhysicsAction;

import ads.AdManager;
import util.MoveActionFactory;

public class Duck extends LoadableUI {
	float nextTime;
	Group grBullet;
	Group grDuck;
	Group grView;
	Group grLose;
	Group grBulletCount;
	Group grReloadBullet;
	Label lbScore;
	/**
	 * One label per duck skin, indexed like `kills`.
	 */
	Label[] lbKills;
	Actor touch;
	/**
	 * JSON of the duck actor from the layout; each spawn parses a fresh copy.
	 */
	String duckPrefab;
	boolean end;
	int bulletCount;
	int score;
	int countEscape = 0;
	final static int DUCK_ESCAPE_LOSE = 5;
	final static float MIN_NEXT_TIME = .5f;
	/**
	 * Hit counts per skin; the length 2 matches the skin range 0..1 chosen in `randomDuck`.
	 */
	int[] kills = new int[2];

	private void initGrLose() {
		UIUtils.addOverlay(grLose = clone.findActor("grLose"));
		// Revive happens only in the second callback given to showRewarded; the first does
		// nothing.
		GActor.get(grLose.findActor("btRevive")).effBtn().addListener(() -> AdManager.showRewarded(() -> {
		}, () -> {
			revive();
			UIUtils.hidePopup(grLose);
		}));
		GActor.get(grLose.findActor("btReplay")).effBtn().addListener(() -> {
			AdManager.showInterstitial();
			UIUtils.hidePopup(grLose);
			loadLevel();
		});
	}


	private void loadLevel() {
		countEscape = 0;
		end = false;
		setScore(0);
		resetBulletCount();
		kills[0] = kills[1] = 0;
		updateKillBoard();
		nextTime = 2f;
		// `clear()` also drops the previous round's spawner action, so only one spawner runs.
		grDuck.clear();
		grDuck.addAction(new Action() {
			// `t` starts above `duration` after the first frame's delta, so the first duck spawns
			// right away.
			float t = 0, duration = 0;

			@Override
			public boolean act(float delta) {
				// Returning false keeps the action alive, so after `revive` resets `end` the
				// spawner resumes.
				if (end) return false;
				t += delta;
				if (t > duration) {
					randomDuck();
					t = 0;
					// Next gap is 0.5 up to `nextTime` seconds, e.g. 0.5 to 2 at the start of a
					// round.
					duration = MathUtils.random(.5f, nextTime);
				}
				return false;
			}
		});
	}

	private void lose() {
		// Several ducks can escape in the same frames, so only the first call ends the game.
		if (end) return;

		EventBus.post(EventType.END_GAME);
		end = true;
		delay(1, () -> {
			UIUtils.showPopup(grLose, this);
			GActor.get(grLose.findActor("lbScore")).setText("SCORE: " + score);
		});
	}

	private void randomDuck() {
		GSound.playEffect("sfx_duck_wing");
		GSound.playEffect("new_quack");
		var g = GActor.get(ActorParser.jsonToActor(duckPrefab)).parent(grDuck)
			.pos(MathUtils.random(-300, 300), -700).<Group>get();
		int skin = MathUtils.random(0, 1);
		for (int i = 0; i < 3; i++)
			GActor.get(g.getChild(i)).drawable("duck_" + skin + "_" + i);
		g.setName(skin + "");
		// The sign matches the side of the screen, so after rotation the duck drifts toward the
		// middle. For x=200 and 20, (0,1) turns into about (-0.34, 0.94).
		var da = MathUtils.random(5, 30) * (g.getX() < 0 ? -1 : 1);
		if (da < 0) g.setScaleX(-1);
		var d = new Vector2(0, 1).rotateDeg(da);
		// Ducks get faster as the score rises, e.g. score 10 gives 510 units per second.
		float speed = score + 500;
		g.setRotation(da);
		GActor.get(g).action(new Action() {
			@Override
			public boolean act(float delta) {
				g.moveBy(d.x * delta * speed, d.y * delta * speed);
				if (g.getY() > 800) {
					g.remove();
					++countEscape;
					if (countEscape >= DUCK_ESCAPE_LOSE) {
						lose();
					}
				}
				return false;
			}
		}).get();
		// Child 1 starts as the only visible frame; the repeat below swaps children 0 and 1, and
		// child 2 is the hit frame that `shoot` shows.
		g.getChild(0).setVisible(false);
		g.getChild(2).setVisible(false);
		GActor.get(g).action(MoveActionFactory.repeat(.2f, () -> {
			boolean isV = g.getChild(0).isVisible();
			g.getChild(0).setVisible(!isV);
			g.getChild(1).setVisible(isV);
		}));
	}

	private void setScore(int score) {
		this.score = score;
		lbScore.setText(this.score + "");
	}

	private void shoot(float x, float y) {
		// An empty magazine ignores taps until `resetBulletCount` refills it.
		if (bulletCount == 0) return;
		GSound.playEffect("duck_gun_shoot");
		setBulletCount(bulletCount - 1);

		var h = grDuck.hit(x, y, true);
		if (h != null) {
			Group p = h.getParent();
			// Clearing actions stops the flight and flapping, so a falling duck can no longer
			// count as escaped. Disabling touch keeps it from being hit again.
			p.clearActions();
			p.setTouchable(Touchable.disabled);
			p.getChild(0).setVisible(false);
			p.getChild(1).setVisible(false);
			p.getChild(2).setVisible(true);
			setScore(score + 1);
			GSound.playEffect("duck_hitpoint1");
			// The check comes before the subtraction, so the interval can end just under 0.5, e.g.
			// 0.52 becomes 0.48.
			if (nextTime > MIN_NEXT_TIME) nextTime -= .04f;
			p.addAction(Actions.sequence(Actions.moveBy(0, -1000, 2, Interpolation.slowFast), Actions.removeActor()));
			p.addAction(Actions.rotateBy(MathUtils.random(100, 400) * (!MathUtils.randomBoolean() ? -1 : 1), MathUtils.random(1f, 2f), Interpolation.slowFast));

			effectHit(p);
		}
	}


	void effectHit(Actor duck) {
		// The duck's name holds its skin index, set in `randomDuck`.
		int skin = Integer.parseInt(duck.getName());
		kills[skin]++;
		updateKillBoard();
		int random = MathUtils.random(0, 3);
		// Spawns 5 to 8 feathers.
		for (int i = 0; i < random + 5; i++) newFeather(duck);
	}

	@Override
	public void loadView() {
		super.loadView();
		addActor(GActor.get(clone.findActor("ui")).visible(true).<Actor>get());

		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		UIUtils.btFavorite(findActor("btn_heart"), this);

		var duck = (Group) clone.findActor("duck");
		duck.setVisible(true);
		// The template is stored visible, so every clone shows without further setup.
		duckPrefab = ActorParser.actorToJson(duck);
		duck.remove();

		grDuck = (grView = findActor("grView")).findActor("grDuck");
		touch = grView.findActor("touch");
		grBulletCount = (grBullet = findActor("grBullet")).findActor("b");
		grBulletCount.setTouchable(Touchable.disabled);
		lbScore = findActor("lbScore");
		grReloadBullet = findActor("grReloadBullet");

		var hand = grReloadBullet.findActor("hand");
		GActor.get(hand).action(Actions.forever(Actions.sequence(Actions.moveBy(0, 20, .2f), Actions.moveBy(0, -20, .2f))));

		var grTarget = (Group) findActor("grTarget");
		lbKills = new Label[]{grTarget.findActor("lbKill0"), grTarget.findActor("lbKill1")};

		GActor.get(grBullet.findActor("bulletBoard")).addListener(this::resetBulletCount);
		GActor.get(touch).visible(true).addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
									 int button) {
				shoot(event.getStageX(), event.getStageY());
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		initGrLose();
		loadLevel();
	}

	void newFeather(Actor duck) {
		// Feather image and skin match through the duck's name.
		var f = GActor.img("duck_feather_" + duck.getName()).parent(grView)
			.scl(MathUtils.random(.7f, 1)).pos(duck).<Actor>get();
		var phy = new PhysicsAction();
		phy.setGravityEnabled(false);
		phy.setVelocity(new Vector2(-1, 0).rotateDeg(MathUtils.random(0, 360)).scl(MathUtils.random(100, 500)));
		f.addAction(phy);
		f.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// Each frame turns the feather 10% of the way toward its heading minus 60 degrees.
				f.setRotation(MathUtils.lerpAngleDeg(f.getRotation(), phy.velocity.angleDeg() - 60, .1f));
				if (Math.abs(f.getX()) > 800 || Math.abs(f.getY()) > 800) {
					f.remove();
				}
				return false;
			}
		});
	}

	void resetBulletCount() {
		GSound.playEffect("duck_Gun_Reload");
		// A full magazine holds one bullet per icon in `grBulletCount`.
		setBulletCount(grBulletCount.getChildren().size);
	}

	void revive() {
		end = false;
		countEscape = 0;
		// Only the ducks are removed; the spawner action on `grDuck` stays.
		grDuck.clearChildren();
	}

	void setBulletCount(int c) {
		bulletCount = c;
		// Icons below index `c` show as loaded and the rest as spent.
		for (int i = 0; i < grBulletCount.getChildren().size; i++)
			GActor.get(grBulletCount.getChild(i)).drawable(i < c ? "12_Bullet 01" : "12_Bullet 02");
		// The reload hint shows only when the magazine is empty.
		grReloadBullet.setVisible(bulletCount <= 0);
	}

	void updateKillBoard() {
		for (int i = 0; i < lbKills.length; i++) {
			lbKills[i].setText("Kill: " + kills[i]);
		}
	}

}

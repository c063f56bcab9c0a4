/*
 * A scene2d game screen in which a press grows a stick upward from the player's right edge, and
 * the release lays it flat and walks the player to its tip. On landing, the player is checked
 * against the next ground. The press-and-release cycle shares state through curStick, newX,
 * groundLeft/groundRight and score. The frame animation's paused flag tells whether the player is
 * walking. After every walk, rebalancePos scrolls grView so the player stays about 300 px from the
 * left, and it drops the oldest sticks and grounds.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.provider.ToolProvider;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.init.Config;
import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;

import events.EventBus;

import anim.FrameAnimAction;

import ads.AdManager;
import util.MoveActionFactory;

public class StickHero extends LoadableUI {
	Actor touch;

	int score;
	FrameAnimAction fbfAction;
	float playerSpeed = 400;
	Actor player;
	/**
	 * Baseline the player's feet are placed on at level start and on revive; new grounds sit 20 px
	 * below the player's bottom.
	 */
	float playerY = -300;
	int characterSkinId;

	Ground groundLeft;
	Ground groundRight;

	Group groundDemo;
	Group groundOddDemo;
	float stickSpeed = 400f;
	Group grItem;
	Group grStickView;
	Group grGround;
	Group grView;
	Stick curStick;
	Group grSticks;

	int stickId;
	float newX;
	Actor imHighScore;
	Actor bg;
	Label lbScore;

	public static int SKIN_COUNT = 13;

	/**
	 * Runs once the player has walked to newX; groundLeft is already the target ground here,
	 * because end() shifted the grounds first.
	 */
	private void checkGround() {
		// false
		if (!isPlayerOnGround(groundLeft)) {
			lose();
			return;
		}

		// true
		movePlayer(getRightXGround(groundLeft), () -> {
			touch.setTouchable(Touchable.enabled);
			idle();

			// The perfect check only floats a label; the score still rises by exactly one either
			// way.
			boolean cacheHighScore = isHighScore();
			setScore(score + 1);

			if (cacheHighScore) {
				GActor.get(textFly("PERFECT")).pos(player);
			}

			GSound.playEffect("sfx_point");
		});
	}

	/**
	 * nextGround() runs before the tip is measured, so groundLeft becomes the platform being
	 * reached and a fresh groundRight is created.
	 */
	void end() {
		GSound.playEffect("sfx_extand");

		nextGround();

		// clamp to not fall
		newX = curStick.getX() + curStick.tipX;
		if (newX >= groundLeft.getLeftX() && newX <= groundLeft.getRightX())
			newX = MathUtils.clamp(newX, groundLeft.getLeftX() + player.getWidth() / 2,
					groundLeft.getRightX() - player.getWidth() / 2);
		// This stops the growing action from start(), which freezes the length.
		curStick.clearActions();
		curStick.addAction(Actions.sequence(Actions.rotateTo(0, .5f),
				Actions.run(() -> movePlayer(newX, () -> checkGround()))));

		curStick = null;
	}

	@Override
	public void loadView() {
		super.loadView();
		addActor(clone.findActor("ui"));

		GActor.get(findActor("icon_setting")).effBtn().addListener(() -> {
			Popup.showPopupWithSetting().desc("BACK TO MENU?").bt2("GO OUT", () -> {
				UIUtils.showMenu();
			}).bt1("CONTINUE", () -> {
			});
		}).get();

		UIUtils.btGuide(findActor("btn_tut"), this);
		UIUtils.btFavorite(findActor("btn_heart"), this);

		grSticks = clone.findActor("sticks");
		groundDemo = clone.findActor("ground");
		groundOddDemo = clone.findActor("ground_odd");
		lbScore = findActor("lbScore");
		grView = findActor("grView");
		imHighScore = findActor("imHighScore");
		grItem = grView.findActor("grItem");

		player = grView.findActor("player");
		fbfAction = new FrameAnimAction().setFrames("skin_0_", 0, 1).setPlayMode(Animation.PlayMode.LOOP)
				.setFrameDuration(0.1f).setAlign(Align.bottom).setPaused(false);

		grGround = grView.findActor("grGround");
		grStickView = grView.findActor("grStick");
		touch = GActor.get(new Actor()).size(Config.WIDTH, Config.HEIGHT).parent(grView).pos(0, 0)
				.addListener(new ClickListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						// Returning false while walking means ClickListener sends no touchUp for
						// this press, so end() never runs without a matching start().
						if (moving())
							return false;
						start();
						return super.touchDown(event, x, y, pointer, button);
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						super.touchUp(event, x, y, pointer, button);
						end();
					}
				}).get();

		Group grCharacters = GActor.group().get();
		// The inclusive bound adds SKIN_COUNT + 1 character entries (ids 0..13), followed by 10
		// stick entries.
		for (int i = 0; i <= SKIN_COUNT; i++) {
			Group item = GActor.group().parent(grCharacters).get();
			GActor.img("skin_" + i).parent(item).get();
		}

		for (int i = 1; i <= 10; i++) {
			Group item = GActor.group().parent(grCharacters).get();
			GActor.img("s" + i + "_mid").parent(item).scl(.3f);
		}

		UIUtils.ScrollControl sc = new UIUtils.ScrollControl();
		sc.setScroll(this, grCharacters, new UIUtils.ISetScroll() {

			@Override
			public void onSetCloneItem(Group item) {
			}

			@Override
			public void onSetId(int id) {
				int skinCount = StickHero.SKIN_COUNT;
				// Ids 0..13 pick a character; higher ids map to stick templates, so id 14 selects
				// stick 0 and id 23 selects stick 9.
				if (id <= skinCount) {
					setCharacter(id);
				} else {
					setStick(id - skinCount - 1);
				}
			}
		}, UserData.get().unlockSet.stickHero);

		characterSkinId = 0;
		stickId = 0;

		UIUtils.scrollBackground(grView.findActor("water")).addAction(new Action() {

			@Override
			public boolean act(float delta) {
				// The action returns false, so it never finishes and the water drifts left at 200
				// px per second for the screen's lifetime.
				getActor().moveBy(delta * -200, 0);
				return false;
			}
		});
		bg = UIUtils.scrollBackground(findActor("bg"));

		loadLevel();
	}

	/**
	 * Resets view, sticks, items and ground, then walks the player from x 0 to near the start
	 * ground's right edge before the first press is accepted.
	 */
	private void loadLevel() {
		trackLevelStart();

		grView.setX(0);

		grStickView.clearChildren();

		imHighScore.setX(-1000);
		grItem.clearChildren();

		player.setPosition(0, playerY, Align.bottom);
		player.clearActions();

		player.addAction(fbfAction);

		initGround();

		movePlayer(getRightXGround(groundLeft), () -> {
			idle();
			touch.setTouchable(Touchable.enabled);
		});

		idleAnim();

		setScore(0);
	}

	float getRightXGround(Ground ground) {
		// The player stops 50 px short of the edge so the stick's base, set at the player's right
		// side, starts on the ground.
		return ground.getRightX() - 50;
	}

	Group getRandomGroundDemo() {
		return groundOddDemo;
	}

	void idle() {
		idleAnim();
		// Pausing is what makes moving() report false and re-allows touches.
		fbfAction.setPaused(true);
	}

	void idleAnim() {
		GActor.get(player).drawableResize("skin_" + characterSkinId);
	}

	void initGround() {
		grGround.clearChildren();
		groundRight = newGround();
		groundRight.setX(0);
		nextGround();
	}

	boolean isHighScore() {
		// A landing within 20 px of the marker's center, which setHighPoint puts at the middle of
		// the target ground, counts as perfect.
		return Math.abs(newX - imHighScore.getX(Align.center)) < 20;
	}

	boolean isPlayerOnGround(Ground ground) {
		float rightX = ground.getRightX();
		float leftX = ground.getLeftX();

		// This allows 20 px overhang on each side; with a ground at 800..1000 and a 60 px player
		// at left edge 785, 805 >= 800, so the player stands.
		return player.getX(Align.left) + 20 >= leftX && player.getX(Align.right) - 20 <= rightX;
	}

	private void lose() {
		EventBus.post(EventType.END_GAME);

		GSound.playEffect("sfx_die");

		// The last stick added is the one just laid flat; rotating it by -90 swings it down.
		grStickView.getChildren().peek().addAction(Actions.rotateBy(-90, .5f));
		player.addAction(Actions.moveBy(0, -1000, 1f));

		delay(1f, () -> {
			Popup p = Popup.showPopupWithSetting().desc("SCORE: " + score);
			p.bt1("REPLAY", () -> {
				loadLevel();
				AdManager.showInterstitial();
			}).bt3("REVIVE", () -> AdManager.showRewarded(() -> p.show(), () -> revive()));
		});
	}

	private void nextGround() {
		groundLeft = groundRight;

		groundRight = newGround();
		// The gap between grounds is a random 300 to 500 px, and setItem places the strawberry in
		// it.
		groundRight.setX(groundLeft.getRightX() + MathUtils.random(300, 500));
		setItem();
	}

	private void rebalancePos() {

		// Choosing targetX this way keeps the player's center 300 px right of the visible left
		// edge; the background moves only 5% of that shift for a parallax effect.
		float targetX = -player.getX(Align.center) - 300;
		float shift = targetX - grView.getX();
		bg.addAction(Actions.moveBy(shift * .05f, 0, .5f));

		grView.addAction(Actions.sequence(Actions.moveTo(targetX, 0, .5f), Actions.run(() -> {
			setHighPoint();
			// The full-screen touch catcher is recentered under the new visible area, or presses
			// after scrolling would miss it.
			touch.setX(-targetX, Align.center);

			// One child is removed per call once four exist, which trims the oldest stick and
			// ground as new ones are added.
			if (grStickView.getChildren().size >= 4) {
				grStickView.getChildren().first().remove();
			}

			if (grGround.getChildren().size >= 4)
				grGround.getChildren().first().remove();

		})));
	}

	private void revive() {
		idle();
		// The player is put back near the right edge of groundLeft, the ground of the failed
		// attempt, so the same gap is tried again.
		player.setPosition(getRightXGround(groundLeft), playerY, Align.bottom);
		touch.setTouchable(Touchable.enabled);

		rebalancePos();

	}

	private void setCharacter(int id) {
		characterSkinId = id;
		fbfAction.setFrames("skin_" + id + "_", 0, 1);
		idleAnim();
	}

	private void setScore(int score) {
		this.score = score;
		lbScore.setText(this.score + "");
	}

	private void setStick(int id) {
		stickId = id;
	}

	Stick newStick(int stickId) {
		return new Stick().setLength(50f).bindParts((Group) grSticks.getChild(stickId));
	}

	Ground newGround() {
		Ground ground = new Ground().set(getRandomGroundDemo()).setWidth(MathUtils.random(1, 2));
		grGround.addActor(ground);

		ground.setY(player.getY() - 20);
		return ground;
	}

	void movePlayer(float newX, Runnable run) {
		fbfAction.setPaused(false);
		player.addAction(Actions.sequence(
				MoveActionFactory.moveTo(player, new Vector2(newX, player.getY(Align.center)), playerSpeed),
				Actions.run(() -> {
					run.run();
					rebalancePos();
				})));
	}

	boolean moving() {
		return !fbfAction.paused;
	}

	void setHighPoint() {
		GActor.get(imHighScore).pos((groundRight.getLeftX() + groundRight.getRightX()) / 2,
				player.getY(Align.bottom) + 5);
	}

	void setItem() {
		GActor.img("strawberry").parent(grItem).action(new Action() {

			@Override
			public boolean act(float delta) {
				// Checked every frame; the strawberry is collected only when the walking player's
				// center passes within 10 px of it, and returning true ends the check.
				if (Math.abs(player.getX(Align.center) - getActor().getX(Align.center)) < 10) {
					getActor().remove();
					setScore(score + 1);

					GActor.get(textFly("+1")).pos(player);
					return true;
				}
				return false;
			}
		}).scl(.5f).pos((groundLeft.getRightX() + groundRight.getLeftX()) / 2, player.getY(Align.center));
	}

	void start() {
		touch.setTouchable(Touchable.disabled);

		Stick stick = newStick(stickId);
		curStick = stick;
		grStickView.addActor(stick);
		// At 90 degrees the stick grows upward; its base sits 20 px below the player's feet, level
		// with the ground top set in newGround.
		stick.setRotation(90);
		stick.setPosition(player.getX(Align.right), player.getY() - 20);

		stick.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				// The stick grows 400 px per second from 50, so a 0.5 s hold gives 250; it keeps
				// growing until end() clears this action.
				stick.setLength(stick.length + delta * stickSpeed);
				return false;
			}
		});
	}

	Actor textFly(String textString) {
		return GActor.label(textString).font(ToolProvider.get().getFont("font_button")).parent(grView).fontScl(1)
				.color(Color.WHITE).action(Actions.sequence(Actions.moveBy(0, 100, .5f), Actions.removeActor())).get();
	}

	/**
	 * Draws a stick from three template regions: a start cap, a body tiled to the current length,
	 * and a tip after the body.
	 */
	static class Stick extends GGroup {
		public TextureRegion bodyRegion;
		public TextureRegion tipRegion;
		float length;
		float tipX;
		Vector2 bodyOffset = new Vector2();
		public TextureRegion startRegion;
		Group drawGroup;
		TiledDrawable bodyDrawable;
		Vector2 tipOffset = new Vector2();

		public Stick() {
			addActor(drawGroup = new GGroup() {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					batch.draw(startRegion, getX(), getY());
					bodyDrawable.draw(batch, getX() + bodyOffset.x, getY() + bodyOffset.y, length,
							bodyDrawable.getRegion().getRegionHeight());
					batch.draw(tipRegion, getX() + bodyOffset.x + length + tipOffset.x,
							getY() + tipOffset.y);

					// Recomputed on every draw in the stick's local frame, so end() reads the
					// value from the last frame drawn.
					tipX = getX() + bodyOffset.x + length + tipOffset.x + tipRegion.getRegionWidth();
				}

			});
		}

		TextureRegion regionOf(Actor img) {
			return ((TextureRegionDrawable) ((Image) img).getDrawable()).getRegion();
		}

		/**
		 * Expects the template's children 0, 1 and 2 to be Images with region drawables for start,
		 * body and tip; the offsets keep the spacing they had in the template.
		 */
		Stick bindParts(Group parts) {
			Actor start = parts.getChild(0);
			Actor body = parts.getChild(1);
			Actor tip = parts.getChild(2);

			startRegion = regionOf(start);
			bodyRegion = regionOf(body);
			tipRegion = regionOf(tip);

			bodyOffset.set(body.getX() - start.getX(), body.getY() - start.getY());
			tipOffset.set(tip.getX() - body.getX(Align.right), tip.getY() - start.getY());

			bodyDrawable = new TiledDrawable(bodyRegion);

			return this;
		}

		Stick setLength(float stickHeight) {
			length = stickHeight;
			return this;
		}
	}

	public static class Ground extends Group {
		Group right;
		Group mid1;
		Group left;
		Group mid2;
		int height;
		int midCount;

		/**
		 * Both edges are read from the first actor inside the first or last column, converted to
		 * the ground's parent coordinates by adding the column's and the ground's X.
		 */
		float getLeftX() {
			Actor item = ((Group) getChild(0)).getChild(0);
			return getX() + item.getParent().getX() + item.getX(Align.left);
		}

		float getRightX() {
			Actor item = ((Group) getChild(getChildren().size - 1)).getChild(0);
			return getX() + item.getParent().getX() + item.getX(Align.right);
		}

		/**
		 * Requires set(Group) first. With a left piece, it lays out left, midCount middles
		 * alternating mid1/mid2 at the template's left-to-mid1 step, and then the right piece at
		 * the template's mid2-to-right gap after the last column. For example, midCount 2 puts the
		 * middles at 1 and 2 steps past left. Without a left piece, a single mid1 is built.
		 */
		Ground set() {
			clearChildren();
			if (left != null) {
				Group leftItem = (Group) ActorParser.cloneActor(left);
				addActor(leftItem);

				float dm1 = mid1.getX() - left.getX();
				float diffRight = right.getX() - mid2.getX();

				for (int i = 0; i < midCount; i++) {
					Actor mid = ActorParser.cloneActor(i % 2 == 0 ? mid1 : mid2);
					addActor(mid);
					mid.setX(leftItem.getX() + (i + 1) * dm1);
				}

				Actor rightItem = ActorParser.cloneActor(right);
				rightItem.setX(getChild(getChildren().size - 1).getX() + diffRight);
				addActor(rightItem);
			} else {
				addActor(ActorParser.cloneActor(mid1));
			}

			return this;
		}

		public Ground setHeight(int height) {
			this.height = height;
			for (Actor ac : getChildren()) {
				Group gGroup = (Group) ac;
				Actor last = gGroup.getChildren().peek();

				// Each column gets `height` copies of its last actor, each one item-height lower
				// than the one before.
				for (int i = 0; i < height; i++) {
					Actor nextItem = ActorParser.cloneActor(last);
					GActor.get(nextItem).parent(gGroup).moveBy(0, -(i + 1) * nextItem.getHeight());
				}
			}

			return this;
		}

		/**
		 * The width is a count of middle pieces, and the ground is rebuilt immediately from the
		 * captured template.
		 */
		public Ground setWidth(int width) {
			midCount = width;
			set();
			return this;
		}

		/**
		 * Only captures the named template pieces; cloning happens in set().
		 */
		Ground set(Group group) {
			left = group.findActor("left");
			mid1 = group.findActor("mid1");
			mid2 = group.findActor("mid2");
			right = group.findActor("right");

			return this;
		}
	}
}

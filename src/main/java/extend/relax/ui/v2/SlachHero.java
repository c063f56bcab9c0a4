/*
 * Runs a hold-and-release minigame: holding the screen grows a stick from the player, releasing
 * swings it down, and if the stick crosses the current item before it touches the next bamboo, the
 * player jumps there and scores a point. loadView builds the scene and calls loadLevel. touchDown
 * on the full-size touch actor calls start, touchUp calls end, and end leads either to jump or to
 * lose, whose popup offers replay or an ad-based revive. createItem, revive and jump read the last
 * two children of grBamboo, the last being the bamboo ahead and the one before it the bamboo the
 * player stands on.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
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

import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;
import util.MoveActionFactory;

public class SlachHero extends LoadableUI {
	Group grView;
	Group grBamboo;
	Group grItem;
	Actor bg;
	Actor touch;
	Stick stick;
	Image player;
	int score;
	Label lbScore;

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	/**
	 * Ends the sprite batch so the shape renderer can fill the stick polygon in the batch's own
	 * projection and transform, then restarts the batch so later sprite drawing still works.
	 */
	private void drawPaths(Batch batch) {
		batch.end();
		ShapeRenderer s = GStage.shapeRenderer;
		s.setAutoShapeType(true);
		s.begin();
		s.setProjectionMatrix(batch.getProjectionMatrix());
		s.setTransformMatrix(batch.getTransformMatrix());
		s.set(ShapeRenderer.ShapeType.Filled);
		if (polygon != null) {
			Vector2 pos = GUI.actorStagePos(stick);
			polygon.setPosition(pos.x, pos.y);
			s.polygon(polygon.getTransformedVertices());
		}
		s.end();
		batch.begin();
	}

	private void loadLevel() {
		trackLevelStart();
		grItem.clearChildren();
		// Bamboos from an earlier round stay in grBamboo, so the player restarts on whichever
		// bamboo is last.
		GActor.get(player).pos(getBambooPos(grBamboo.getChildren().peek()));
		idle();
		newBamboo();
		clearStick();
		setScore(0);
		touch.setTouchable(Touchable.enabled);
	}

	private void lose() {
		EventBus.post(EventType.END_GAME);
		GSound.playEffect("sfx_die");
		player.clearActions();
		stick.clearActions();
		delay(.5f, () -> {
			Popup p = Popup.showPopupWithSetting().desc("SCORE: " + score);
			p.bt1("REPLAY", () -> {
				loadLevel();
				AdManager.showInterstitial();
			}).bt3("REVIVE", () -> {
				// first callback shows the popup again, second one revives
				AdManager.showRewarded(() -> {
					p.show();
				}, () -> {
					revive();
				});
			});
		});
	}

	private void revive() {
		idle();
		touch.setTouchable(Touchable.enabled);
		// Only y is reset, to the top of the second-last bamboo, which is the one the player stood
		// on, because newBamboo has already added the one ahead.
		GActor.get(player).y(getBambooPos(grBamboo.getChildren().get(grBamboo.getChildren().size - 2)).y);
		clearStick();
		// The item is empty only when the stick cut it and then hit the bamboo, so the item that
		// was cut is put back for the retry.
		if (grItem.getChildren().size == 0) {
			grItem.addActor(lastItem);
		}
	}

	int skinCharacter = 0;

	private void setCharacter(int id) {
		skinCharacter = id;
		float y = player.getY(Align.bottom);
		GActor.get(player).drawableResize("skin_" + id).y(y, Align.bottom);
	}

	/**
	 * Draws a stick of variable height from three template regions, while the invisible stickImage
	 * gives end() the rectangle it tests for hits.
	 */
	static class Stick extends GGroup {

		public TextureRegion baseRegion;
		public TextureRegion tileRegion;
		public TextureRegion headRegion;

		TiledDrawable tiledDrawable;
		float length;
		Vector2 tileOffset = new Vector2();
		Vector2 headOffset = new Vector2();

		Group bodyGroup;
		Actor stickImage;

		public Stick() {
			addActor(bodyGroup = new GGroup() {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					float x = getX();
					float y = getY();
					batch.draw(baseRegion, x, y);
					// The tile region is repeated to fill exactly `length` in height, and the head
					// is placed above that strip, so it follows the tip as the stick grows.
					tiledDrawable.draw(batch, x + tileOffset.x, y + tileOffset.y, tiledDrawable.getRegion().getRegionWidth(), length);
					batch.draw(headRegion, x + headOffset.x, y + tileOffset.y + headOffset.y + length);
				}
			});
			stickImage = GActor.img(GUI.getDefaultRegion()).parent(this).opacity(0).get();
		}

		TextureRegion regionOf(Actor actor) {
			// The actor must be an Image with a TextureRegionDrawable, or the casts throw.
			return ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
		}

		/**
		 * Expects the base, tile and head as the first three children of the template group, and
		 * stores their offsets relative to the base.
		 */
		Stick loadParts(Group g) {
			Actor base = g.getChild(0);
			Actor tile = g.getChild(1);
			Actor head = g.getChild(2);

			baseRegion = regionOf(base);
			tileRegion = regionOf(tile);
			headRegion = regionOf(head);

			tileOffset.set(tile.getX() - base.getX(), tile.getY() - base.getY());
			// The head's y offset is measured from the tile's top rather than from the base, so
			// that it can be added on top of any length.
			headOffset.set(head.getX() - base.getX(), head.getY(Align.bottom) - tile.getY(Align.top));

			tiledDrawable = new TiledDrawable(tileRegion);
			return this;
		}

		Stick setLength(float len) {
			length = len;
			// The hit rectangle is 50 taller than the drawn strip, so a stick of length 40 is
			// tested as 10 by 90.
			stickImage.setSize(10, len + 50);
			stickImage.setPosition(10, 0, Align.bottomLeft);
			return this;
		}

	}

	Actor lastItem;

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

		grView = findActor("grView");
		grBamboo = grView.findActor("grBamboo");
		player = grView.findActor("player");
		// A 1280 by 1280 invisible actor takes all touches: pressing grows the stick and releasing
		// swings it.
		touch = GActor.get(new Actor()).size(1280f, 1280f).parent(grView).pos(0, 0).addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				start();
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				end();
			}
		}).get();
		// Runs every frame, because it never returns true. It moves grView so that the player
		// stays at a fixed screen spot, 200 units off centre in x, and moves the touch actor the
		// opposite way, so it stays over the same screen area.
		grView.addAction(new Action() {
			public boolean act(float delta) {
				grView.setPosition(-player.getX(Align.center) - 200, -player.getY(Align.center), Align.center);
				touch.setPosition(-grView.getX(), -grView.getY(), Align.center);
				return false;
			}
		});

		grItem = grView.findActor("grItem");
		stick = new Stick();
		((Group) grView.findActor("grStick")).addActor(stick);
		stick.loadParts(clone.findActor("stick"));
		lbScore = findActor("lbScore");

		Group grSkin = GActor.group().get();
		// The bound is inclusive, so SKIN_COUNT + 1 skins are offered, numbered from 0.
		for (int i = 0; i <= StickHero.SKIN_COUNT; i++) {
			Group itemGroup = GActor.group().parent(grSkin).get();
			GActor.img("skin_" + i).parent(itemGroup).get();
		}

		new UIUtils.ScrollControl().setScroll(this, grSkin, new UIUtils.ISetScroll() {
			@Override
			public void onSetId(int id) {
				setCharacter(id);
			}

			@Override
			public void onSetCloneItem(Group g) {
			}
		}, UserData.get().unlockSet.stickHero);
		bg = UIUtils.scrollBackground(findActor("bg"));
		loadLevel();
	}

	void start() {
		stick.addAction(stickAction = new Action() {
			@Override
			public boolean act(float delta) {
				// Grows 300 units per second: held for one second from idle, the length goes from
				// 40 to 340.
				stick.setLength(stick.length + delta * 300);
				return false;
			}
		});
	}

	void clearStick() {
		stick.clearActions();
		// Pins the stick to the player's centre each frame. Any earlier actions, such as a swing
		// that lose() cut short, are dropped first.
		stick.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				stick.setPosition(player.getX(Align.center), player.getY(Align.center));
				return false;
			}
		});
	}

	Action stickAction;
	Polygon polygon;

	void end() {

		touch.setTouchable(Touchable.disabled);
		// Growth is stopped before the swing, so the length stays fixed while hits are tested.
		stick.removeAction(stickAction);
		if (grItem.getChildren().size == 0) {
			return;
		}
		GSound.playEffect("sfx_slach_cut");
		Interpolation in = Interpolation.fastSlow;
		player.addAction(Actions.rotateBy(-40, .5f, in));
		float startY = player.getY();
		player.addAction(Actions.sequence(Actions.moveBy(0, 15, .2f, in)));

		// Held in an array so the lambdas below can change it.
		boolean[] isLastSlacthItem = { false };

		// Each polygon is built once from the unrotated rectangle at release time. Only the stick
		// polygon is then moved and rotated each frame.
		Action hitCheck = new Action() {
			Polygon stickPoly = getPolygonFromRectangle(stick.stickImage);
			Actor item = grItem.getChildren().peek();
			Polygon itemPoly = getPolygonFromRectangle(grItem.getChildren().peek());
			Polygon bambooPoly = getPolygonFromRectangle(grBamboo.getChildren().peek());

			@Override
			public boolean act(float delta) {
				stickPoly.setRotation(stick.getRotation());
				stickPoly.setPosition(stick.getX(), stick.getY());
				// The item is tested before the bamboo, so if both overlap in the same frame the
				// cut still counts before the loss.
				if (!isLastSlacthItem[0] && Intersector.overlapConvexPolygons(stickPoly, itemPoly)) {
					GActor.get(UIUtils.textFly("+1")).parent(grView).pos(item);
					lastItem = item;
					lastItem.remove();
					isLastSlacthItem[0] = true;
				}
				if (Intersector.overlapConvexPolygons(stickPoly, bambooPoly)) {
					stick.clearActions();
					lose();
					// Returning true removes this action. clearStick() puts back the follow action
					// if the player revives.
					return true;
				}
				return false;
			}

			@Override
			public void setActor(Actor actor) {
				super.setActor(actor);
				SlachHero.this.polygon = stickPoly;
			}

		};

		stick.addAction(hitCheck);

		// Swings 150 degrees clockwise in half a second. When the swing ends without a cut, the
		// player loses.
		stick.addAction(Actions.sequence(Actions.rotateBy(-150, .5f, in), Actions.run(() -> {
			stick.removeAction(hitCheck);
			if (!isLastSlacthItem[0]) {
				lose();
			} else {
				// settle back down after the cut
				player.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveBy(0, -15, 0.1f), Actions.run(() -> {
					// Sets y exactly to its value before the lift, so no drift builds up over many
					// rounds.
					player.setY(startY);
					idle();
					jump();
				})));
			}
		})));
	}

	/**
	 * Corners run counter-clockwise from the actor's bottom-left, in its parent's coordinates. The
	 * actor's own rotation and scale are ignored.
	 */
	Polygon getPolygonFromRectangle(Actor actor) {
		Rectangle r = new Rectangle(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
		return new Polygon(new float[] {
				r.x, r.y,
				r.x + r.width, r.y,
				r.x + r.width, r.y + r.height,
				r.x, r.y + r.height
		});
	}

	void idle() {
		player.setRotation(0);
		stick.setLength(40);
		stick.setRotation(0);
	}

	void newBamboo() {
		Actor last = grBamboo.getChildren().peek();
		// Places the new bamboo 300 to 400 units to the right of the last one and up to 200 units
		// above or below it.
		GActor.img("baboo").parent(grBamboo).pos(last).moveBy(MathUtils.random(300, 400), MathUtils.random(-200, 200));

		createItem();
	}

	void createItem() {
		// item blueberry_s
		Actor item = GActor.img("blueberry_s").parent(grItem).sclSize(MathUtils.random(.5f, 1.5f)).get();
		Vector2 last = getBambooPos(grBamboo.getChildren().get(grBamboo.getChildren().size - 1));
		Vector2 lastSecond = getBambooPos(grBamboo.getChildren().get(grBamboo.getChildren().size - 2));
		float dis = Math.abs(last.x - lastSecond.x);
		float angle = MathUtils.random(-20, 20);
		// If the bamboos are 350 apart, the item lands between 100 and 310 units from the bamboo
		// the player stands on, tilted up to 20 degrees up or down, so it lies before the next
		// bamboo.
		float distance = MathUtils.random(100f, dis - 40);
		Vector2 offset = new Vector2(1, 0).scl(distance).rotateDeg(angle);
		Vector2 pos = new Vector2(lastSecond).add(offset);
		item.setPosition(pos.x, pos.y, Align.left);
	}

	Vector2 getBambooPos(Actor bamboo) {
		// Gives the point half the player's height above the bamboo's top, less 3, at the bamboo's
		// centre x.
		return new Vector2(bamboo.getX(Align.center), bamboo.getY(Align.top) + player.getHeight() / 2 - 3);
	}

	void jump() {
		Vector2 target = getBambooPos(grBamboo.getChildren().peek());
		Vector2 from = GUI.actorPos(player);
		// The curve's control point sits 300 above the higher end point. From (100,200) to
		// (450,150), it is (275,500), and the background moves 35 left.
		float upper = from.y > target.y ? from.y : target.y;
		float dis = target.x - from.x;
		bg.addAction(Actions.moveBy(-dis * 0.1f, 0, 0.5f));
		Action moveAction = MoveActionFactory.curveMove(.5f, from, new Vector2((from.x + target.x) / 2, upper + 300), target);

		player.addAction(Actions.sequence(moveAction, Actions.run(() -> {
			// Keeps three bamboos, so createItem and revive still find the last two after the new
			// bamboo is added.
			while (grBamboo.getChildren().size > 3) {
				grBamboo.getChild(0).remove();
			}
			touch.setTouchable(Touchable.enabled);
		})));
		// Two full turns over half a second, which leave both the player and the stick at the
		// angle they started from.
		player.addAction(Actions.rotateBy(-720, .5f));
		stick.addAction(Actions.rotateBy(-720, .5f));
		// Runs after the target is read, so the player lands on the old last bamboo and the new
		// one becomes the next target.
		newBamboo();
		setScore(score + 1);
		GSound.playEffect("sfx_point");
		GSound.playEffect("sfx_extand");
	}

	void setScore(int value) {
		score = value;
		lbScore.setText(score + "");
	}
}

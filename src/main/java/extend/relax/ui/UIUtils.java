/*
 * Static helpers for a libGDX scene2d game UI: they switch the UI group between the normal and a
 * stretch stage, pause the current game and world, show menu and confirm popups, fade popups in
 * and out, map points between the world and UI stages, loop scrolling backgrounds, rotate actors
 * by drag and build horizontal item pickers. The shared field curStage records which stage now
 * hosts UI.uiGroup. setStretchStage and setNormalStage keep it in step, and the pickers read its
 * height to place their scroll pane. ScrollControl adds lock state to the picker, with items
 * unlocked through a rewarded ad.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntSet;

import editor.object.ActorParser;
import editor.provider.ToolProvider;
import editor.sceneloader.Scene;
import editor.util.GUI;

import extend.relax.ui.guide.Guide;
import extend.relax.ui.popup.GuidePopup;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;
import extend.world.util.WorldController;

import unlock.UnlockManager;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.scene2d.UI;
import game.core.util.Util;

import com.badlogic.gdx.Gdx;

import ads.AdManager;

public class UIUtils {
	/**
	 * Gap kept above the bottom edge for the ad banner: the pickers put the scroll pane at
	 * -height/2 + 120, so on a stage 1280 high its y is -520.
	 */
	static final float BANNER_DST = 120;
	public static void setOrientation(boolean isLandscape) {
	}
	/**
	 * Gives the right answer only while curStage is kept in step by setStretchStage and
	 * setNormalStage.
	 */
	public static boolean isStretchStage() {
		return curStage instanceof StretchStage;
	}

	/**
	 * Unpauses before leaving and puts the UI back on the normal stage, then shows MenuUI and an
	 * interstitial ad.
	 */
	public static void showMenu() {
		setPause(false);
		setNormalStage();
		SceneAssetLoader.showUI(MenuUI.class);
		AdManager.showInterstitial();
	}
	/** Adds GO OUT, back to the menu, to a game's end popup. */
	public static void setPopupGoOut(Popup popup) {
		popup.bt2("GO OUT", () -> showMenu());
	}
	public static void showMenuPopup() {
		showMenuPopup(() -> {});
	}
	/**
	 * Game and world stay paused while the popup is open. CONTINUE runs the callback and then
	 * unpauses, and GO OUT unpauses through showMenu.
	 */
	public static void showMenuPopup(Runnable callback) {
		setPause(true);
		Popup
				.showPopupWithSetting()
				.desc("BACK TO MENU?")
				.bt2("GO OUT", () -> UIUtils.showMenu())
				.bt1("CONTINUE", () -> {
					callback.run();
					setPause(false);
				});
	}

	/**
	 * Set when the class loads, so GStage must already be set up the first time UIUtils is used.
	 */
	static Stage curStage = GStage.get().getStage();
	/**
	 * Calling it again does nothing. Group.addActor takes uiGroup from its old parent, so the
	 * group moves rather than being shared between stages.
	 */
	public static void setStretchStage() {
		if (isStretchStage())
			return;
		GStage.get().updates.add(StretchStage.get());
		StretchStage.get().addActor(UI.uiGroup);

		curStage = StretchStage.get();
	}
	/**
	 * Reverses setStretchStage; toBack puts uiGroup behind the other actors already on the normal
	 * stage.
	 */
	public static void setNormalStage() {
		if (isStretchStage() == false)
			return;

		GStage.get().updates.removeValue(StretchStage.get(), true);
		GStage.get().getStage().addActor(UI.uiGroup);
		UI.uiGroup.toBack();

		curStage = GStage.get().getStage();
	}

	/**
	 * On Windows the window is resized instead. Otherwise the UI camera and the world camera both
	 * turn 90 degrees about Z. The banner is hidden in either case.
	 */
	public static void rotateGame() {
		if(com.badlogic.gdx.scenes.scene2d.utils.UIUtils.isWindows){
			fullWindow();
		} else {
			Camera cam;
			cam = GStage.get().getStage().getCamera();
			cam.rotate(Vector3.Z, 90);
			cam = WorldController.get().worldStage.getCamera();
			cam.rotate(Vector3.Z, 90);
		}
		AdManager.showBanner(false);
	}

	public static void fullWindow(){
		Gdx.graphics.setWindowedMode(2560, 1440);
	}
	public static void resetCameraRotation() {
		resetCameraRotation(GStage.get().getStage().getCamera());
		resetCameraRotation(WorldController.get().worldStage.getCamera());
	}
	/**
	 * Sets the default view (looking down -Z with +Y up, at the origin) and calls update so the
	 * camera matrices are rebuilt from those vectors.
	 */
	public static void resetCameraRotation(Camera cam) {
		cam.direction.set(0, 0, -1);
		cam.up.set(0, 1, 0);

		cam.position.set(0, 0, 0);
		cam.update();
	}
	/**
	 * Only this overload plays the swoosh sound.
	 */
	public static void showPopup(Actor actor, Group parent) {
		showPopup(actor, parent, false);
		GSound.playEffect("sfx_swooshing");
	}
	/**
	 * The popup starts transparent and untouchable, so it cannot be tapped mid-fade. Touch is
	 * enabled only after the optional 0.5s delay and the 0.3s fade. clearAction stops a hide still
	 * running that would otherwise remove the actor.
	 */
	public static void showPopup(Actor actor, Group parent, boolean delayShow) {
		GActor.get(actor)
				.parent(parent)
				.visible(true)
				.touchable(false)
				.clearAction()
				.opacity(0)
				.action(
						Actions.sequence(
								Actions.delay(delayShow ? 0.5f : 0),
								Actions.fadeIn(0.3f),
								Actions.touchable(Touchable.enabled)
						)
				);
	}
	/**
	 * Touch is cut at once, and the actor leaves its parent when the 0.3s fade ends.
	 */
	public static void hidePopup(Actor actor) {
		GActor.get(actor)
				.clearAction()
				.touchable(false)
				.action(Actions.sequence(
						Actions.fadeOut(0.3f),
						Actions.removeActor()
				));
	}
	public static Actor btMenu(Actor actor) {
		return GActor.get(actor).effBtn().addListener(() -> showMenuPopup()).get();
	}
	/**
	 * Goes through screen coordinates, changing and returning the same input vector, not a new
	 * one.
	 */
	public static Vector2 stageToStagePos(Stage from, Stage to, Vector2 input) {
		from.stageToScreenCoordinates(input);
		to.screenToStageCoordinates(input);
		return input;
	}
	public static Vector2 worldToUIPos(Vector2 input) {
		return stageToStagePos(WorldController.get().worldStage, GStage.get().getStage(), input);
	}

	/**
	 * No game may be running, as in the menu, but the world is paused or unpaused every time.
	 */
	public static void setPause(boolean pause) {
		if (LoadableUI.currentGame != null)
			LoadableUI.currentGame.setPause(pause);
		WorldController.get().setPause(pause);
	}

	public static Group scrollBackground(Actor actor) {
		return scrollBackground(actor, false);
	}
	/**
	 * Wraps the actor and three clones in one group, making four tiles in a row. Clones with i 0
	 * and 2 get scaleX -1, so children 1 and 3 are mirrored and neighbouring edges match.
	 */
	public static Group scrollBackground(Actor actor, boolean isVer) {
		Group parent = actor.getParent();
		int zIdx = actor.getZIndex();

		Group backgroundGroup = GActor.group().get();
		actor.setOrigin(Align.center);
		backgroundGroup.addActor(actor);
		for (int i = 0; i < 3; i++) {
			Actor cloneActor = ActorParser.cloneActor(actor);
			backgroundGroup.addActor(cloneActor);
			cloneActor.setScaleX(i % 2 == 0 ? -1 : 1);
		}

		// Tile centres go at -w, 0, w and 2w, so a 720 wide image gives -720, 0, 720 and 1440.
		backgroundGroup.getChild(0).setX(-actor.getWidth(), Align.center);
		backgroundGroup.getChild(1).setX(0, Align.center);
		backgroundGroup.getChild(2).setX(actor.getWidth(), Align.center);
		backgroundGroup.getChild(3).setX(actor.getWidth() * 2F, Align.center);
		GStage gs = GStage.get();
		// A tile is recycled 100 units past the half stage size, which is half height when isVer
		// is true and half width otherwise.
		float low = -(isVer ? gs.halfStageH: gs.halfStageW) - 100;
		float hi = (isVer ? gs.halfStageH: gs.halfStageW) + 100;
		// Runs every frame and never ends, since act returns false. It finds the move direction by
		// comparing the group's stage x with last frame's.
		backgroundGroup.addAction(new Action() {
			float lastX;

			@Override
			public boolean act(float delta) {
				final float x = GUI.actorStagePos(backgroundGroup).x;
				// lastX starts at 0, so nothing happens until the group's stage x is different
				// from the last value seen.
				if (lastX == x) return false;

				boolean isLeft = x < lastX;
				lastX = x;

				Actor firstAc = backgroundGroup.getChildren().first();
				Actor lastAc = backgroundGroup.getChildren().peek();
				if(isLeft) {
					// When moving left, the leftmost tile is moved just past the right edge of the
					// last one once its right edge passes low. toFront makes it the last child, so
					// first and last still mean leftmost and rightmost. At most one tile moves per
					// frame.
					if(GUI.actorStagePos(firstAc).x + firstAc.getWidth() / 2F < low) {

						firstAc.setX(lastAc.getX(Align.right), Align.left);

						firstAc.toFront();

					}
				} else {
					// When moving right, the rightmost tile goes before the first once its left
					// edge passes hi, and toBack makes it the first child.
					if(GUI.actorStagePos(lastAc).x - lastAc.getWidth() / 2F > hi) {

						lastAc.setX(firstAc.getX(Align.left), Align.right);

						lastAc.toBack();
					}
				}

				return false;
			}
		});

		// The group takes the actor's old place in its parent and z-order, so the actor must
		// already have a parent.
		parent.addActor(backgroundGroup);
		backgroundGroup.setZIndex(zIdx);
		return backgroundGroup;
	}
	/**
	 * Same as scrollBackground on the Y axis, mirrored with scaleY; here isVer picks half width
	 * for the thresholds instead of half height.
	 */
	public static Group scrollBackgroundVer(Actor actor, boolean isVer) {
		Group parent = actor.getParent();
		int zIdx = actor.getZIndex();
		Group backgroundGroup = GActor.group().get();
		actor.setOrigin(Align.center);
		backgroundGroup.addActor(actor);
		for (int i = 0; i < 3; i++) {
			Actor cloneActor = ActorParser.cloneActor(actor);
			backgroundGroup.addActor(cloneActor);
			cloneActor.setScaleY(i % 2 == 0 ? -1 : 1);
		}

		backgroundGroup.getChild(0).setY(-actor.getHeight(), Align.center);
		backgroundGroup.getChild(1).setY(0, Align.center);
		backgroundGroup.getChild(2).setY(actor.getHeight(), Align.center);
		backgroundGroup.getChild(3).setY(actor.getHeight() * 2F, Align.center);
		GStage gs = GStage.get();
		float low = -(isVer ? gs.halfStageW: gs.halfStageH) - 100;
		float hi = (isVer ? gs.halfStageW: gs.halfStageH) + 100;
		backgroundGroup.addAction(new Action() {
			float lastY;

			@Override
			public boolean act(float delta) {
				final float y = GUI.actorStagePos(backgroundGroup).y;
				if (lastY == y) return false;

				boolean isLow = y < lastY;
				lastY = y;

				Actor firstAc = backgroundGroup.getChildren().first();
				Actor lastAc = backgroundGroup.getChildren().peek();
				if(isLow) {
					if(GUI.actorStagePos(firstAc).y + firstAc.getHeight() / 2F < low) {

						firstAc.setY(lastAc.getY(Align.top), Align.bottom);

						firstAc.toFront();

					}
				} else {
					if(GUI.actorStagePos(lastAc).y - lastAc.getHeight() / 2F > hi) {

						lastAc.setY(firstAc.getY(Align.bottom), Align.top);

						lastAc.toBack();
					}
				}

				return false;
			}
		});

		parent.addActor(backgroundGroup);
		backgroundGroup.setZIndex(zIdx);
		return backgroundGroup;
	}

	/**
	 * The caller must add and place the label. It rises 100 units over 0.5s and then removes
	 * itself.
	 */
	public static Actor textFly(String text) {
		return GActor.label(text)
				.font(ToolProvider.get().getFont("font_button"))
				.fontScl(1)
				.color(Color.WHITE)
				.action(Actions.sequence(
						Actions.moveBy(0, 100, 0.5f),
						Actions.removeActor()
				))
				.get();
	}

	/**
	 * Adds the actor's rotation and that of every ancestor, in degrees.
	 */
	public static float getWorldRotation(Actor a) {
		float rot = a.getRotation();
		for (Actor par = a.getParent(); par != null; par = par.getParent()) {
			rot += par.getRotation();
		}
		return rot;
	}

	public static void addActorToWorld(Actor actor) {
		WorldController.get().worldStage.addActor(actor);
		WorldController.get().setWorldActors(actor);
	}

	/**
	 * Center is read once, when the listener is built, so later moves of the actor do not change
	 * the pivot.
	 */
	public static void addRotater(Actor actor) {
		actor.addListener(new ClickListener() {
			Vector2 downVec = new Vector2();
			Vector2 dragVec = new Vector2();
			Vector2 center;

			float startRotation;
			float rotated;

			{
				center = GUI.actorStagePos(actor);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				rotated = 0;
				GActor.get(actor).clearAction();
				// center to rotation start direction
				downVec.set(event.getStageX(), event.getStageY()).sub(center);
				startRotation = actor.getRotation();
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				super.touchDragged(event, x, y, pointer);

				// center to rotation current direction

				dragVec.set(event.getStageX(), event.getStageY()).sub(center);
				// y = sin(a), x = cos(a);
				final float a = (float) Math.atan2(downVec.crs(dragVec), downVec.dot(dragVec)) * MathUtils.radDeg;
				actor.rotateBy(a);
				rotated += a;
				// Resetting downVec makes each drag event turn the actor only by the step since
				// the last event.
				downVec.set(event.getStageX(), event.getStageY()).sub(center);
			}
		});
	}
	public static void setScroll(Group base, Group source, ISetScroll setter) {
		setScroll(base, source, setter, 20);
	}
	/**
	 * base must hold a ScrollPane named "scroll" and a template named "item". The template is
	 * saved as JSON and removed, then copied once per child of source. The "view" in each copy is
	 * replaced by a clone of that source child at the view's position and scale. Vertical
	 * scrolling is off, and a tap passes the item's index to setter.
	 */
	public static void setScroll(Group base, Group source, ISetScroll setter, float pad) {
		final ScrollPane scroll = base.findActor("scroll");
		final Table t = GActor.table().get();
		scroll.setActor(t);
		scroll.setScrollingDisabled(false, true);
		final Actor item = base.findActor("item"); // first item as base
		String json = ActorParser.actorToJson(item);
		item.remove();
		t.left().center();
		for (int i = 0; i < source.getChildren().size; i++) {
			final Group sItem = (Group) ActorParser.jsonToActor(json);
			sItem.setOrigin(Align.center);
			t.add(sItem).pad(pad);
			final Actor view = sItem.findActor("view");
			final Group fitItem = GActor.get(ActorParser.cloneActor(source.getChild(i)))
					.parent(sItem)
					.visible(true)
					.pos(view)
					.scl(view.getScaleX())
					.get();
			// Fixes this pass's index for the tap listener.
			final int idx = i;
			GActor.get(sItem).effBtn().addListener(() -> setter.onSetId(idx));

			setter.onSetCloneItem(fitItem);
			// The view is removed only after its position and scale have been copied.
			view.remove();
		}

		scroll.setY(-curStage.getHeight() / 2f + BANNER_DST);
	}
	/**
	 * The guide key is the UI's simple class name in lower case, so MenuUI looks up "menuui". It
	 * is checked once, when the button is set up.
	 */
	public static Actor btGuide(Actor btGuide, LoadableUI ui) {
		final boolean isExist = Guide.map.containsKey(ui.getClass().getSimpleName().toLowerCase());
		GActor.get(btGuide).effBtn().addListener(() -> {
			ui.setPause(true);
			final GuidePopup p = GuidePopup.showPopup().setData(ui);
			if (isExist == false)
				p.setComingSoon();

		}).get();
		return btGuide;
	}
	public static Actor btFavorite(Actor button, LoadableUI ui) {
		GActor.get(button).effBtn().addListener(() -> {
			Popup.showPopup().title("SET FAVORITE").desc("SET THIS GAME ON TOP IN MENU")
					.bt1("YES", () -> {
						// The favorite is saved at once, so the choice outlasts the session.
						UserData.get().favoriteGame.addGame(ui);
						UserData.get().save();
						Util.showNotify("SET FAVORITE SUCCESS");
					})
					.bt2("CLOSE", () -> {});
		});
		return button;
	}
	/**
	 * Stretched to fill and sent to the back, so it sits behind all the parent's other children.
	 */
	public static void addOverlay(Group parent) {
		final Actor overlay = UI.getOverlay();
		GActor.get(overlay).parent(parent).visible(true).stretch().pos(0,0);
		overlay.toBack();
	}
	public static Label getTextGuide(String text) {
		return GActor.label(text)
				.wrap(true).size(500, 200).alignLabel(Align.top)
				.touchable(false)
				.pos(0, 0).fontScl(0.5f).get();
	}
	/**
	 * The scene root is made visible and then added to the world stage through addActorToWorld.
	 */
	public static Scene addSceneToWorld(String sceneName) {
		final Scene scene = new Scene(sceneName);
		final Actor root = scene.root;
		root.setVisible(true);
		addActorToWorld(root);
		return scene;
	}
	/**
	 * size is evaluated after stretch, so it swaps the stretched sizes: 720x1280 becomes 1280x720.
	 */
	public static void setBackgroundRotate(Actor background) {
		GActor.get(background).stretch()
				.size(background.getHeight(), background.getWidth())
				.pos(0,0);
	}
	public static void actionGuide(Actor guide) {
		// Keeps the guide hidden for the first 3 seconds.
		guide.addAction(Actions.sequence(
				Actions.visible(false),
				Actions.delay(3),
				Actions.visible(true)
		));
	}

	/**
	 * unlock holds the unlocked item indexes. Index 0 is always added by setScroll, and
	 * UnlockManager's unlockAll unlocks everything.
	 */
	public static class ScrollControl {
		public IntSet unlock;
		public Table table;
		public ScrollControl() {
			unlock = new IntSet();
		}

		boolean checkUnlock(int idx) {
			return UnlockManager.get().unlockAll || unlock.contains(idx);
		}
		/**
		 * A non-null allUnlock is used as is, not copied, so unlocks earned here go into the
		 * caller's set. With null, a new set is used.
		 */
		public void setScroll(Group base, Group source, ISetScroll setter, IntSet allUnlock) {
			if (allUnlock != null)
				unlock = allUnlock;
			else
				unlock = new IntSet();
			unlock.add(0);

			final ScrollPane scroll = base.findActor("scroll");
			table = GActor.table().get();
			scroll.setActor(table);
			scroll.setScrollingDisabled(false, true);
			final Actor item = base.findActor("item"); // first item as base
			String json = ActorParser.actorToJson(item);
			item.remove();
			table.left().center();
			for (int i = 0; i < source.getChildren().size; i++) {
				final Group sItem = (Group) ActorParser.jsonToActor(json);
				sItem.setOrigin(Align.center);
				// Negative padding of -10 makes neighbouring items overlap slightly.
				table.add(sItem).pad(-10);
				final Actor view = sItem.findActor("view");
				final Group fitItem = GActor.get((Group) ActorParser.cloneActor(source.getChild(i)))
						.parent(sItem)
						.visible(true)
						.pos(view)
						.scl(view.getScaleX())
						.get();

				setter.onSetCloneItem(fitItem);
				final int idx = i;
				GActor.get(sItem).effBtn().addListener(() -> {
					if (checkUnlock(idx)) {
						setter.onSetId(idx);
					} else {
						// A locked item shows a rewarded ad. The second callback unlocks the
						// index, refreshes the icons, selects the item and saves user data.
						AdManager.showRewarded(() -> {}, () -> {
							unlock.add(idx);
							update();

							setter.onSetId(idx);
							UserData.get().save();
						});

					}
				});
				view.remove();
			}

			scroll.setY(-curStage.getHeight() / 2f + BANNER_DST);
			update();
		}
		/**
		 * Each cell's z-index is used as its item index, which matches the order items were added.
		 * Every item must hold actors named "unlock" and "lock".
		 */
		public void update() {
			for (final Actor item: table.getChildren()) {
				final int idx = item.getZIndex();
				final Group sItem = (Group) item;
				final boolean isUnlock = checkUnlock(idx);
				sItem.findActor("unlock").setVisible(isUnlock);
				sItem.findActor("lock").setVisible(!isUnlock);
			}
		}
	}

	/**
	 * The pickers call onSetCloneItem once for each cloned source actor as it is built, and
	 * onSetId with the index of the item tapped.
	 */
	public interface ISetScroll {
		void onSetCloneItem(Group fitItem);
		void onSetId(int idx);
	}
}

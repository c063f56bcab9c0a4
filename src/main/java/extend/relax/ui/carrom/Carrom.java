/*
 * Runs a two-player carrom match on a Box2D world with zero gravity. loadView builds the UI and
 * skin picker, then loadLevel lays out nineteen pieces around the origin and wires the striker and
 * its slider, and start resets scores and opens the first turn. A drag on the striker becomes an
 * impulse, and an action then polls until all active bodies have settled, handles a foul, decides
 * who shoots next and calls onTurn. Pot contacts feed two collections: potted holds the current
 * shot and pottedChess holds everything pocketed since start, and placeFoul, onTurn, checkEnd and
 * havePottedRight all read them.
 */
package extend.relax.ui.carrom;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import editor.object.ActorParser;
import editor.object.GameObject;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import java.util.Iterator;

import com.badlogic.gdx.Gdx;

import events.EventBus;

import ads.AdManager;

public class Carrom extends LoadableUI {
	Actor dragbar, dragger;

	Group grInitBoard;

	/**
	 * Index of the player to shoot: 0 is white and 1 is black. It also indexes scores and picks
	 * the dragPos marker.
	 */
	int turn = 0;
	/**
	 * Cleared by playSound for 0.3 s, so contacts in that window play at most one sound.
	 */
	boolean canPlay = true;
	/**
	 * Set when the striker drops into a pot during a shot, and reset as each shot is fired.
	 */
	boolean foul = false;

	/**
	 * WHITE and BLACK have ordinals 0 and 1, matching the turn values, so type.ordinal() indexes
	 * scores and is compared with turn.
	 */
	public enum Type {
		WHITE, BLACK, RED
	}

	/**
	 * Piece diameter in world units, overwritten by every add call.
	 */
	float chessWidth;
	/**
	 * Leftmost centre x the slider knob may take; getChessDragXValid mirrors it for the right
	 * bound.
	 */
	float minX;
	String chessPrefabData;
	Body chessPlayerBody;
	Actor arrow;
	Group aim;

	/**
	 * Pieces pocketed during the shot in progress.
	 */
	ObjectSet<Actor> potted = new ObjectSet<Actor>();

	int skin = 0;

	Label[] lbScores;
	int[] scores = new int[2];

	GameObject chessPlayerObj;
	Actor chessPlayer;
	Actor dragPosBot, dragPosTop;
	Group grChessClone;

	@Override
	public void loadView() {
		super.loadView();
		addActor(clone.findActor("ui"));
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		UIUtils.btFavorite(findActor("btn_heart"), this);
		overlay.remove();

		grInitBoard = clone.findActor("grInitBoard");
		Actor chess = clone.findActor("chess");
		// The template piece is kept as JSON so add can spawn fresh copies, then it is taken out
		// of the UI.
		chessPrefabData = ActorParser.actorToJson(chess);
		chess.remove();

		lbScores = new Label[scores.length];
		for (int i = 0; i < lbScores.length; i++) {
			lbScores[i] = findActor("lbScore" + i);
		}

		Group gr = GActor.group().get();
		// Five thumbnails, skins 0 to 4, feed the scroll control, whose selected id goes to
		// setSkin.
		for (int i = 0; i <= 4; i++) {
			Group g = GActor.group().parent(gr).get();
			GActor.img("carrom_table_" + i).parent(g).scl(0.1f).moveBy(-5, 0).get();
		}
		UIUtils.ScrollControl sc = new UIUtils.ScrollControl();
		sc.setScroll(this, gr, new UIUtils.ISetScroll() {

			@Override
			public void onSetCloneItem(Group item) {
			}

			@Override
			public void onSetId(int id) {
				setSkin(id);
			}
		}, UserData.get().unlockSet.carrom);
		sc.table.getParent().remove();

		loadLevel();
		start();
	}

	void loadLevel() {
		trackLevelStart();
		// With the world cleared and gravity zeroed, bodies on the top-down table move only from
		// impulses.
		WorldController.get().world.setGravity(new Vector2(0, 0));
		WorldController.get().clear();
		Scene scene = UIUtils.addSceneToWorld(ActorParser.actorToJson(clone.findActor("world")));
		chessPlayer = scene.root.findActor("chessPlayer");
		// Every piece goes into this group, which isChessPlayerDragCollide scans.
		grChessClone = GActor.group().parent(scene.root).get();
		LoaderImp.getTextureRegion("23_Red chess (in the chessboard)").getRegionWidth();
		// Columns px -2..2 hold 3, 4, 5, 4 and 3 pieces: 9 white, 9 black and the red at the
		// origin, which is why isPottedAll tests for 9.
		add(0, 2, Type.BLACK);
		add(0, 1, Type.WHITE);
		add(0, 0, Type.RED);
		add(0, -1, Type.BLACK);
		add(0, -2, Type.BLACK);

		add(1, 1, Type.WHITE);
		add(1, 0, Type.BLACK);
		add(1, -1, Type.WHITE);
		add(1, -2, Type.WHITE);

		add(-1, 1, Type.WHITE);
		add(-1, 0, Type.BLACK);
		add(-1, -1, Type.WHITE);
		add(-1, -2, Type.WHITE);

		add(-2, 1, Type.BLACK);
		add(-2, 0, Type.WHITE);
		add(-2, -1, Type.BLACK);

		add(2, 1, Type.BLACK);
		add(2, 0, Type.WHITE);
		add(2, -1, Type.BLACK);

		aim = scene.root.findActor("aim");
		aim.setTouchable(Touchable.disabled);
		// Half the range graphic's width is the drag length at which the aim reaches full scale.
		float aimLength = aim.findActor("range").getWidth() / 2;

		arrow = aim.findActor("arrow");

		chessPlayerObj = GameObjectUtils.getGameObjectFromActor(chessPlayer);
		BodyComponent bodyCpn = chessPlayerObj.getComponent(BodyComponent.class);
		chessPlayerBody = bodyCpn.body;
		chessPlayer.addListener(new ClickListener() {
			Vector2 dir = new Vector2();

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// dir stays zero if no drag follows, so a plain tap gives power 0 and fires
				// nothing.
				dir.setZero();
				aim.setVisible(true);
				aim.setPosition(chessPlayer.getX(Align.center), chessPlayer.getY(Align.center), Align.center);
				aim.setScale(0);
				return super.touchDown(event, x, y, pointer, button);
			};

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				super.touchDragged(event, x, y, pointer);
				// dir points from the touch to the striker, so pulling back shoots the opposite
				// way.
				dir.set(chessPlayer.getX(Align.center), chessPlayer.getY(Align.center))
						.sub(event.getStageX(), event.getStageY());
				// Scale is min(len, aimLength) / aimLength: with aimLength 100, a 50-unit drag
				// shows 0.5 and anything past 100 shows 1.
				float power = Math.min(1, Math.min(dir.len(), aimLength) * 2 / (aimLength * 2));
				aim.setScale(power);
				// Subtracting 90 makes the aim's upward axis follow dir.
				float angle = dir.angleDeg() - 90;
				aim.setRotation(angle);
			};

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				// Shot power divides by twice aimLength: with aimLength 100, a 100-unit drag gives
				// 0.5 and an impulse of lerp(0, 10, 0.5) = 5, and full power needs 200.
				float power = dir.len() / (aimLength * 2);
				power = power > 1 ? 1 : power;
				aim.setVisible(false);
				// Below 0.1, for example a 15-unit drag with aimLength 100, the shot is dropped
				// and the striker stays touchable.
				if (power < 0.1f)
					return;
				foul = false;

				// Both controls stay locked until onTurn enables them again.
				chessPlayer.setTouchable(Touchable.disabled);

				dir.nor().scl(MathUtils.lerp(0, 10, power));
				Vector2 pos = chessPlayerBody.getWorldCenter();
				chessPlayerBody.applyLinearImpulse(dir, pos, true);
				dragger.setTouchable(Touchable.disabled);
				// Cleared here so havePottedRight sees only what this shot pockets.
				potted.clear();
				Array<Body> arr = new Array<Body>();

				// waits until every body has almost stopped, then resolves the shot
				chessPlayer.addAction(new Action() {

					@Override
					public boolean act(float delta) {
						WorldController.get().world.getBodies(arr);

						// Any active body faster than 0.2 keeps the action running another frame;
						// pocketed bodies are inactive and are skipped.
						for (Body b : arr) {
							if (b.isActive() && b.getLinearVelocity().len() > 0.2f)
								return false;
						}
						// placeFoul runs before any turn switch, so it takes a piece from the
						// player who fouled.
						if (foul) {
							placeFoul();
						}
						// The shooter keeps the turn only by pocketing a right piece without a
						// foul.
						boolean pass = !havePottedRight() || foul;
						if (pass) {
							switchTurn();
						}
						// Scheduled on this Carrom actor, not the striker; after a foul the next
						// turn waits one second.
						addAction(Actions.delay(foul ? 1 : 0, Actions.run(() -> onTurn())));
						// Returning true removes this polling action.
						return true;
					}

				});
			};

		});
		bodyCpn.contactListener = new MyContactListener() {
			public void beginContact(Body other, Contact contact) {
				super.beginContact(other, contact);
				boolean isInPot = false;
				// Any failure in the lookup, such as a body without a component or a parent
				// without a name, counts as not a pot.
				try {
					BodyComponent object = WorldCreator.getObj(other);
					isInPot = object.actor.getParent().getName().equals("pot");
				} catch (Exception e) {
				}
				if (isInPot) {
					foul = true;
					fall(chessPlayer, other);
				}
			};
		};

		dragbar = scene.root.findActor("dragbar");
		dragger = scene.root.findActor("dragger");
		minX = dragbar.getX(Align.left) + dragger.getWidth() / 2;
		dragger.addListener(new ClickListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The striker body is switched off while the knob moves so it can pass through
				// pieces; checkChessPlayerDragCollide turns it back on.
				bodyCpn.body.setActive(false);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				super.touchDragged(event, x, y, pointer);
				float newx = getChessDragXValid(event.getStageX());
				dragger.setX(newx, Align.center);
				updateChessPlayerBodyByDragger();
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				checkChessPlayerDragCollide();
			}
		});
		dragPosBot = ((Group) scene.root.findActor("dragPos")).findActor("bot");
		dragPosTop = ((Group) scene.root.findActor("dragPos")).findActor("top");
		// start opens a turn, which needs the aim, the dragger and the dragPos markers set above;
		// setSkin reapplies the chosen skin to the new scene.
		start();
		setSkin(skin);
	}

	float getChessDragXValid(float x) {
		// The range is symmetric about zero, so minX -3 gives [-3, 3].
		return MathUtils.clamp(x, minX, -minX);
	}

	void add(int px, int py, Type type) {
		Actor chess = ActorParser.jsonToActor(chessPrefabData);
		// 0.0125 scales the prefab's width into world units.
		float cw = chess.getWidth() * 0.0125f;
		chessWidth = cw;
		String name = type == Type.BLACK ? "25_Black chess (in the chessboard)"
				: type == Type.WHITE ? "24_White chess (in the chessboard)" : "23_Red chess (in the chessboard)";
		String tag = type == Type.BLACK ? "black" : type == Type.WHITE ? "white" : "red";
		// Odd columns, including -1 where px % 2 is -1, shift up half a piece, and columns sit
		// 0.05 closer than a diameter; with cw 0.5, add(1, 0) lands at (0.45, 0.25).
		boolean notFix = px % 2 == 0;
		float x = px * (cw - 0.05f);
		float y = py * cw + (notFix ? 0 : cw / 2);
		GActor.get(chess).name(tag).pos(x, y).drawable(name);
		Scene.instantiate(chess);
		UIUtils.addActorToWorld(chess);
		grChessClone.addActor(chess);
		BodyComponent chessCpn = GameObjectUtils.getGameObjectFromActor(chess).getComponent(BodyComponent.class);
		chessCpn.body.setTransform(x, y, 0);
		chessCpn.contactListener = new MyContactListener() {
			public void beginContact(Body other, Contact contact) {
				super.beginContact(other, contact);
				boolean isInPot = false;
				try {
					BodyComponent object = WorldCreator.getObj(other);
					isInPot = object.actor.getParent().getName().equals("pot");
				} catch (Exception e) {
				}
				if (isInPot) {
					fall(chess, other);
					// The red adds no score; a white or black piece credits its own colour's score
					// whoever shot it.
					if (type != Type.RED)
						scores[type.ordinal()]++;
					potted.add(chess);
					updateScore();
				}
				// Played on every contact, pot or not, throttled by playSound.
				playSound("drop1");
			};
		};
	}

	private void placeFoul() {
		// One of the shooter's pocketed pieces returns to the centre and the shooter loses a
		// point; nothing happens if they have none.
		Actor potted = getPotted(isWhiteTurn() ? Type.WHITE : Type.BLACK);
		if (potted != null) {
			pottedChess.removeValue(potted, true);
			active(potted);
			BodyComponent cpn = GameObjectUtils.getGameObjectFromActor(potted).getComponent(BodyComponent.class);
			cpn.body.setTransform(0, 0, 0);
			scores[turn]--;
			updateScore();
		}
	}

	void updateScore() {
		for (int i = 0; i < scores.length; i++) {
			lbScores[i].setText("" + scores[i]);
		}
	}

	boolean isPottedAll(int turn) {
		return scores[turn] == 9;
	}

	public void onTurn() {
		if (checkEnd()) {
			// The winner is the player with all nine, who need not be the one to shoot next.
			Popup popup = Popup.showPopupWithSetting().desc(getPlayerName(isPottedAll(turn) ? turn : 1 - turn) + " WIN").bt1("REPLAY", () -> {
				loadLevel();
				start();
				AdManager.showInterstitial();
			});
			EventBus.post(EventType.END_GAME);
			UIUtils.setPopupGoOut(popup);
			return;
		}
		{
			// A pocketed red goes back to the centre on each turn that does not end the game, so
			// checkEnd only sees it on the turn right after it drops.
			Actor potted = getPotted(Type.RED);
			if (potted != null) {
				active(potted);
				BodyComponent cpn = GameObjectUtils.getGameObjectFromActor(potted).getComponent(BodyComponent.class);
				cpn.body.setTransform(0, 0, 0);
				pottedChess.removeValue(potted, true);
			}
		}
		// The slider row sits below the origin for white and above it for black, using the
		// magnitude of its current y.
		dragger.getParent().setY(Math.abs(dragger.getParent().getY()) * (turn == 0 ? -1 : 1));
		chessPlayer.setTouchable(Touchable.enabled);
		dragger.setTouchable(Touchable.enabled);
		dragger.setX(0, Align.center);
		updateChessPlayerBodyByDragger();
		checkChessPlayerDragCollide();
		aim.setVisible(false);
		// Restores the striker if a foul pocketed it.
		if (!chessPlayer.isVisible()) {
			active(chessPlayer);
		}

		// Moves the mask highlight onto turn0 or turn1.
		GActor.get(findActor("mask")).pos(findActor("turn" + turn));
	}

	// moves the striker step by step to either side until it no longer overlaps a piece
	void checkChessPlayerDragCollide() {
		// Probes count × 0.01 to the right, then to the left, growing on each pass (+0.01, -0.01,
		// +0.02, -0.02 …) from the starting x, with each probe clamped to the bar.
		int count = 1;
		float current = dragger.getX(Align.center);
		while (true) {
			if (isChessPlayerDragCollide()) {
				dragger.setX(getChessDragXValid(current + 0.01f * count), Align.center);
				updateChessPlayerBodyByDragger();
			}
			if (isChessPlayerDragCollide()) {
				dragger.setX(getChessDragXValid(current + 0.01f * (-count)), Align.center);
				updateChessPlayerBodyByDragger();
			}
			if (!isChessPlayerDragCollide()) {
				// The body stays inactive from the start of the drag until this point.
				chessPlayerBody.setActive(true);
				return;
			}
			count++;
		}
	}

	boolean isChessPlayerDragCollide() {
		// Touching distance is the sum of both radii, checked between each piece's stage position
		// and the striker body's position.
		float minDist = (chessPlayer.getWidth() / 2 + chessWidth / 2);
		Vector2 pos = chessPlayerBody.getPosition();
		for (Actor chess : grChessClone.getChildren()) {
			Vector2 chessPos = GUI.actorStagePos(chess);
			if (chessPos.dst(pos) <= minDist) {
				return true;
			}
		}
		return false;
	}

	void updateChessPlayerBodyByDragger() {
		Actor dragPos = turn == 0 ? dragPosBot : dragPosTop;
		// The dragger's x is used directly as the world x, and y comes from the marker for the
		// shooter's side.
		chessPlayerBody.setTransform(dragger.getX(Align.center), dragPos.getY(Align.center), chessPlayerBody.getAngle());
	}

	public boolean isWhiteTurn() {
		return turn == 0;
	}

	public boolean isBlackTurn() {
		return !isWhiteTurn();
	}

	void switchTurn() {
		turn = turn == 0 ? 1 : 0;
	}

	String getPlayerName(int turn) {
		return turn == 0 ? "WHITE" : "BLACK";
	}

	private boolean checkEnd() {
		// The game ends only when the red is in pottedChess and some player has all 9.
		if (getPotted(Type.RED) == null)
			return false;
		for (int i = 0; i < scores.length; i++) {
			if (isPottedAll(i))
				return true;
		}
		return false;
	}

	/**
	 * Everything pocketed since start, the striker included; entries leave when placeFoul or
	 * onTurn returns them to the table.
	 */
	Array<Actor> pottedChess = new Array<Actor>();

	/**
	 * Pieces are named white, black or red; any other actor, such as the striker, has no type.
	 */
	public Type getType(Actor actor) {
		String name = actor.getName();
		if (name.equals("white"))
			return Type.WHITE;
		else if (name.equals("black"))
			return Type.BLACK;
		else if (name.equals("red"))
			return Type.RED;
		else
			return null;
	}

	/**
	 * Returns the first pocketed piece of the given type, or null.
	 */
	Actor getPotted(Type type) {
		Iterator<Actor> it = pottedChess.iterator();
		while (it.hasNext()) {
			Actor ac = it.next();
			if (getType(ac) == type) {
				return ac;
			}
		}
		return null;
	}

	boolean havePottedRight() {
		// A pot counts as right if any piece from this shot matches the shooter's colour, or if it
		// is the red while the shooter already has all 9.
		Iterator<Actor> it = potted.iterator();
		while (it.hasNext()) {
			Actor ac = it.next();
			Type type = getType(ac);
			if (turn == type.ordinal()) {
				return true;
			}
			if (type == Type.RED) {
				if (isPottedAll(turn))
					return true;
			}
		}
		return false;
	}

	void fall(Actor actor, Body pot) {
		BodyComponent cpn = GameObjectUtils.getGameObjectFromActor(actor).getComponent(BodyComponent.class);
		cpn.setActive(false);
		pottedChess.add(actor);
		// the body is switched off later, outside the contact callback
		Gdx.app.postRunnable(()->{cpn.body.setActive(false);});
		Vector2 pos = pot.getPosition();
		GSound.playEffect("drop2");
		// The piece slides to the pot's centre in 0.2 s, fades for 0.2 s, then is hidden.
		actor.addAction(Actions.sequence(Actions.parallel(Actions.moveToAligned(pos.x, pos.y, Align.center, 0.2f)),
				Actions.fadeOut(0.2f), Actions.visible(false)));
	}

	void active(Actor chessPlayer) {
		// Undoes fall: stops the animation, restores scale, alpha and visibility, re-enables body
		// and component, and zeroes both velocities.
		chessPlayer.clearActions();
		chessPlayer.setScale(1);
		chessPlayer.getColor().a = 1;
		chessPlayer.setVisible(true);
		BodyComponent cpn = GameObjectUtils.getGameObjectFromActor(chessPlayer).getComponent(BodyComponent.class);
		cpn.body.setActive(true);
		cpn.setActive(true);
		cpn.body.setLinearVelocity(0, 0);
		cpn.body.setAngularVelocity(0);
	}

	void playSound(String name) {
		if (!canPlay)
			return;
		canPlay = false;
		GSound.playEffect(name);
		addAction(Actions.delay(0.3f, Actions.run(() -> {
			canPlay = true;
		})));
	}

	void start() {
		pottedChess.clear();
		turn = 0;
		for (int i = 0; i < scores.length; i++) {
			scores[i] = 0;
		}
		updateScore();
		onTurn();
	}

	void setSkin(int i) {
		skin = i;
		// Looks up the table and bar in the world stage root, so only the level loaded at the time
		// is restyled.
		Group gr = WorldController.get().worldStage.getRoot();
		GActor.get(gr.findActor("table")).drawable("carrom_table_" + i);
		GActor.get(gr.findActor("dragbar")).drawable("black_control_" + i);
		GActor.get(chessPlayer).drawable("joker_control_" + i);
		GActor.get(dragger).drawable("joker_board_" + i);
	}
}

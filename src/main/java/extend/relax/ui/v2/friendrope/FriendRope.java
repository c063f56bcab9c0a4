/*
 * Runs a side-scrolling game in a Box2D world, where two characters are tied together by a rope.
 * loadView builds the UI and the skin picker. loadLevel then rebuilds the world scene, clones the
 * second character from the first and links the pair with a chain of small jointed bodies. A
 * per-frame action on the scene root scores by camera x, centres the camera on the pair, keeps the
 * background, water and floor under the camera, and tops up the ground pieces. Contact listeners
 * set p1OnGround and p2OnGround, and getCanJumpCharacter reads them for the jump touch listener.
 * The game is lost once both bodies are below y -5, and revive drops the pair above the last
 * ground they landed on.
 */
package extend.relax.ui.v2.friendrope;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.StickHero;
import extend.save.UserData;
import extend.world.WorldConfig;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;
import extend.world.util.WorldDebug;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import com.badlogic.gdx.physics.box2d.FixtureDef;

import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;

import ads.AdManager;

public class FriendRope extends LoadableUI {
	World world;
	Scene worldScene;
	Group worldPrefab;
	Group groundPrefab;
	Camera camera;
	Label lbScore;
	/**
	 * Joints that RopeRenderer draws in list order; createRope replaces this list on every level
	 * build.
	 */
	Array<Joint> joints;

	BodyComponent body1;
	BodyComponent body2;
	float score;
	/**
	 * The body a character last landed on, set by checkOnGround; revive places the characters
	 * relative to it.
	 */
	Body lastGround;
	int skinId;
	Group grGround;
	/**
	 * Keeps lose from firing twice for one death; loadLevel and revive clear it.
	 */
	boolean end;
	boolean p1OnGround;
	boolean p2OnGround;

	/**
	 * Appends one ground piece to grGround at y -4. The first piece is always prefab child 2,
	 * placed under body1. Later pieces start 3 units after the previous piece's right edge.
	 * Example: previous centre 10 and width 4 give a right edge of 12; a new piece of width 6 is
	 * centred at 12 + 3 + 3 = 18.
	 */
	private void addGround() {
		// random(1, 2) includes both ends, so prefab child 0 is never picked.
		Actor randomGround = groundPrefab.getChildren().get(MathUtils.random(1, 2));
		Actor ground = ActorParser.cloneActor(grGround.getChildren().size == 0 ? groundPrefab.getChild(2) : randomGround);
		grGround.addActor(ground);
		Scene.instantiate(ground);
		WorldController.get().setWorldActors(ground);
		BodyComponent body = GameObjectUtils.getGameObjectFromActor(ground).getComponent(BodyComponent.class);
		if (grGround.getChildren().size >= 2) {
			BodyComponent prev = GameObjectUtils.getGameObjectFromActor(grGround.getChildren().get(grGround.getChildren().size - 2)).getComponent(BodyComponent.class);
			body.pos(getRightX(prev) + 3 + getBodyWidth(body) / 2, -4);
		} else
			body.pos(body1.body.getPosition().x, -4f);
		body.body.setBullet(true);

		// After one second, this runs every frame and destroys the piece once it lies more than
		// two world widths left of the camera; returning false keeps the check alive.
		ground.addAction(Actions.delay(1, new Action() {
			@Override
			public boolean act(float delta) {
				if (ground.getX() < camera.position.x && camera.position.x - ground.getX() > WorldConfig.WIDTH * 2)
					WorldController.get().destroy(body.gameObject, true);
				return false;
			}
		}));
		// Pieces named obs become moving obstacles.
		if (ground.getName().equals("obs")) {
			setObs(body);
		}
	}

	/**
	 * Removes any previous scene, clears the world controller and rebuilds the level from a JSON
	 * copy of worldPrefab, so every replay starts from the unmodified prefab.
	 */
	private void addWorld() {
		if (worldScene != null)
			worldScene.root.remove();
		overlay.remove();
		world = WorldController.get().world;
		WorldController.get().clear();
		WorldController.get().world.setGravity(new Vector2(0, -10));
		worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(worldPrefab));
		Actor bg = worldScene.root.findActor("bg");
		Actor floor = worldScene.root.findActor("floor");
		Actor water_in = worldScene.root.findActor("water_in");
		Actor water_out = worldScene.root.findActor("water_out");
		grGround = worldScene.root.findActor("grGround");
		camera = WorldController.get().worldStage.getCamera();
		BodyComponent floorBody = GameObjectUtils.getGameObjectFromActor(floor).getComponent(BodyComponent.class);
		// The score is read from the camera x before the camera moves, so it trails the pair by
		// one frame. The floor body is moved to the camera x so the floor stays under the view.
		worldScene.root.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				setScore(camera.position.x);
				camera.position.x = getCenter().x;
				bg.setPosition(camera.position.x, camera.position.y, Align.center);
				water_in.setX(camera.position.x, Align.center);
				water_out.setX(camera.position.x, Align.center);
				floorBody.posX(camera.position.x);
				createGrounds();
				return false;
			}
		});

		Actor p1Actor = worldScene.root.findActor("p1");
		// The second character is a clone of p1 under the same parent, named p2. It is
		// instantiated before its BodyComponent is read below.
		Actor p2Actor = GActor.get(ActorParser.cloneActor(p1Actor)).parent(p1Actor.getParent()).name("p2").get();
		Scene.instantiate(p2Actor);
		body1 = GameObjectUtils.getGameObjectFromActor(p1Actor).getComponent(BodyComponent.class);
		body2 = GameObjectUtils.getGameObjectFromActor(p2Actor).getComponent(BodyComponent.class);

		// Starts 0.5 units right of body1, the same gap revive uses.
		body2.posX(body1.body.getPosition().x + 0.5f);
		// createRope ties the rope ends to body1 and body2, so it has to follow their lookup.
		createRope();
		checkPlayerOnGround();
	}

	/**
	 * Installs the ground contact listeners on both characters. It also adds a per-frame check
	 * that tweens a grounded character's rotation back to 0 and calls lose when both bodies are
	 * below y -5.
	 */
	private void checkPlayerOnGround() {
		checkOnGround(body1, () -> p1OnGround = true, () -> p1OnGround = false);
		checkOnGround(body2, () -> p2OnGround = true, () -> p2OnGround = false);
		worldScene.root.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (p1OnGround)
					rotateAction(body1, 0);
				if (p2OnGround)
					rotateAction(body2, 0);
				if (body1.body.getPosition().y < -5 && body2.body.getPosition().y < -5) {
					lose();
				}
				return false;
			}
		});
	}

	/**
	 * Refills grGround to ten pieces; the camera action calls it every frame.
	 */
	private void createGrounds() {
		while (grGround.getChildren().size < 10) {
			addGround();
		}
	}

	/**
	 * Returns the character with the smaller x; on a tie it returns body2.
	 */
	private BodyComponent getBehindCharacter() {
		return body1.body.getPosition().x < body2.body.getPosition().x ? body1 : body2;
	}

	/**
	 * Chooses who jumps: the character behind when both stand, otherwise whichever one stands. It
	 * returns null when neither stands, and the touch listener then starts no jump.
	 */
	final BodyComponent getCanJumpCharacter() {
		if (p1OnGround && p2OnGround) {
			return getBehindCharacter();
		} else if (p1OnGround) {
			return body1;
		} else if (p2OnGround)
			return body2;
		return null;
	}

	/**
	 * Posts END_GAME and plays the death sound once per death. REPLAY rebuilds the level and shows
	 * an interstitial. REVIVE shows a rewarded ad whose first callback shows the popup again and
	 * whose second calls revive.
	 */
	private void lose() {
		if (end)
			return;
		EventBus.post(EventType.END_GAME);
		GSound.playEffect("sfx_die");

		end = true;
		// The distance is truncated to whole metres: a score of 12.7 shows "DISTANCE: 12 m".
		Popup popup = Popup.showPopupWithSetting().desc("DISTANCE: " + (int) score + " m");
		popup.bt1("REPLAY", () -> {
			loadLevel();
			AdManager.showInterstitial();
		}).bt3("REVIVE", () -> AdManager.showRewarded(() -> popup.show(), () -> revive()));
	}

	/**
	 * Applies vel as a force at the centre and wakes the body, not a velocity; a null body, as
	 * getCanJumpCharacter can return, is ignored.
	 */
	final void move(BodyComponent body, Vector2 vel) {
		if (body != null) {
			body.body.applyForceToCenter(vel, true);
		}
	}

	/**
	 * addWorld must come first, because setSkin resizes the actors of the new body1 and body2.
	 */
	private void loadLevel() {
		addWorld();
		end = false;
		setSkin(skinId);
		setScore(0);
	}

	/**
	 * Teleports both characters 2 units above the centre of lastGround with rotation 0, body2 0.5
	 * units to the right as at the start.
	 */
	private void revive() {
		Vector2 pos = WorldCreator.getObj(lastGround).body.getPosition();
		pos.y = pos.y + 2f;
		body1.setTranform(pos.x, pos.y, 0);
		body2.setTranform(pos.x + 0.5f, pos.y, 0);
		end = false;
	}

	private void setObs(BodyComponent body) {
		if (MathUtils.randomBoolean()) {
			setObsHor(body);
		} else {
			setVer(body);
		}

	}

	/**
	 * Moves the piece at 2 units/s and reverses the velocity each frame its x is more than 2 units
	 * from the spawn x, so it sweeps back and forth around where it spawned.
	 */
	private void setObsHor(BodyComponent body) {
		Vector2 vel = new Vector2(2, 0);
		body.body.setLinearVelocity(vel);
		float startX = body.body.getPosition().x;
		body.actor.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (Math.abs(body.body.getPosition().x - startX) > 2) {
					vel.x = vel.x * -1;
					body.body.setLinearVelocity(vel);
				}
				return false;
			}
		});
	}

	/**
	 * Stores id so loadLevel can reapply it after a rebuild; both characters share the same
	 * skin_id drawable, scaled by 0.0125.
	 */
	private void setSkin(int id) {
		skinId = id;
		String skin = "skin_" + id;
		float size = 0.0125f;
		GActor.get(body1.actor).drawableResize(skin).sclSize(size);
		GActor.get(body2.actor).drawableResize(skin).sclSize(size);
	}

	/**
	 * Moves the piece at 3 units/s, turning down above y 2 and up below y -4. The sign test on
	 * vel.y stops it flipping again while it is still past a limit.
	 */
	private void setVer(BodyComponent body) {
		Vector2 vel = new Vector2(0, 3);
		body.body.setLinearVelocity(vel);
		body.actor.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (body.body.getPosition().y < -4 && vel.y < 0 || body.body.getPosition().y > 2 && vel.y > 0) {
					vel.y = vel.y * -1;
					body.body.setLinearVelocity(vel);
				}
				return false;
			}
		});
	}

	/**
	 * Replaces the character's contact listener. A contact counts as landing only when the
	 * character's centre is not below the other body's centre and the character is not below y -4;
	 * the touched body then becomes lastGround. Every endContact calls onFall, whichever body it
	 * was with.
	 */
	void checkOnGround(BodyComponent character, Runnable onGround, Runnable onFall) {
		character.contactListener = new MyContactListener() {

			@Override
			public void beginContact(Body obj, Contact contact) {
				if (character.body.getPosition().y < obj.getPosition().y)
					return;
				if (!isBodyFall(character.body)) {
					onGround.run();
					lastGround = obj;
				}
			}

			@Override
			public void endContact(Body obj, Contact contact) {
				onFall.run();
			}
		};
	}

	/**
	 * Joins a rope end (body A) to a character (body B) with a distance joint between the two body
	 * centres.
	 */
	void createCharacter(Body body, float length, Body anchor) {
		Vector2 localAnchorB = new Vector2(0, 0);
		Vector2 localAnchorA = new Vector2(0, 0);
		createJoint(body, anchor, localAnchorA, localAnchorB, length);
	}

	/**
	 * With collideConnected set to true, the two joined bodies can still collide with each other.
	 */
	JointDef createDistanceJoint(Body A, Body B, Vector2 localAnchorA, Vector2 localAnchorB, float length) {
		DistanceJointDef j = new DistanceJointDef();
		j.bodyA = A;
		j.bodyB = B;
		j.localAnchorA.set(localAnchorA);
		j.localAnchorB.set(localAnchorB);
		j.length = length;
		j.collideConnected = true;
		return j;
	}

	/**
	 * Each joint made here is recorded in joints so that RopeRenderer can draw it.
	 */
	void createJoint(Body A, Body B, Vector2 localAnchorA, Vector2 localAnchorB, float length) {
		JointDef def = createDistanceJoint(A, B, localAnchorA, localAnchorB, length);
		joints.add(world.createJoint(def));
	}

	JointDef createRevoluteJoint(Body A, Body B, Vector2 localAnchorA, Vector2 localAnchorB, float length) {
		RevoluteJointDef rDef = new RevoluteJointDef();
		rDef.bodyA = A;
		rDef.bodyB = B;
		rDef.localAnchorA.set(localAnchorA);
		rDef.localAnchorB.set(localAnchorB);
		rDef.enableLimit = true;
		world.createJoint(rDef);
		return rDef;
	}

	/**
	 * Builds ten thin dynamic boxes (0.4 by 0.1) at x 0, 0.1, ..., 0.9. Each is joined to the
	 * previous one by a 0.2 distance joint between points 0.075 right of the previous centre and
	 * 0.075 left of the new one. The first link is then tied to body1 and the last link to body2.
	 */
	void createRope() {
		joints = new Array<>();
		float RAD = 0.2f;
		int num = 10;
		Array<Body> bodies = new Array<>();
		for (int i = 0; i < num; i++) {
			BodyDef def = new BodyDef();
			def.type = BodyDef.BodyType.DynamicBody;
			def.position.set(new Vector2(i * 2 * 0.05f, 0));
			Body body = world.createBody(def);
			body.setBullet(true);
			PolygonShape shape = new PolygonShape();
			shape.setAsBox(0.2f, 0.05f);

			FixtureDef fixtureDef = new FixtureDef();
			// The ROPE layer's category and mask bits decide which fixtures the links collide
			// with.
			fixtureDef.filter.categoryBits = FriendRopeLayer.instance.getCategoryBits(FriendRopeLayer.Layer.ROPE);
			fixtureDef.filter.maskBits = FriendRopeLayer.instance.getMaskBits(FriendRopeLayer.Layer.ROPE);

			fixtureDef.shape = shape;
			fixtureDef.density = 0.1f;
			body.createFixture(fixtureDef);
			// The fixture keeps its own copy of the shape, so the shape can be disposed right
			// after createFixture.
			shape.dispose();

			bodies.add(body);
			if (bodies.size > 1) {
				createJoint(bodies.get(bodies.size - 2), body, new Vector2(0.075f, 0), new Vector2(-0.075f, 0), RAD);
			}
		}
		createCharacter(bodies.first(), RAD, body1.body);
		createCharacter(bodies.peek(), RAD, body2.body);

		// move the joint to the first character to the front so the rope is drawn in order
		Joint joint = joints.get(joints.size - 2);
		joints.removeValue(joint, true);
		joints.insert(0, joint);
		// draw rope

		GActor.get(new RopeRenderer()).parent(worldScene.root.findActor("grRope"));
	}

	/**
	 * Draws the rope as thick orange lines through the joint anchors. The sprite batch is ended
	 * while ShapeRenderer draws and begun again afterwards, because the two cannot draw at the
	 * same time.
	 */
	class RopeRenderer extends Actor {
		ShapeRenderer renderer = GStage.shapeRenderer;
		float lineWidth = 0.06f;

		@Override
		public void draw(Batch batch, float parentAlpha) {
			batch.end();
			renderer.setAutoShapeType(true);
			renderer.begin(ShapeRenderer.ShapeType.Filled);
			// Copies the batch matrices so the lines are placed in the same world coordinates as
			// the actors.
			renderer.setTransformMatrix(batch.getTransformMatrix());
			renderer.setProjectionMatrix(batch.getProjectionMatrix());
			renderer.setColor(Color.ORANGE);
			Vector2 lastPos = null;
			for (Joint joint : joints) {
				// Bridges the gap from the previous joint's getAnchorB() to this joint's getAnchorA().
				if (lastPos != null)
					renderer.rectLine(lastPos, joint.getAnchorA(), lineWidth);
				renderer.rectLine(joint.getAnchorA(), joint.getAnchorB(), lineWidth);
				lastPos = joint.getAnchorB();
			}
			super.draw(batch, parentAlpha);
			renderer.end();
			batch.begin();
		}
	}

	JointDef createRopeJoint(Body A, Body B, Vector2 localAnchorA, Vector2 localAnchorB, float length) {
		RopeJointDef j = new RopeJointDef();
		j.bodyA = A;
		j.bodyB = B;
		j.localAnchorA.set(localAnchorA);
		j.localAnchorB.set(localAnchorB);
		j.maxLength = length / 4;
		return j;
	}

	/**
	 * For a group, the width runs from the first child's left edge to the last child's right edge
	 * in local x. Example: first child at x 0 and last child at x 5 with width 1 give a width of
	 * 6. Otherwise the actor's own width is used.
	 */
	float getBodyWidth(BodyComponent body) {
		if (body.actor instanceof Group) {
			Group group = (Group) body.actor;
			Actor last = group.getChildren().peek();
			Actor first = group.getChildren().first();
			return last.getX(Align.right) - first.getX(Align.left);
		}
		return body.actor.getWidth();
	}

	/**
	 * Returns a new vector each call, the midpoint of the two bodies; the camera follows its x.
	 */
	Vector2 getCenter() {
		Vector2 posA = body1.body.getPosition();
		Vector2 posB = body2.body.getPosition();
		return new Vector2((posA.x + posB.x) / 2, (posA.y + posB.y) / 2);
	}

	BodyComponent getFriend(BodyComponent body) {
		return body == body1 ? body2 : body1;
	}

	float getLeftX(BodyComponent body) {
		return body.body.getPosition().x - getBodyWidth(body) / 2;
	}

	float getRightX(BodyComponent body) {
		return body.body.getPosition().x + getBodyWidth(body) / 2;
	}

	/**
	 * Below y -4 counts as fallen, which blocks landing; lose uses the lower limit of -5.
	 */
	boolean isBodyFall(Body body) {
		return body.getPosition().y < -4;
	}

	/**
	 * Moves the ui group from the loaded clone onto this UI, wires the buttons and the jump touch
	 * area, and fills the skin scroll picker, whose selection calls setSkin. loadLevel runs last
	 * because it needs lbScore and the prefabs found here.
	 */
	@Override
	public void loadView() {
		super.loadView();
		Actor ui = clone.findActor("ui");
		addActor(ui);
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		UIUtils.btFavorite(findActor("btn_heart"), this);

		lbScore = findActor("lbScore");
		GActor.get(findActor("touch")).visible(true).addListener(new JumpTouchListener(this)).get();
		worldPrefab = clone.findActor("world");
		groundPrefab = clone.findActor("groundPrefab");
		// draw skins
		Group grSkin = GActor.group().get();
		// The <= bound makes SKIN_COUNT + 1 entries, skin_0 through skin_SKIN_COUNT.
		for (int i = 0; i <= (StickHero.SKIN_COUNT); i++) {
			Group g = GActor.group().parent(grSkin).get();
			String skin = "skin_" + i;
			GActor.img(skin).parent(g).get();
		}
		new UIUtils.ScrollControl().setScroll(this, grSkin, new UIUtils.ISetScroll() {

			@Override
			public void onSetId(int id) {
				setSkin(id);
			}

			@Override
			public void onSetCloneItem(Group item) {

			}
		}, UserData.get().unlockSet.stickHero);
		loadLevel();
	}

	/**
	 * Tweens the actor's rotation to angle over 0.2 s the shortest way round. Each step copies
	 * that rotation, converted to radians, onto the body, so the body follows the actor.
	 */
	void rotateAction(BodyComponent body, float angle) {
		TemporalAction rotateAction = new RotateToAction(true) {
			@Override
			protected void update(float percent) {
				super.update(percent);
				body.rotateRad(actor.getRotation() * MathUtils.degRad);
			}
		};
		rotateAction.setDuration(0.2f);
		body.actor.addAction(rotateAction);
	}

	/**
	 * Scales gravity for both characters; a jump sets 0 while it pushes and release sets it back
	 * to 1.
	 */
	void setGravity(float g) {
		body1.body.setGravityScale(g);
		body2.body.setGravityScale(g);
	}

	/**
	 * Negative input is clamped to 0, so the label never shows a negative distance.
	 */
	void setScore(float score) {
		this.score = Math.max(0, score);
		lbScore.setText("DISTANCE: " + (int) this.score + "m");
	}

	void testBridge() {
		WorldDebug.get().active(true);
		float RAD = 0.2f;
		float space = RAD * 2;
		int num = 20;
		Array<Body> bodies = new Array<>();
		for (int i = 0; i <= num; i++) {
			Shape shape = new CircleShape();
			shape.setRadius(RAD);
			BodyDef def = new BodyDef();
			def.type = BodyDef.BodyType.DynamicBody;
			if (i == 0 || i == num)
				def.type = BodyDef.BodyType.StaticBody;
			def.position.set(new Vector2(RAD * i * 2 + -4, 3));
			Body b = world.createBody(def);
			b.createFixture(shape, 1);
			bodies.add(b);
		}
		for (int i = 0; i < bodies.size - 1; i++) {
			Body body = bodies.get(i);
			Body next = bodies.get(i + 1);
			DistanceJointDef joint = new DistanceJointDef();
			joint.bodyA = body;
			joint.bodyB = next;
			joint.localAnchorA.set(new Vector2(0, 0));
			joint.localAnchorB.set(new Vector2(0, 0));
			joint.collideConnected = false;
			joint.length = space;
			world.createJoint(joint);
		}

		GStage.get().getStage().addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				float RAD = 0.2f;
				Vector2 t = new Vector2(event.getStageX(), event.getStageY());
				event.getStage().stageToScreenCoordinates(t);
				WorldController.get().worldStage.screenToStageCoordinates(t);
				WorldController.get().worldStage.getCamera().position.set(t.x, t.y, 0);
				Shape shape = new PolygonShape();
				((PolygonShape) shape).setAsBox(RAD, RAD);
				BodyDef def = new BodyDef();
				def.type = BodyDef.BodyType.DynamicBody;
				def.position.set(new Vector2(t.x, t.y));
				Body b = world.createBody(def);
				b.createFixture(shape, 1);

				return super.touchDown(event, x, y, pointer, button);
			}
		});
		GActor.get(worldScene.root).clearAction();
	}
}

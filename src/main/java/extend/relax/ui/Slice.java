/*
 * A slicing minigame screen. A background bar strip scrolls endlessly. Stacks of pieces, cloned
 * from template groups, spawn at a fixed point and drift with the same velocity vector, moveVec.
 * Holding the touch area swings the knife at short intervals, and each swing cuts at most one
 * piece at knife height. Holding also fills a bar that sets the score multiplier, and releasing
 * drains it. Cutting a trap breaks the knife, halts spawning and shows a popup whose replay button
 * calls restart.
 */
package extend.relax.ui;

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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.CollectionUtil;

import events.EventBus;

import ads.AdManager;
import util.MoveActionFactory;

public class Slice extends LoadableUI {

	// field
	Vector2 moveVec;
	float speed;
	Vector2 spawnPos;
	Group grClone;
	Group pieces;
	Actor knife;
	float barPercent = 0;
	Actor barColor;
	Actor barRed;
	Label lbScore;
	Label lbBonus;
	int score;
	int bonus = 1;

	boolean cutting = false;
	float counter = 0;

	boolean stop = false;
	int knifeSkin = 0;
	
	int lastId = -1;
	int trapId = 6;

	Drawable barColorTextures[] = new Drawable[] { new TextureRegionDrawable(LoaderImp.getTextureRegion("process_yell")), new TextureRegionDrawable(LoaderImp.getTextureRegion("process_oran")),
			new TextureRegionDrawable(LoaderImp.getTextureRegion("red")) };

	@Override
	public void loadView() {
		super.loadView();
		// bg
		UIUtils.setStretchStage();
		addActor(clone.findActor("bg"));

		// moving bars
		Group grBar = clone.findActor("grBar");
		addActor(grBar);
		
		Group barMove = grBar.findActor("barMove");
		// One-element arrays let the anonymous Action swap which actor counts as first and second,
		// since captured locals cannot be reassigned.
		Actor[] firstRef = new Actor[] { barMove.getChild(0) };
		Actor[] secondRef = new Actor[] { barMove.getChild(1) };
		// Offset from the second bar to the first. Negating it makes the bars travel from the
		// first toward the second, and it is reused below as the spacing for recycling.
		Vector2 moveDisPos = GUI.actorPos(firstRef[0]).sub(GUI.actorPos(secondRef[0]));
		speed = 500;
		moveVec = new Vector2(moveDisPos).nor().scl(-speed);
		
		barMove.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				secondRef[0].moveBy(moveVec.x * delta, moveVec.y * delta);
				firstRef[0].moveBy(moveVec.x * delta, moveVec.y * delta);
				// Once the leading bar's top edge falls below -640, it is placed one spacing
				// beyond the other bar and the roles swap, so two actors loop seamlessly.
				if (secondRef[0].getY(Align.top) < -640) {
					Vector2 pos = GUI.actorPos(firstRef[0]).add(moveDisPos);
					secondRef[0].setPosition(pos.x, pos.y, Align.center);
					Actor recycled = secondRef[0];
					secondRef[0] = firstRef[0];
					firstRef[0] = recycled;
					recycled.toFront();
				}
				return false;
			}
		});
		
		// pieces
		pieces = clone.findActor("pieces");
		// clone area
		grClone = GActor.group().parent(this).get();
		grClone.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (canSpawn() && !stop) spawn();
				return false;
			}
		});


		// Speed keeps rising by 2 per repeat, but moveVec is only rescaled below 2000. nor() keeps
		// the current direction and changes only the length.
		grClone.addAction(MoveActionFactory.repeat(1, () -> {
			speed += 2;
			if (speed >= 2000) return;
			moveVec.nor().scl(speed);
		}));
		

		addActor(knife = clone.findActor("knife"));

		Actor touch = clone.findActor("touch");
		addActor(touch);
		touch.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Starting at 1 makes the first act tick pass the 0.09 threshold, so a press cuts
				// at once.
				counter = 1;
				cutting = true;
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				cutting = false;
			}
		});
		touch.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (cutting) {
					// Fills or drains at 0.1 per second, so going from empty to full takes 10
					// seconds of holding.
					barPercent += 0.1f * delta;
					counter += delta;
					// While held, a cut fires roughly every 0.09 seconds, because cut() resets
					// counter to 0.
					if (counter >= 0.09f) {
						cut();
					}
				} else {
					barPercent -= delta * 0.1f;
				}
				barPercent = MathUtils.clamp(barPercent, 0, 1);
				setBarPercent();
				return false;
			}
		});

		// ui
		addActor(clone.findActor("ui"));
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		UIUtils.btFavorite(findActor("btn_heart"), this);
		// ================ select knife =================
		spawnPos = GUI.actorPos(findActor("spawnPos"));
		Group grKnife = GActor.group().get();
		for (int i = 0; i < 4; i++) {
			Group grItem = GActor.group().parent(grKnife).get();
			GActor.img("slice_knife_" + i + "_0").parent(grItem).scl(0.2f).moveBy(0, -30).get();
		}
		new UIUtils.ScrollControl().setScroll(this, grKnife, new UIUtils.ISetScroll() {

			@Override
			public void onSetId(int id) {
				setKnifeId(id);
			}

			@Override
			public void onSetCloneItem(Group gr) {
			}
		}, UserData.get().unlockSet.slice);

		// ================ lb score =================
		lbScore = findActor("lbScore");
		lbBonus = findActor("lbBonus");
		barColor = findActor("barColor");
		barColor.setOrigin(Align.left);
		barRed = findActor("barRed");
		// Must run last, because restart touches moveVec, grClone and the labels assigned above.
		restart();

	}

	/**
	 * cuts the first piece found at knife height
	 */
	void onSlice() {
		GSound.playEffect("slice_good");
		// The cut line sits 100 units below the knife's position.
		float ky = GUI.actorPos(knife).y - 100;
		int[] cutMoveArr = new int[]{-10, -5, 5, 10};
		boolean cuttedSomething = false;
		boolean cuttedTrap = false;
		// A piece counts as hit when ky lies within half its height of its centre; for example, a
		// piece at y=300 and 40 high spans 280 to 320. The labelled break stops at the first hit,
		// so one swing affects at most one piece.
		q: for (Actor cloneItem : grClone.getChildren()) {
			Group itemGr = (Group) cloneItem;
			for (Actor i : itemGr.getChildren()) {
				Vector2 ipos = GUI.actorStagePos(i);
				if (ky >= ipos.y - i.getHeight() / 2f && ky <= ipos.y + i.getHeight() / 2f) {
					// cutted
					if (i.getName().equals("trap")){
						cuttedSomething = true;
						cuttedTrap = true;
					}else {
						// A piece already named cutted is not moved again, but it still counts as
						// a hit and scores.
						if (!i.getName().equals("cutted")) {
							float moveY = MathUtils.random(20, 30) * -1;
							if (i.getZIndex() == 0){// cutted 1st element, let element keep into pile
								moveY = 0;
							}
							i.moveBy(CollectionUtil.randomFromArray(cutMoveArr), moveY);
							i.setName("cutted");
						}
						cuttedSomething = true;
					}

					break q;
				}
			}
		}

		// Score grows by the current multiplier only on a non-trap hit.
		if (cuttedSomething && !cuttedTrap){
			setScore(score + bonus);
		}
		if (cuttedTrap) {
			breakKnife();
			GSound.playEffect("slice_break");
			addAction(Actions.delay(0.5f, Actions.run(() -> {GSound.playEffect("slice_fail");})));
		}
	}

	private void cut() {
		counter = 0;
		// The knife snaps to 340 degrees, rotates 20 degrees to level over 0.03 seconds, slices at
		// that midpoint, then swings back. clearActions drops any swing still running.
		knife.setRotation(340);
		knife.clearActions();
		knife.addAction(Actions.sequence(Actions.rotateBy(20, 0.03f), Actions.run(() -> this.onSlice()), Actions.rotateBy(-20, 0.03f)));
	}

	private void breakKnife() {
		// Input is disabled and stop blocks spawn(). The _1 drawable is the broken variant of the
		// _0 skin that setKnifeId uses.
		setTouchable(Touchable.disabled);
		getStage().unfocusAll();
		stop = true;
		GActor.get(knife).drawableResize("slice_knife_" + knifeSkin + "_1");
		delay(GameConfig.DELAY_POPUP, ()->{
			UIUtils.setPopupGoOut(Popup.showPopupWithSetting().desc("SCORE: " + score).bt1("REPLAY", () -> {
				restart();
				AdManager.showInterstitial();
			}));
		});
		// hooks
		EventBus.post(EventType.END_GAME);
	}

	private void restart() {
		// hooks
		trackLevelStart();
		barPercent = 0;
		setScore(0);
		setBarPercent();

		setTouchable(Touchable.enabled);
		// Removes every spawned stack. Speed returns to 500 and moveVec is rescaled without
		// changing its direction.
		grClone.clearChildren();
		stop = false;
		setKnifeId(knifeSkin);
		speed = 500;
		moveVec.nor().scl(speed);
	}

	private void setScore(int s) {
		score = s;
		lbScore.setText(score + "");
	}

	/**
	 * create a new element in the level
	 * just call when canSpawn
	 */
	private void spawn() {
		int index;
		// A non-trap pick excludes both lastId and trapId, so pieces needs at least two non-trap
		// templates or the loop never ends. trapId 6 also requires at least seven children.
		if (MathUtils.random(1, 2) == 1){// 50% chance to spawn the trap
			index = trapId;
		}else {
			// Non-trap picks are never the trap and never repeat the previous index.
			do{
				index = MathUtils.random(0, pieces.getChildren().size - 1);
			}while (index == lastId || index == trapId);
		}
		lastId = index;

		Group piGroup = (Group) pieces.getChild(index);
		Group gr = GActor.group().get();

		// stage pos top
		Actor top = piGroup.getChild(piGroup.getChildren().size - 1);

		Vector2 realTopPos = GUI.actorStagePos(top);

		for (Actor t : piGroup.getChildren()) {
			Actor clone = ActorParser.cloneActor(t);
			gr.addActor(clone);
			Vector2 piPos = GUI.actorStagePos(t);
			Vector2 moveSub = piPos.sub(realTopPos);
			clone.setPosition(moveSub.x, moveSub.y, Align.center);
		}
		// place the group at the spawn position
		GActor.get(gr).parent(grClone).pos(spawnPos);

		gr.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				gr.moveBy(moveVec.x * delta, moveVec.y * delta);
				return false;
			}
		});
		// rand more
		
		if (index == trapId) return;
		// dis is the step between the template's first two children. Each copy of child 0 moves by
		// dis and then goes to the back, becoming the new child 0, so the next copy lands one step
		// further. This adds 10 to 30 extra segments, and traps return earlier without them.
		Vector2 dis = GUI.actorPos(piGroup.getChild(0)).sub(GUI.actorPos(piGroup.getChild(1)));
		int randRepeat = MathUtils.random(10, 30);
		for (int i = 1; i <= randRepeat; i++) {
			Actor clone = ActorParser.cloneActor(gr.getChild(0));
			gr.addActor(clone);
			clone.moveBy(dis.x, dis.y);
			clone.toBack();
		}
		// pencil: every second segment gets another drawable
		if (index == 5) {
			// Recolours every other child from size-6 down to 0. For example, with 20 children it
			// changes 14, 12 and so on to 0, leaving the last five untouched.
			int imgCount = (gr.getChildren().size - 6) ;
			for (int i = imgCount; i >= 0; i -= 2) {
				GActor.get(gr.getChild(i)).drawable("pencil_4");
			}
		}
	}

	/**
	 * whether the last spawned group has moved far enough to spawn the next one
	 */
	boolean canSpawn() {
		if (grClone.getChildren().size == 0) return true;
		Group lastPieces = (Group) grClone.getChildren().get(grClone.getChildren().size - 1);
		// Child 0 is the back-most segment added by spawn(). A new stack spawns once that
		// segment's stage y drops below 500, or at once when nothing is spawned.
		Actor top = lastPieces.getChildren().first();
		Vector2 stPos = GUI.actorStagePos(top);
		if (stPos.y < 500) return true;
		return false;
	}

	void setBarPercent() {
		float width = 110 * barPercent; // hardcoded full width
		// Scale is taken relative to the actor's own width, and the left origin set in loadView
		// makes the bar grow rightward.
		float scX = width / barColor.getWidth();
		barRed.setVisible(barPercent >= 0.98f);
		barColor.setScaleX(scX);

		// texture
		int index;
		// Texture thresholds: below 0.3 uses index 0, below 0.6 uses 1, and anything higher uses
		// 2.
		if (barPercent < 0.3f) {
			index = 0;
		} else if (barPercent < 0.6f) {
			index = 1;
		} else {
			index = 2;
		}
		((Image) barColor).setDrawable(barColorTextures[index]);
		// bonus
		bonus = Math.round(MathUtils.lerp(1, 4f, barPercent));
		updateBonusText();
	}

	void setKnifeId(int i) {
		// Used for both the initial skin and the scroll selection. The _0 suffix is the intact
		// drawable.
		knifeSkin = i;
		GActor.get(knife).drawableResize("slice_knife_" + knifeSkin + "_0");
	}

	void updateBonusText() {
		lbBonus.setText("X" + bonus);
	}

}

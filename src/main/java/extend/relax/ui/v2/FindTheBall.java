/*
 * Plays a cups-and-ball game on a rotated screen. `loadView` lays out the view and shows the mode
 * popup, and `chooseMode` stores the difficulty and starts `loadLevel`. A round hides the ball
 * under a random cup `result`, lifts and lowers all cups, and then chains swaps. Each swap moves
 * `result` with another cup, and the next swap is scheduled after the move's travel time. After
 * the last swap, touch is enabled. `choose` lifts the picked cup, shows the correct one on a loss,
 * and offers a popup that starts the next round.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;
import util.MoveActionFactory;

public class FindTheBall extends LoadableUI {
	Group grMode;
	Group cup;
	Actor ball;
	Actor result;
	float cupY;
	/**
	 * 0 easy, 1 normal, 2 hard, by button index in `initMode`.
	 */
	int mode = 0;
	boolean canPlay = true;
	private void choose(Actor cup) {
		// `result` is set only by `loadLevel`, so taps before the first round do nothing.
		if (result == null) return;
		EventBus.post(EventType.END_GAME);
		// Blocks a second pick while the cups open.
		setTouchable(Touchable.disabled);
		open(cup);
		boolean win = cup == result;
		if (!win) {
			GSound.playEffect("sfx_die");
			delay(.3f, () -> open(result));
		} else {
			GSound.playEffect("sfx_correct");
		}
		delay(1, () -> UIUtils.setPopupGoOut(Popup.showPopupWithSetting().desc(win ? "WIN" : "LOSE").bt1("CONTINUE", () -> {
			AdManager.showInterstitial();
			loadLevel();
		})));
	}

	private void initMode() {
		grMode = clone.findActor("mode");
		String[] bt = new String[]{"btEasy", "btNormal", "btHard"};
		for (int i = 0; i < bt.length; i++) {
			int m = i;
			GActor.get(grMode.findActor(bt[i])).effBtn().addListener(() -> chooseMode(m));
		}
	}

	private void loadLevel() {
		trackLevelStart();
		// Stops moves and delayed steps still running on this view or the cups from a previous
		// round.
		this.clearActions();
		cup.clearActions();
		// Input is off from the start, so no cup can be picked before the swaps.
		setTouchable(Touchable.disabled);
		cup.setY(0);
		ball.setVisible(true);
		result = cup.getChildren().random();
		// The ball sits at the chosen cup's center, to be shown when the cups lift.
		ball.setX(result.getX(Align.center), Align.center);
		for (var a : cup.getChildren()) close(a);
		cup.addAction(Actions.delay(.5f, Actions.run(() -> {
			for (var a : cup.getChildren()) open(a);
			setTouchable(Touchable.disabled);
			cup.addAction(Actions.delay(1, Actions.run(() -> {
				for (var a : cup.getChildren()) close(a);
				this.delay(.5f, this::swap);
			})));
		})));
	}

	private void showMode() {
		UIUtils.showPopup(grMode, this);
	}

	private void swapRandom(int count, int max, float speed) {
		var current = result;
		var other = current;
		while (other == current) other = cup.getChildren().random();
		// `result` itself always moves, so the hidden ball follows it.
		swap(count, max, current, other, speed);
	}

	void chooseMode(int m) {
		mode = m;
		UIUtils.hidePopup(grMode);
		loadLevel();
	}

	void close(Actor cup) {
		// Lowers the cup to the baseline `cupY`; `open` raises it 200 above.
		GActor.get(cup).drawableResize("04_Paper cup_Down")
			.action(Actions.moveToAligned(cup.getX(Align.center), cupY, Align.center, .3f));
	}

	@Override
	public void loadView() {
		super.loadView();
		addActor(clone.findActor("ui"));

		initMode();
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		UIUtils.btFavorite(findActor("btn_heart"), this);
		GActor.get(findActor("btMode")).effBtn().addListener(this::showMode).get();
		UIUtils.rotateGame();

		var view = (Group) findActor("grView");
		cup = view.findActor("cup");
		ball = view.findActor("ball");

		UIUtils.setBackgroundRotate(findActor("bg"));

		// ground
		var g = findActor("ground");
		// The stage is turned, so the ground spans the stage height.
		g.setWidth(GStage.get().stageH);
		// stretch the ground down to the bottom edge of the rotated screen
		if (g.getY(Align.bottom) > -GStage.get().halfStageW)
			g.setHeight(Math.abs(-GStage.get().halfStageW - g.getY(Align.top)));
		g.setY(-GStage.get().halfStageW, Align.bottom);
		g.setX(0, Align.bottom);

		// All cups share the first cup's center height as their closed position.
		cupY = cup.getChildren().first().getY(Align.center);

		for (var a : cup.getChildren()) {
			GActor.get(a).addListener(() -> choose(a));
		}
		showMode();
	}

	void open(Actor cup) {
		GActor.get(cup).drawableResize("05_Paper cup_Up")
			.action(Actions.moveToAligned(cup.getX(Align.center), cupY + 200, Align.center, .3f));
	}

	void playSound(String sound) {
		// Limits the swap sound to once per 0.2 s during fast swaps.
		if (!canPlay) return;
		canPlay = false;
		GSound.playEffect(sound);
		delay(.2f, () -> canPlay = true);
	}

	void swap() {
		ball.setVisible(false);
		// Mode 1, for example, gives 9 to 13 as `max` at speed 4000. Swaps run for counts 0
		// through `max`, so 10 to 14 moves.
		int s = 5 * mode;
		float speed = 2500 + 1500 * mode;
		swapRandom(0, MathUtils.random(4, 8) + s, speed);
	}

	void swap(int count, int max, Actor cup1, Actor cup2, float speed) {
		// The moving cups cross, and `cup1` is drawn over `cup2`.
		cup1.toFront();
		cup2.toBack();
		var pos1 = GUI.actorPos(cup1);
		var pos2 = GUI.actorPos(cup2);
		GActor.get(cup1).action(MoveActionFactory.moveTo(cup1, pos2, speed));
		GActor.get(cup2).action(MoveActionFactory.moveTo(cup2, pos1, speed));
		playSound("sfx_findball_swap");
		// Wait time is the travel time plus 0.1 s, e.g. cups 300 apart at 2500 take 0.22 s.
		float time = 0.1f + pos1.dst(pos2) / speed;
		delay(time, () -> {
			if (count < max) swapRandom(count + 1, max, speed);
			else {
				setTouchable(Touchable.enabled);
				ball.setX(result.getX(Align.center), Align.center);
				ball.setVisible(true);
			}
		});
	}
}

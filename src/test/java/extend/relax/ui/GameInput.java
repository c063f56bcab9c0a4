package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import com.zen.game.Headless;

import extend.relax.ui.popup.Popup;

import game.core.init.GStage;
import game.core.scene2d.UI;

/** Opens a game from the menu, sends it touches as the stage would, and finds its popup. */
class GameInput {
    /** Shows the game the way the menu's button does (without the loading screen) and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends LoadableUI> T open(Class<T> game) {
        // From the menu, whatever an earlier test left open; ended games of earlier tests would bring
        // the rate popup on top of this game's popups.
        backToMenu();
        RateController.count = 0;
        Headless.run(() -> SceneAssetLoader.showUI(game, false, null));
        Headless.waitFor(() -> UI.uiGroup.getChildren().size == 1 && game.isInstance(UI.uiGroup.getChild(0)));
        Object[] ui = {null};
        Headless.run(() -> ui[0] = UI.uiGroup.getChild(0));
        return (T) ui[0];
    }

    /** Leaves the game for the menu, as the next test expects. */
    static void backToMenu() {
        Headless.run(() -> {
            Popup popup;
            while ((popup = popup()) != null)
                popup.remove();
            UIUtils.setPause(false);
            UIUtils.setNormalStage();
            UIUtils.resetCameraRotation();
            SceneAssetLoader.showUI(MenuUI.class, false, null);
        });
        StartTest.menu();
    }

    static void fire(Actor actor, InputEvent.Type type, float stageX, float stageY) {
        InputEvent event = new InputEvent();
        event.setType(type);
        event.setStage(GStage.get().getStage());
        event.setStageX(stageX);
        event.setStageY(stageY);
        event.setPointer(0);
        event.setButton(0);
        // Fired touches leave no touch focus behind on the stage, as a real touch up would clear it.
        event.setTouchFocus(false);
        actor.fire(event);
    }

    static Vector2 centre(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    }

    /**
     * A finger put down 150 units right of the centre, then dragged around it by the given degrees
     * (counterclockwise) in 3 degree steps, and not lifted.
     */
    static void turn(Actor actor, Vector2 centre, float degrees) {
        fire(actor, InputEvent.Type.touchDown, centre.x + 150, centre.y);
        for (float a = 3; a <= degrees; a += 3) {
            Vector2 at = new Vector2(150, 0).rotateDeg(a).add(centre);
            fire(actor, InputEvent.Type.touchDragged, at.x, at.y);
        }
    }

    /** A finger down and up on the actor's centre. */
    static void tap(Actor actor) {
        Vector2 at = centre(actor);
        fire(actor, InputEvent.Type.touchDown, at.x, at.y);
        fire(actor, InputEvent.Type.touchUp, at.x, at.y);
    }

    /** Lets frames run until a popup has finished showing. */
    static void waitForPopup() {
        Headless.waitFor(() -> popup() != null && !popup().hasActions());
    }

    /** The popup on the stage, or null. */
    static Popup popup() {
        for (Actor actor : GStage.get().getStage().getRoot().getChildren())
            if (actor instanceof Popup && actor.isTouchable())
                return (Popup) actor;
        return null;
    }

    /** The caption of a popup button. */
    static String caption(Actor button) {
        return ((com.badlogic.gdx.scenes.scene2d.ui.Label) ((Group) button).getChild(1)).getText().toString();
    }
}

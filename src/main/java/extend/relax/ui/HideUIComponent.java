/*
 * Hides the attached actor for recording through GActor.hideUIToRecord as soon as the component is
 * set.
 */
package extend.relax.ui;

import editor.object.GameObject;
import editor.object.component.Component;

import game.core.scene2d.GActor;

public class HideUIComponent extends Component {
    @Override
    public void set(GameObject gameObject) {
        super.set(gameObject);
        GActor.get(actor).hideUIToRecord();
    }
}

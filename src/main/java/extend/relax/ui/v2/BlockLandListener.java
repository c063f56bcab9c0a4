/*
 * Reacts to the first contact of a block dropped in the stacking game. It cancels the block's
 * pending miss check and scores a landing on the previous top block, then starts a camera pan and
 * a slip watch. BuildingBlock.drop attaches it to the dropped block's BodyComponent.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.scene2d.GSound;

class BlockLandListener extends MyContactListener {
    final BuildingBlock block;
    final Actor droppedBlock;
    final BodyComponent bodyComp;
    final Actor top;

    BlockLandListener(BuildingBlock block, Actor droppedBlock, BodyComponent bodyComp, Actor top) {
        this.block = block;
        this.droppedBlock = droppedBlock;
        this.bodyComp = bodyComp;
        this.top = top;
    }

    @Override
    public void beginContact(Body body, Contact contact) {
        super.beginContact(body, contact);
        // Removes the delayed miss check that drop attached, which would otherwise call lose once
        // the block sits below the old top.
        droppedBlock.clearActions();
        bodyComp.contactListener = null;
        Stage worldStage = WorldController.get().worldStage;
        // The camera moves by this amount, ending at body.getPosition().y + 6.
        float diffY = body.getPosition().y + 6 - block.camera.position.y;
        float cameraPosY = worldStage.getCamera().position.y;
        if (WorldCreator.getObj(body).actor == top) {
            boolean isHighScore = block.isHighScore();
            if (isHighScore)
                block.effectHighScore();
            else
                GSound.playEffect("sfx_point");
            // An aligned landing, where isHighScore finds the new top within 0.1 of the previous
            // block's x, earns 2 points instead of 1.
            block.setScore(block.score + (isHighScore ? 2 : 1));
        }
        droppedBlock.addAction(new CameraLerpAction(this, 0.5f, cameraPosY, diffY));
        droppedBlock.addAction(new FallCheckAction(this));
    }
}

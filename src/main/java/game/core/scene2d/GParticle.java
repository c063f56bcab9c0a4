package game.core.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * An actor that plays a particle effect at its position, with its scale and rotation. The effect
 * starts when the actor is made; start() plays it again.
 */
public class GParticle extends Group {
    private final ParticleEffect effect;

    public GParticle(ParticleEffect effect) {
        this.effect = effect;
        effect.start();
    }

    public void start() {
        effect.start();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        applyTransform(batch, computeTransform());
        effect.draw(batch);
        resetTransform(batch);
    }
}

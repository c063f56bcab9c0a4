package anim;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import game.core.load.LoaderImp;

/**
 * An Image that plays the frames of one animation, found by name: prefix0, prefix1, ... (or from
 * prefix1 when there is no prefix0) as far as those images exist, or the single image named prefix
 * when there are none.
 */
public class AnimatedImage extends Image {
    final TextureRegionDrawable drawable = new TextureRegionDrawable();
    final Array<TextureRegion> frames = new Array<>();
    Animation<TextureRegion> animation;
    float frameDuration = 0.1f;
    Animation.PlayMode playMode = Animation.PlayMode.NORMAL;
    float stateTime;

    /**
     * Starts the animation named by prefix from its first frame and sizes the image to that frame.
     */
    public AnimatedImage setAnimation(String prefix) {
        frames.clear();
        for (int i = 0; ; i++) {
            String name = prefix + i;
            if (LoaderImp.get().mapNodes.containsKey(name))
                frames.add(LoaderImp.getTextureRegion(name));
            else if (i > 0)
                break;
        }
        if (frames.isEmpty())
            frames.add(LoaderImp.getTextureRegion(prefix));
        stateTime = 0;
        animation = null;
        drawable.setRegion(getAnimation().getKeyFrame(0));
        setDrawable(drawable);
        setSize(getPrefWidth(), getPrefHeight());
        return this;
    }

    public AnimatedImage setFrameDuration(float frameDuration) {
        this.frameDuration = frameDuration;
        animation = null;
        return this;
    }

    public AnimatedImage setPlayMode(Animation.PlayMode playMode) {
        this.playMode = playMode;
        animation = null;
        return this;
    }

    Animation<TextureRegion> getAnimation() {
        if (animation == null)
            animation = new Animation<>(frameDuration, frames, playMode);
        return animation;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (frames.isEmpty())
            return;
        stateTime += delta;
        drawable.setRegion(getAnimation().getKeyFrame(stateTime));
    }
}

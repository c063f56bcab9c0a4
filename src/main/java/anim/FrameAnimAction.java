package anim;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import game.core.load.LoaderImp;

/**
 * Plays a frame animation on an Image: the frames are the images named prefix + index, for
 * frameCount indices from the first one (0 unless setFrames says otherwise). Looping play modes
 * run until the action is removed; the others play repeat times and then finish.
 */
public class FrameAnimAction extends Action {
    String prefix = "";
    int firstFrame = 0;
    int frameCount = 1;
    float frameDuration = 0.1f;
    Animation.PlayMode playMode = Animation.PlayMode.NORMAL;
    /** When not 0, each frame resizes the image to the frame's size keeping this aligned point. */
    int align = 0;
    int repeat = 1;
    /** When false, a finished animation stays on the actor showing its last frame. */
    boolean autoRemove = true;
    public boolean paused = false;

    float stateTime;
    Animation<TextureRegion> animation;
    TextureRegion shown;

    @Override
    public boolean act(float delta) {
        if (!paused)
            stateTime += delta;
        showFrame();
        return autoRemove && isFinished();
    }

    @Override
    public void restart() {
        stateTime = 0;
    }

    boolean isLooping() {
        return playMode != Animation.PlayMode.NORMAL && playMode != Animation.PlayMode.REVERSED;
    }

    boolean isFinished() {
        return !isLooping() && stateTime >= repeat * getAnimation().getAnimationDuration();
    }

    Animation<TextureRegion> getAnimation() {
        if (animation == null) {
            Array<TextureRegion> frames = new Array<>();
            for (int i = firstFrame; i < firstFrame + frameCount; i++)
                frames.add(LoaderImp.getTextureRegion(prefix + i));
            animation = new Animation<>(frameDuration, frames, playMode);
        }
        return animation;
    }

    void showFrame() {
        if (target == null)
            return;
        Animation<TextureRegion> anim = getAnimation();
        float time = stateTime;
        // Replays of a non-looping animation start again from its first frame.
        if (!isLooping() && !isFinished())
            time %= anim.getAnimationDuration();
        TextureRegion region = anim.getKeyFrame(time);
        if (region == shown)
            return;
        shown = region;
        Image image = (Image) target;
        image.setDrawable(new TextureRegionDrawable(region));
        if (align != 0) {
            float x = image.getX(align), y = image.getY(align);
            image.setSize(region.getRegionWidth(), region.getRegionHeight());
            image.setPosition(x, y, align);
        }
    }

    private FrameAnimAction changed() {
        animation = null;
        shown = null;
        return this;
    }

    /**
     * Frames prefix + from up to prefix + to.
     */
    public FrameAnimAction setFrames(String prefix, int from, int to) {
        this.prefix = prefix;
        firstFrame = from;
        frameCount = to - from + 1;
        return changed();
    }

    public FrameAnimAction setPrefix(String prefix) {
        this.prefix = prefix;
        return changed();
    }

    public FrameAnimAction setFrameCount(int frameCount) {
        this.frameCount = frameCount;
        return changed();
    }

    public FrameAnimAction setFrameDuration(float frameDuration) {
        this.frameDuration = frameDuration;
        return changed();
    }

    public FrameAnimAction setPlayMode(Animation.PlayMode playMode) {
        this.playMode = playMode;
        return changed();
    }

    public FrameAnimAction setAlign(int align) {
        this.align = align;
        return this;
    }

    public FrameAnimAction setRepeat(int repeat) {
        this.repeat = repeat;
        return this;
    }

    public FrameAnimAction setAutoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public FrameAnimAction setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    /**
     * Jumps to the frame at this index (counted from the first frame) and shows it at once.
     */
    public FrameAnimAction setFrame(int index) {
        stateTime = index * frameDuration;
        showFrame();
        return this;
    }
}

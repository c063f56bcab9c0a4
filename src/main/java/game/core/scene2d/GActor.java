package game.core.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import editor.provider.ToolProvider;
import editor.util.GUI;

import game.core.init.GStage;
import game.core.load.LoaderImp;

/**
 * Fluent builder around one actor: GActor.img("name").parent(group).pos(0, 0).get().
 * Positions are of the actor's centre unless an Align is given, and resizing keeps the centre.
 * Label members (setText, fontScl, font, wrap, alignLabel, fitWrap) need a Label, drawable members
 * an Image.
 */
public class GActor {
    private final Actor actor;

    private GActor(Actor actor) {
        this.actor = actor;
    }

    public static GActor get(Actor actor) {
        return new GActor(actor);
    }

    /** An Image of the named picture, at the picture's size. */
    public static GActor img(String name) {
        return img(LoaderImp.getTextureRegion(name));
    }

    public static GActor img(TextureRegion region) {
        return new GActor(new Image(region));
    }

    public static GActor group() {
        return new GActor(new GGroup());
    }

    /** A white Label in the default font. */
    public static GActor label(String text) {
        return label(text, ToolProvider.get().getFont(ToolProvider.DEFAULT_FONT));
    }

    public static GActor label(String text, BitmapFont font) {
        return new GActor(new Label(text, new Label.LabelStyle(font, Color.WHITE)));
    }

    public static GActor table() {
        return new GActor(new Table());
    }

    /** A GParticle playing a copy of the named effect. */
    public static GActor particle(String name) {
        return new GActor(new GParticle(new ParticleEffect(LoaderImp.getParticle(name))));
    }

    /**
     * A TextField with white text in the named font, on the named background picture, with the
     * named cursor picture; a picture name the loader does not know ("NULL") gives none.
     */
    public static GActor textField(String text, String background, String cursor, String font) {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(ToolProvider.get().getFont(font),
                Color.WHITE, drawableOrNull(cursor), null, drawableOrNull(background));
        return new GActor(new TextField(text, style));
    }

    private static Drawable drawableOrNull(String name) {
        if (LoaderImp.get().mapNodes.get(name) == null) {
            return null;
        }
        return new TextureRegionDrawable(LoaderImp.getTextureRegion(name));
    }

    /** The actor, as whatever Actor type the caller expects. */
    @SuppressWarnings("unchecked")
    public <T extends Actor> T get() {
        return (T) actor;
    }

    public GActor parent(Group parent) {
        parent.addActor(actor);
        return this;
    }

    public GActor name(String name) {
        actor.setName(name);
        return this;
    }

    public GActor visible(boolean visible) {
        actor.setVisible(visible);
        return this;
    }

    public GActor touchable(boolean touchable) {
        return touchable(touchable ? Touchable.enabled : Touchable.disabled);
    }

    public GActor touchable(Touchable touchable) {
        actor.setTouchable(touchable);
        return this;
    }

    public GActor debug(boolean debug) {
        actor.setDebug(debug);
        return this;
    }

    // region position, size, transform

    public GActor pos(float x, float y) {
        return pos(x, y, Align.center);
    }

    public GActor pos(float x, float y, int align) {
        actor.setPosition(x, y, align);
        return this;
    }

    public GActor pos(Vector2 pos) {
        return pos(pos.x, pos.y);
    }

    /** Puts this actor's centre on the other actor's centre, as seen on the stage. */
    public GActor pos(Actor other) {
        Vector2 pos = GUI.actorStagePos(other);
        if (actor.getParent() != null) {
            actor.getParent().stageToLocalCoordinates(pos);
        }
        return pos(pos);
    }

    public GActor x(float x) {
        return x(x, Align.center);
    }

    public GActor x(float x, int align) {
        actor.setX(x, align);
        return this;
    }

    public GActor y(float y) {
        return y(y, Align.center);
    }

    public GActor y(float y, int align) {
        actor.setY(y, align);
        return this;
    }

    public GActor moveBy(float x, float y) {
        actor.moveBy(x, y);
        return this;
    }

    public GActor moveX(float x) {
        return moveBy(x, 0);
    }

    public GActor moveY(float y) {
        return moveBy(0, y);
    }

    /** Sets the size, keeping the centre where it was. */
    public GActor size(float width, float height) {
        float x = actor.getX(Align.center);
        float y = actor.getY(Align.center);
        actor.setSize(width, height);
        actor.setPosition(x, y, Align.center);
        return this;
    }

    /** Sizes the actor to the visible stage, keeping its centre. */
    public GActor stretch() {
        return size(GStage.get().stageW, GStage.get().stageH);
    }

    /** Multiplies the size (not the scale), keeping the origin point where it was. */
    public GActor sclSize(float scale) {
        float originX = actor.getX() + actor.getOriginX();
        float originY = actor.getY() + actor.getOriginY();
        actor.setSize(actor.getWidth() * scale, actor.getHeight() * scale);
        actor.setOrigin(actor.getOriginX() * scale, actor.getOriginY() * scale);
        actor.setPosition(originX - actor.getOriginX(), originY - actor.getOriginY());
        return this;
    }

    public GActor origin(int align) {
        actor.setOrigin(align);
        return this;
    }

    public GActor scl(float scale) {
        actor.setScale(scale);
        return this;
    }

    public GActor scl(float scaleX, float scaleY) {
        actor.setScale(scaleX, scaleY);
        return this;
    }

    public GActor sclX(float scaleX) {
        actor.setScaleX(scaleX);
        return this;
    }

    public GActor sclY(float scaleY) {
        actor.setScaleY(scaleY);
        return this;
    }

    /** Sets the rotation, in degrees. */
    public GActor rotate(float degrees) {
        actor.setRotation(degrees);
        return this;
    }

    public GActor rotateBy(float degrees) {
        actor.rotateBy(degrees);
        return this;
    }

    // endregion

    // region colour, actions, listeners

    public GActor color(Color color) {
        actor.setColor(color);
        return this;
    }

    /** Sets the colour's alpha. */
    public GActor opacity(float alpha) {
        actor.getColor().a = alpha;
        return this;
    }

    public GActor action(Action action) {
        actor.addAction(action);
        return this;
    }

    public GActor clearAction() {
        actor.clearActions();
        return this;
    }

    /** Runs the runnable on each click. */
    public GActor addListener(Runnable onClick) {
        return addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });
    }

    public GActor addListener(EventListener listener) {
        actor.addListener(listener);
        return this;
    }

    public GActor clearListener() {
        actor.clearListeners();
        return this;
    }

    /** Button feel: shrinks a little around its centre while pressed, with a click sound. */
    public GActor effBtn() {
        actor.setOrigin(Align.center);
        return addListener(new ClickListener() {
            float scaleX, scaleY;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!super.touchDown(event, x, y, pointer, button)) {
                    return false;
                }
                scaleX = actor.getScaleX();
                scaleY = actor.getScaleY();
                actor.setScale(scaleX * 0.9f, scaleY * 0.9f);
                GSound.playEffect("ui_button_click");
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                actor.setScale(scaleX, scaleY);
            }
        });
    }

    /** Marks the actor as UI to hide when the screen is recorded; this build records nothing. */
    public GActor hideUIToRecord() {
        return this;
    }

    /** Takes the hideUIToRecord mark off again. */
    public GActor unHideUIToRecord() {
        return this;
    }

    // endregion

    // region Image

    /** Shows the named picture, keeping the actor's size. */
    public GActor drawable(String name) {
        ((Image) actor).setDrawable(new TextureRegionDrawable(LoaderImp.getTextureRegion(name)));
        return this;
    }

    /** Shows the named picture and takes its size, keeping the centre. */
    public GActor drawableResize(String name) {
        TextureRegion region = LoaderImp.getTextureRegion(name);
        ((Image) actor).setDrawable(new TextureRegionDrawable(region));
        return size(region.getRegionWidth(), region.getRegionHeight());
    }

    // endregion

    // region Label

    public GActor setText(String text) {
        ((Label) actor).setText(text);
        return this;
    }

    public GActor font(BitmapFont font) {
        Label label = (Label) actor;
        Label.LabelStyle style = new Label.LabelStyle(label.getStyle());
        style.font = font;
        label.setStyle(style);
        return this;
    }

    public GActor fontScl(float scale) {
        ((Label) actor).setFontScale(scale);
        return this;
    }

    public GActor wrap(boolean wrap) {
        ((Label) actor).setWrap(wrap);
        return this;
    }

    public GActor alignLabel(int align) {
        ((Label) actor).setAlignment(align);
        return this;
    }

    /**
     * Wraps the text and sets the font scale to maxScale, shrinking it (not below minScale) until
     * the wrapped text fits the label's height.
     */
    public GActor fitWrap(float maxScale, float minScale) {
        Label label = (Label) actor;
        label.setWrap(true);
        float scale = maxScale;
        label.setFontScale(scale);
        while (scale > minScale && label.getPrefHeight() > label.getHeight()) {
            scale = Math.max(minScale, scale * 0.9f);
            label.setFontScale(scale);
        }
        return this;
    }

    // endregion
}

package editor.object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.io.StringWriter;

import editor.actor.GSpine;
import editor.actor.ReferenceObject;
import editor.object.component.Component;
import editor.provider.ToolProvider;

import extend.world.util.WorldController;

import game.core.load.LoaderImp;
import game.core.scene2d.GGroup;
import game.core.scene2d.GParticle;

/**
 * Turns a scene NODE into actors and back (the format is in the README):
 * {"dataArray":[ PROPS, [ NODE, ... ] ]}, where PROPS holds the actor's type, its values, its
 * asset names and its components.
 */
public class ActorParser {
    /**
     * Reads and writes components as their class name and all their non-transient fields.
     */
    static final Json json = new Json(JsonWriter.OutputType.json);

    static {
        json.setUsePrototypes(false);
    }

    //region read

    /**
     * Builds the actor of a NODE, with its children and components, and links the component
     * references (ReferenceObject) to the actors of that name inside it. Components are not
     * started: Scene.instantiate does that.
     */
    public static Actor jsonToActor(String text) {
        Actor actor = readNode(new JsonReader().parse(text));
        linkReferences(actor);
        return actor;
    }

    static Actor readNode(JsonValue node) {
        JsonValue dataArray = node.get("dataArray");
        JsonValue props = dataArray.get(0);
        Actor actor = newActor(props);
        readProps(actor, props);
        JsonValue children = dataArray.get(1);
        if (children != null) {
            for (JsonValue child = children.child; child != null; child = child.next)
                addChild(actor, readNode(child));
        }
        // After the children, so a component's set() can find them.
        JsonValue components = props.get("components");
        if (components != null) {
            GameObject gameObject = new GameObject(actor);
            for (JsonValue component = components.child; component != null; component = component.next)
                gameObject.addComponent(json.readValue(Component.class, component));
        }
        return actor;
    }

    static Actor newActor(JsonValue props) {
        String type = props.getString("type", "Group");
        String image = props.getString("image", null);
        switch (type) {
            case "Group":
                if (image == null)
                    return new GGroup();
                // A Group with a background is a Table, which draws one, holding its children
                // where they are put.
                Table group = newTable(image);
                group.setTouchable(Touchable.enabled);
                return group;
            case "Table":
                return newTable(image);
            case "Image":
                return image == null ? new Image() : new Image(LoaderImp.getTextureRegion(image));
            case "Label":
                return new Label(props.getString("text", ""), new Label.LabelStyle(getFont(props), Color.WHITE));
            case "ScrollPane":
                return new ScrollPane(null);
            case "Particle":
                return new SceneParticle(props.getString("particle"));
            case "Spine":
                GSpine spine = new GSpine(props.getString("spine"));
                if (props.has("animation"))
                    spine.setAnimation(props.getString("animation"));
                return spine;
            default:
                throw new GdxRuntimeException("Unknown actor type " + type);
        }
    }

    static Table newTable(String image) {
        Table table = new Table();
        if (image != null)
            table.setBackground(new TextureRegionDrawable(LoaderImp.getTextureRegion(image)));
        return table;
    }

    static BitmapFont getFont(JsonValue props) {
        return LoaderImp.getFont(props.getString("font", ToolProvider.DEFAULT_FONT));
    }

    static void readProps(Actor actor, JsonValue props) {
        actor.setName(props.getString("name", null));
        // Without width or height an actor keeps its own size (an image's or a text's).
        actor.setSize(props.getFloat("width", actor.getWidth()), props.getFloat("height", actor.getHeight()));
        actor.setPosition(props.getFloat("x", 0), props.getFloat("y", 0));
        actor.setOrigin(props.getFloat("originX", 0), props.getFloat("originY", 0));
        actor.setRotation(props.getFloat("rotation", 0));
        actor.setScale(props.getFloat("scaleX", 1), props.getFloat("scaleY", 1));
        if (props.has("color"))
            actor.setColor(Color.valueOf(props.getString("color")));
        actor.setVisible(props.getBoolean("visible", true));
        if (props.has("touchable"))
            actor.setTouchable(Touchable.valueOf(props.getString("touchable")));
        if (actor instanceof Label) {
            Label label = (Label) actor;
            label.setFontScale(props.getFloat("fontScale", 1));
            label.setAlignment(parseAlign(props.getString("align", "left")));
        }
    }

    /**
     * "center", "top", "bottom", "left", "right" or a mix such as "topLeft" (Align.toString).
     */
    static int parseAlign(String text) {
        text = text.toLowerCase();
        int align = 0;
        if (text.contains("top"))
            align |= Align.top;
        if (text.contains("bottom"))
            align |= Align.bottom;
        if (text.contains("left"))
            align |= Align.left;
        if (text.contains("right"))
            align |= Align.right;
        return align == 0 ? Align.center : align;
    }

    static void addChild(Actor parent, Actor child) {
        if (parent instanceof ScrollPane)
            ((ScrollPane) parent).setActor(child);
        else if (parent instanceof Group)
            ((Group) parent).addActor(child);
        else
            throw new GdxRuntimeException("A " + parent.getClass().getSimpleName() + " has no children");
    }

    /**
     * Points every ReferenceObject field of the components in the tree at the component of its
     * type on the actor with its name (root or any child, else on the world stage); a missing actor
     * leaves it empty.
     */
    static void linkReferences(Actor root) {
        try {
            for (GameObject gameObject : GameObjectUtils.getGameObjects(root)) {
                for (int i = 0; i < gameObject.components.size; i++) {
                    Component component = gameObject.components.get(i);
                    for (Field field : ClassReflection.getFields(component.getClass())) {
                        if (!ReferenceObject.class.isAssignableFrom(field.getType()))
                            continue;
                        ReferenceObject reference = (ReferenceObject) field.get(component);
                        if (reference == null || reference.name == null)
                            continue;
                        Actor target = reference.name.equals(root.getName()) ? root
                                : root instanceof Group ? ((Group) root).findActor(reference.name) : null;
                        // A prefab built into a world scene finds the rest of that scene there.
                        if (target == null)
                            target = WorldController.get().worldStage.getRoot().findActor(reference.name);
                        GameObject targetObject = target == null ? null : GameObjectUtils.getGameObjectFromActor(target);
                        if (targetObject != null)
                            reference.object = targetObject.getComponent(field.getElementType(0));
                    }
                }
            }
        } catch (ReflectionException e) {
            throw new GdxRuntimeException(e);
        }
    }

    //endregion

    //region write

    /**
     * The NODE of the actor and its children, in the form jsonToActor reads.
     */
    public static String actorToJson(Actor actor) {
        StringWriter writer = new StringWriter();
        json.setWriter(writer);
        writeNode(actor);
        return writer.toString();
    }

    static void writeNode(Actor actor) {
        json.writeObjectStart();
        json.writeArrayStart("dataArray");
        writeProps(actor);
        Array<Actor> children = getChildren(actor);
        if (children.size > 0) {
            json.writeArrayStart();
            for (Actor child : children)
                writeNode(child);
            json.writeArrayEnd();
        }
        json.writeArrayEnd();
        json.writeObjectEnd();
    }

    static Array<Actor> getChildren(Actor actor) {
        Array<Actor> children = new Array<>();
        if (actor instanceof ScrollPane) {
            if (((ScrollPane) actor).getActor() != null)
                children.add(((ScrollPane) actor).getActor());
        } else if (actor instanceof Group) {
            children.addAll(((Group) actor).getChildren());
        }
        return children;
    }

    static void writeProps(Actor actor) {
        json.writeObjectStart();
        json.writeValue("type", getType(actor));
        if (actor.getName() != null)
            json.writeValue("name", actor.getName());
        json.writeValue("x", actor.getX());
        json.writeValue("y", actor.getY());
        json.writeValue("width", actor.getWidth());
        json.writeValue("height", actor.getHeight());
        json.writeValue("originX", actor.getOriginX());
        json.writeValue("originY", actor.getOriginY());
        json.writeValue("rotation", actor.getRotation());
        json.writeValue("scaleX", actor.getScaleX());
        json.writeValue("scaleY", actor.getScaleY());
        json.writeValue("color", actor.getColor().toString());
        json.writeValue("visible", actor.isVisible());
        json.writeValue("touchable", actor.getTouchable().name());

        if (actor instanceof Image)
            writeIfSet("image", ActorUtils.getTextureName((Image) actor));
        if (actor instanceof Table)
            writeIfSet("image", ActorUtils.getTextureName(((Table) actor).getBackground()));
        if (actor instanceof Label) {
            Label label = (Label) actor;
            json.writeValue("text", label.getText().toString());
            writeIfSet("font", getFontName(label.getStyle().font));
            json.writeValue("fontScale", label.getFontScaleX());
            json.writeValue("align", Align.toString(label.getLabelAlign()));
        }
        if (actor instanceof SceneParticle)
            json.writeValue("particle", ((SceneParticle) actor).particleName);
        if (actor instanceof GSpine) {
            GSpine spine = (GSpine) actor;
            json.writeValue("spine", spine.spineName);
            writeIfSet("animation", spine.animation);
        }

        GameObject gameObject = GameObjectUtils.getGameObjectFromActor(actor);
        if (gameObject != null) {
            json.writeArrayStart("components");
            for (int i = 0; i < gameObject.components.size; i++)
                json.writeValue(gameObject.components.get(i), Component.class);
            json.writeArrayEnd();
        }
        json.writeObjectEnd();
    }

    static void writeIfSet(String key, String value) {
        if (value != null)
            json.writeValue(key, value);
    }

    static String getType(Actor actor) {
        if (actor instanceof GSpine)
            return "Spine";
        if (actor instanceof SceneParticle)
            return "Particle";
        if (actor instanceof Label)
            return "Label";
        if (actor instanceof Image)
            return "Image";
        if (actor instanceof ScrollPane)
            return "ScrollPane";
        if (actor instanceof Table)
            return "Table";
        // Any other actor is kept as a Group with its children (a particle made in code too, as
        // its effect's name is not known).
        return "Group";
    }

    /**
     * The font's asset name, or null for a font the loader did not load.
     */
    static String getFontName(BitmapFont font) {
        String fileName = LoaderImp.get().assetManager.getAssetFileName(font);
        if (fileName == null)
            return null;
        fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    /**
     * A particle actor of a scene, which keeps its effect's name to be written back.
     */
    static class SceneParticle extends GParticle {
        final String particleName;

        SceneParticle(String particleName) {
            super(new ParticleEffect(LoaderImp.getParticle(particleName)));
            this.particleName = particleName;
        }
    }

    //endregion

    /**
     * A copy made through the scene format: same values, children and components (not started),
     * and no listeners or actions.
     */
    public static Actor cloneActor(Actor actor) {
        return jsonToActor(actorToJson(actor));
    }
}

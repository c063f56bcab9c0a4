package extend.world.util;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import editor.object.GameObjectUtils;

import extend.world.box2d.BodyComponent;
import extend.world.box2d.PhysicMaterial;

/**
 * Makes bodies and fixtures in WorldController's world, and finds the BodyComponent of a body or
 * an actor.
 */
public class WorldCreator {
    static final PhysicMaterial defaultMaterial = new PhysicMaterial();

    public static Body newBody(BodyDef def) {
        return WorldController.get().world.createBody(def);
    }

    /**
     * The body sits at the actor's centre (in its parent's coordinates, world units) plus the
     * component's offset.
     */
    public static BodyDef newBodyDef(BodyComponent component) {
        Actor actor = component.actor;
        BodyDef def = new BodyDef();
        def.type = component.bodyType;
        def.position.set(actor.getX(Align.center) + component.offset.x, actor.getY(Align.center) + component.offset.y);
        return def;
    }

    /**
     * Adds a fixture of the shape with the material's values (the defaults of PhysicMaterial when
     * it is null), then disposes the shape.
     */
    public static void newFixture(Body body, Shape shape, PhysicMaterial material) {
        if (material == null)
            material = defaultMaterial;
        FixtureDef def = new FixtureDef();
        def.shape = shape;
        def.density = material.density;
        def.friction = material.friction;
        def.restitution = material.restitution;
        def.isSensor = material.isSensor;
        body.createFixture(def);
        shape.dispose();
    }

    /**
     * Sets the collision category and mask of every fixture of the body.
     */
    public static void setBits(Body body, short categoryBits, short maskBits) {
        for (Fixture fixture : body.getFixtureList()) {
            Filter filter = fixture.getFilterData();
            filter.categoryBits = categoryBits;
            filter.maskBits = maskBits;
            fixture.setFilterData(filter);
        }
    }

    /**
     * The BodyComponent that made the body; null for a body made otherwise.
     */
    public static BodyComponent getObj(Body body) {
        return (BodyComponent) body.getUserData();
    }

    public static BodyComponent getBodyComponent(Actor actor) {
        return GameObjectUtils.getGameObjectFromActor(actor).getComponent(BodyComponent.class);
    }
}

package extend.world.box2d;

/**
 * The fixture values of a collider. A sensor reports contacts but does not collide.
 */
public class PhysicMaterial {
    public float density = 1;
    public float friction = 0.2f;
    public float restitution = 0;
    public boolean isSensor = false;
}

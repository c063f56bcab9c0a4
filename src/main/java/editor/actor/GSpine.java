package editor.actor;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;

import game.core.load.LoaderImp;
import game.core.load.serialize.AssetNode;

/**
 * An actor that plays a Spine skeleton: <name>.json with <name>.atlas beside it. The skeleton's
 * origin is at the actor's position.
 */
public class GSpine extends SkeletonActor {
    static final SkeletonRenderer renderer = new SkeletonRenderer();
    /**
     * Read once per name and kept, with the atlas textures, for the whole run.
     */
    static final ObjectMap<String, SkeletonData> skeletonDatas = new ObjectMap<>();

    public final String spineName;
    public final Skeleton skeleton;
    public final AnimationState state;
    public String animation;

    /**
     * The name may carry an extension ("BOOM.skel"); it is dropped.
     */
    public GSpine(String name) {
        if (name.lastIndexOf('.') >= 0)
            name = name.substring(0, name.lastIndexOf('.'));
        spineName = name;
        skeleton = new Skeleton(getSkeletonData(name));
        state = new AnimationState(new AnimationStateData(skeleton.getData()));
        setRenderer(renderer);
        setSkeleton(skeleton);
        setAnimationState(state);
    }

    static SkeletonData getSkeletonData(String name) {
        SkeletonData data = skeletonDatas.get(name);
        if (data == null) {
            // The loader knows the skeleton by its atlas, which has the same name.
            AssetNode node = LoaderImp.get().mapNodes.get(name);
            if (node == null)
                throw new GdxRuntimeException("No spine named " + name);
            FileHandle atlasFile = node.fileHandle.sibling(name + ".atlas");
            data = new SkeletonJson(new TextureAtlas(atlasFile)).readSkeletonData(node.fileHandle.sibling(name + ".json"));
            skeletonDatas.put(name, data);
        }
        return data;
    }

    /**
     * Loops the skeleton's first animation.
     */
    public GSpine defAnim() {
        return setAnimation(skeleton.getData().getAnimations().first().getName());
    }

    /**
     * Loops the named animation.
     */
    public GSpine setAnimation(String animation) {
        this.animation = animation;
        state.setAnimation(0, animation, true);
        return this;
    }

    public Actor getSkelActor() {
        return this;
    }
}

package editor.sceneloader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import editor.object.cb.Run;

import game.core.load.FileInfo;
import game.core.load.LoaderImp;
import game.core.load.serialize.AssetNode;

/**
 * Finds the assets a scene uses and the files of a game's pack.
 */
public class SceneUtils {
    /**
     * The scene keys whose string value is an asset NAME.
     */
    static final Array<String> assetKeys = Array.with("image", "font", "particle", "spine");

    /**
     * Calls cb.run(key, name) for every asset the scene item json refers to, at any depth.
     */
    public static void getAssetToLoad(String uiName, String json, Run.ICallback2<String, String> cb) {
        if (json == null)
            throw new GdxRuntimeException("No scene item named " + uiName);
        getAssetToLoad(new JsonReader().parse(json), cb);
    }

    static void getAssetToLoad(JsonValue value, Run.ICallback2<String, String> cb) {
        for (JsonValue child = value.child; child != null; child = child.next) {
            if (child.isString() && assetKeys.contains(child.name, false))
                cb.run(child.name, child.asString());
            else if (child.isObject() || child.isArray())
                getAssetToLoad(child, cb);
        }
    }

    /**
     * The asset nodes of every file under a directory (e.g. "games/caro/sound"); empty when the
     * directory is missing.
     */
    public static Array<AssetNode> getAssetNodeFromPath(String path) {
        Array<AssetNode> nodes = new Array<>();
        FileInfo dir = LoaderImp.get().fileInfo.mapPath.get(path);
        if (dir != null)
            addAssetNodes(dir, nodes);
        return nodes;
    }

    static void addAssetNodes(FileInfo info, Array<AssetNode> nodes) {
        String name = info.path.substring(info.path.lastIndexOf('/') + 1);
        if (name.lastIndexOf('.') >= 0)
            name = name.substring(0, name.lastIndexOf('.'));
        AssetNode node = LoaderImp.get().mapNodes.get(name);
        // The node of that name may be another file (a font beside its page image).
        if (node != null && node.url.equals(info.path))
            nodes.add(node);
        for (FileInfo child : info.childs)
            addAssetNodes(child, nodes);
    }

    /**
     * The local file if it exists (a downloaded pack), else the internal one.
     */
    public static FileHandle getAssetFile(String path) {
        if (Gdx.files.isLocalStorageAvailable() && Gdx.files.local(path).exists())
            return Gdx.files.local(path);
        return Gdx.files.internal(path);
    }

    public static String getAssetPathFromPackName(String name) {
        return "save/editor/scene/" + name + ".json";
    }
}

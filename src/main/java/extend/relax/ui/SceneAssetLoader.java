/*
 * Holds the editor's saved scene JSON in memory and switches the active screen. Class
 * initialization reads every scene file once. showUI finds a screen's data by its class's simple
 * name, unloads assets used only by the old screens, and queues the new screen's assets. On a
 * later frame it builds the screen by reflection and shows it, either at once or through a
 * callback that decides when. Assets in keepNodes are never unloaded.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.reflect.ClassReflection;

import editor.object.cb.Run;
import editor.sceneloader.SceneUtils;

import game.core.load.FileInfo;
import game.core.load.LoaderImp;
import game.core.load.serialize.AssetNode;
import game.core.scene2d.UI;
import editor.util.Debug;
import editor.util.FileUtil;

import com.badlogic.gdx.Gdx;

public class SceneAssetLoader {
    static Array<JsonValue> dataScenes;
    public static ObjectSet<AssetNode> keepNodes;
    static boolean log = false;
    static {
        dataScenes = new Array<>();
        // load only fills dataScenes, so it can run before keepNodes exists.
        load();

        keepNodes = new ObjectSet<>();
    }

    public static void addKeepNode(AssetNode assetNode) {
        keepNodes.add(assetNode);
    }

    //region load scene
    public static String getUIData (JsonValue val, String uiName) {
        for (int i = 0; i < val.size; i++) {
            // Each entry is a scene named by its first dataArray element; the first match is
            // returned as JSON text, and null if there is none.
            if (val.get(i).get("dataArray").get(0).get("name").asString().equals(uiName)) {
                return val.get(i).toJson(JsonWriter.OutputType.json);
            }
        }
        return null;
    }

    public static void load () {
        dataScenes.clear();

        FileInfo dirEditor = LoaderImp.get().fileInfo.mapPath.get(FileUtil.getFile("save/editor/scene").path());
        for (FileInfo childInfo : dirEditor.childs) {
            loadFromFile(childInfo.path);
        }
    }

    public static void loadExtendAsset(String json, LoadableUI loadableUI) {
        Array<AssetNode> nodes = SceneUtils.getAssetNodeFromPath(json);
        // Recording the nodes on the screen lets the next showUI treat them as its assets and
        // unload them unless the new screen needs them; finishLoading blocks until they are ready.
        loadableUI.assetNodes.addAll(nodes);
        for (AssetNode node : nodes) {
            LoaderImp.get().loadAssetNode(node);
        }
        LoaderImp.get().assetManager.finishLoading();
    }

    public static void loadFromFile (String path) {
        loadFromString(FileUtil.readString(path));
    }

    public static void loadFromString (String txt) {
        JsonValue val = new JsonReader().parse(txt);

        // Only dataArray[1][1] is kept; that is the list getUIData scans.
        dataScenes.add(val.get("dataArray").get(1).get(1));
    }

    public static void showUI(Class clazz) {
        UIUtils.resetCameraRotation();
        showUI(clazz, true, (callback)-> {
            // Preload receives the build step and decides when to run it.
            Preload.instance.set(callback);
        });
    }

    public static void unload (AssetNode node) {
        if (!keepNodes.contains(node)) {
            LoaderImp.get().unloadAssetNode(node);

            if (log)
                Debug.Log("SceneAssetLoader", "unload", node.url);
        }
    }

    public static void showUI(Class clazz, boolean async, Run.ICallback<Runnable> callback) {
        Group uiGroup = UI.uiGroup;

        ObjectSet<AssetNode> oldAssets = new ObjectSet<>();

        // Assets of the current screens are gathered before the group is cleared, because after
        // that those screens can no longer be reached.
        for (Actor actor : uiGroup.getChildren()) {
            if (actor instanceof LoadableUI) {
                LoadableUI loadableUI = (LoadableUI) actor;
                for (AssetNode assetNode : loadableUI.assetNodes) {
                    oldAssets.add(assetNode);
                }
            }
        }
        uiGroup.clearChildren();

        String uiName = clazz.getSimpleName();

        String data = getUIData(uiName);
        ObjectSet<AssetNode> assetNodes = new ObjectSet<>();
        SceneUtils.getAssetToLoad(uiName, data, (key, path) -> {
            AssetNode node = LoaderImp.get().mapNodes.get(path);
            if (node != null) {
                assetNodes.add(node);
                // An asset both screens need is taken out of the old set, so it stays loaded
                // across the switch.
                oldAssets.remove(node);
            }
        });
        //UNLOAD OLD

        for (AssetNode oldAsset : oldAssets) {
            unload(oldAsset);
        }
        // Waiting here lets the unloads finish before the new loads are queued.
        LoaderImp.get().assetManager.finishLoading();

        //LOAD NEW
        for (AssetNode node : assetNodes) {
            LoaderImp.get().loadAssetNode(node);

            if (log)
                Debug.Log("SceneAssetLoader", "load", node.url);
        }

        Runnable runnable = () -> {
            LoaderImp.get().finishLoading();
            try {
                // The class needs a constructor that reflection can call; any failure is printed
                // and the screen is not shown.
                LoadableUI loadableUI = (LoadableUI) ClassReflection.newInstance(clazz);
                loadableUI.setData(data, assetNodes);

                loadableUI.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        // The build waits until the next frame on the render thread; in sync mode loading finishes
        // first and the screen is built at once.
        Gdx.app.postRunnable(() -> {
            if (async)
                callback.run(runnable);
            else {
                LoaderImp.get().assetManager.finishLoading();
                runnable.run();
            }
        });
    }

    public static String getUIData(String name) {
        for (int i = 0; i < dataScenes.size; i++) {
            // Scene files are searched in load order, and the first match wins.
            String data = getUIData(dataScenes.get(i), name);
            if (data != null)
                return data;
        }
        return null;
    }

    //endregion
}

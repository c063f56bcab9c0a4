package download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.StreamUtils;

import editor.sceneloader.SceneUtils;

import extend.relax.ui.MenuUI;
import extend.relax.ui.SceneAssetLoader;

import game.core.load.LoaderImp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the pack of every registered game (MenuUI.mapGame) that is missing: its scene file and
 * the files of the assets that scene names which are missing too. They come from the pack server
 * at getServer() and go to local storage, where SceneUtils.getAssetFile finds them.
 * <p>
 * The server answers a file's path under its folder with the file, and its root with the list of
 * every file it holds, one path a line (stubs/packserver/PackServer). Network work runs on its own
 * thread; the files are written, made known to LoaderImp and SceneAssetLoader, and the callback
 * run on the render thread. A failure (server down) ends the download with what was fetched so
 * far, and the callback still runs.
 */
public class DownloadManager {
    public static DownloadManager instance = new DownloadManager();

    static final String TAG = "download";
    static final int TIMEOUT_MS = 2000;

    Runnable onComplete;

    /**
     * The pack server's base address: system property pack.server, default this machine.
     */
    public static String getServer() {
        String server = System.getProperty("pack.server", "http://localhost:8765/");
        return server.endsWith("/") ? server : server + "/";
    }

    /**
     * The callback for the next start().
     */
    public DownloadManager onComplete(Runnable onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    public void start() {
        Runnable callback = onComplete;
        onComplete = null;
        Array<String> games = MenuUI.mapGame.keys().toArray();
        Thread thread = new Thread(() -> {
            // Scenes go last, so a scene file appears only after the assets it names.
            OrderedMap<String, byte[]> assets = new OrderedMap<>();
            OrderedMap<String, byte[]> scenes = new OrderedMap<>();
            try {
                fetchMissingPacks(games, assets, scenes);
            } catch (Exception e) {
                Gdx.app.error(TAG, "download stopped: " + e);
            }
            Gdx.app.postRunnable(() -> {
                try {
                    save(assets);
                    save(scenes);
                    if (scenes.size > 0)
                        SceneAssetLoader.load();
                } catch (Exception e) {
                    Gdx.app.error(TAG, "saving the download failed", e);
                }
                if (callback != null)
                    callback.run();
            });
        }, "download");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * One download at a time, so two starts never fetch the same pack twice.
     */
    synchronized void fetchMissingPacks(Array<String> games, OrderedMap<String, byte[]> assets,
            OrderedMap<String, byte[]> scenes) throws IOException {
        String server = getServer();
        // The server's files by asset NAME (file name without extension): a font's .fnt and .png
        // share one name.
        ObjectSet<String> serverPaths = new ObjectSet<>();
        ObjectMap<String, Array<String>> pathsByName = new ObjectMap<>();
        for (String path : new String(fetch(server), "UTF-8").split("\n")) {
            serverPaths.add(path);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.lastIndexOf('.') > 0)
                name = name.substring(0, name.lastIndexOf('.'));
            if (!pathsByName.containsKey(name))
                pathsByName.put(name, new Array<>());
            pathsByName.get(name).add(path);
        }
        for (String game : games) {
            String scenePath = SceneUtils.getAssetPathFromPackName(game);
            if (SceneUtils.getAssetFile(scenePath).exists() || !serverPaths.contains(scenePath))
                continue;
            byte[] scene = fetch(server + scenePath);
            OrderedSet<String> missing = new OrderedSet<>();
            SceneUtils.getAssetToLoad(game, new String(scene, "UTF-8"), (key, name) -> {
                for (String path : pathsByName.get(name, new Array<>())) {
                    if (!SceneUtils.getAssetFile(path).exists() && !assets.containsKey(path))
                        missing.add(path);
                }
            });
            for (String path : missing)
                assets.put(path, fetch(server + path));
            scenes.put(scenePath, scene);
            Gdx.app.log(TAG, "fetched pack " + game);
        }
    }

    /**
     * Writes the files to local storage and adds them to the loader's file map.
     */
    static void save(OrderedMap<String, byte[]> files) {
        for (ObjectMap.Entry<String, byte[]> file : files) {
            Gdx.files.local(file.key).writeBytes(file.value, false);
            LoaderImp.get().addLocalFile(file.key);
        }
    }

    static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            try {
                return StreamUtils.copyStreamToByteArray(in);
            } finally {
                StreamUtils.closeQuietly(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}

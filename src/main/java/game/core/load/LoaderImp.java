package game.core.load;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import editor.sceneloader.SceneUtils;

import game.core.load.serialize.AssetNode;

/**
 * Knows every asset file by NAME (its file name without extension) and loads them through one
 * AssetManager. Built on the first get() by scanning the internal root and then local storage;
 * a local file wins over an internal one of the same name.
 */
public class LoaderImp {
    private static LoaderImp instance;

    /**
     * Resolves a file name to the local file if it exists, else the internal one.
     */
    public AssetManager assetManager = new AssetManager(SceneUtils::getAssetFile);
    /**
     * Root ("") of every file and directory found by the scan.
     */
    public FileInfo fileInfo = new FileInfo("");
    public ObjectMap<String, AssetNode> mapNodes = new ObjectMap<>();
    /**
     * A region for each loaded image, by name. Filled when the texture finishes loading, so images
     * must be loaded through loadAssetNode.
     */
    public ObjectMap<String, TextureRegion> mapRegions = new ObjectMap<>();

    public static LoaderImp get() {
        if (instance == null)
            instance = new LoaderImp();
        return instance;
    }

    private LoaderImp() {
        fileInfo.mapPath = new ObjectMap<>();
        fileInfo.mapPath.put(fileInfo.path, fileInfo);
        // On Android the internal root lists the apk's assets. On the desktop it lists nothing,
        // but there local storage is the working dir (assets/), so the second scan finds them.
        scan(Gdx.files.internal(""), fileInfo);
        if (Gdx.files.isLocalStorageAvailable())
            scan(Gdx.files.local(""), fileInfo);
    }

    private void scan(FileHandle dir, FileInfo dirInfo) {
        for (FileHandle file : dir.list()) {
            FileInfo info = fileInfo.mapPath.get(file.path());
            if (info == null) {
                info = new FileInfo(file.path());
                fileInfo.mapPath.put(info.path, info);
                dirInfo.childs.add(info);
            }
            if (file.isDirectory())
                scan(file, info);
            else
                addNode(file);
        }
    }

    /**
     * Adds a file written to local storage after the scan (a downloaded pack), with the
     * directories it is in. A path already known keeps its node.
     */
    public void addLocalFile(String path) {
        if (fileInfo.mapPath.containsKey(path))
            return;
        addInfo(path);
        addNode(Gdx.files.local(path));
    }

    private FileInfo addInfo(String path) {
        FileInfo info = fileInfo.mapPath.get(path);
        if (info == null) {
            info = new FileInfo(path);
            fileInfo.mapPath.put(path, info);
            addInfo(path.lastIndexOf('/') < 0 ? "" : path.substring(0, path.lastIndexOf('/'))).childs.add(info);
        }
        return info;
    }

    private void addNode(FileHandle file) {
        Class type = getType(file);
        if (type == null)
            return;
        String name = file.nameWithoutExtension();
        AssetNode old = mapNodes.get(name);
        // A font, atlas or particle has the name of its own page image (font_button.fnt beside
        // font_button.png), and loads that image itself: an image never replaces it.
        if (old != null && type == Texture.class && old.type != Texture.class)
            return;
        mapNodes.put(name, new AssetNode(file, type));
    }

    /**
     * The class a file loads as, by extension; null for files that are read directly (scene and
     * spine .json, level .txt...). Sounds: a .mp3/.ogg/.wav whose name contains "music" is Music,
     * any other is a Sound.
     */
    private static Class getType(FileHandle file) {
        switch (file.extension().toLowerCase()) {
            case "png":
            case "jpg":
                return Texture.class;
            case "p":
                return ParticleEffect.class;
            case "fnt":
                return BitmapFont.class;
            case "atlas":
                return TextureAtlas.class;
            case "mp3":
            case "ogg":
            case "wav":
                return file.name().contains("music") ? Music.class : Sound.class;
            default:
                return null;
        }
    }

    /**
     * Queues the asset unless it is already loaded or queued, so it is loaded once and a single
     * unloadAssetNode frees it.
     */
    public void loadAssetNode(AssetNode node) {
        if (assetManager.contains(node.url))
            return;
        if (node.type == Texture.class) {
            String name = node.fileHandle.nameWithoutExtension();
            TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;
            parameter.loadedCallback = (manager, fileName, type) ->
                    mapRegions.put(name, new TextureRegion(manager.get(fileName, Texture.class)));
            assetManager.load(node.url, Texture.class, parameter);
        } else {
            assetManager.load(node.url, node.type);
        }
    }

    public void unloadAssetNode(AssetNode node) {
        if (assetManager.contains(node.url))
            assetManager.unload(node.url);
        if (node.type == Texture.class)
            mapRegions.remove(node.fileHandle.nameWithoutExtension());
    }

    /**
     * Loads a step; true when everything queued is loaded.
     */
    public boolean update() {
        return assetManager.update();
    }

    public void finishLoading() {
        assetManager.finishLoading();
    }

    /**
     * Loads the named asset now if it is not loaded yet, and returns it.
     */
    private <T> T loadNow(String name) {
        AssetNode node = mapNodes.get(name);
        if (node == null)
            throw new GdxRuntimeException("No asset named " + name);
        loadAssetNode(node);
        return assetManager.finishLoadingAsset(node.url);
    }

    public static TextureRegion getTextureRegion(String name) {
        LoaderImp loader = get();
        if (!loader.mapRegions.containsKey(name))
            loader.<Texture>loadNow(name);
        return loader.mapRegions.get(name);
    }

    /**
     * The shared effect; callers copy it (new ParticleEffect(effect)). Games pass the file name
     * ("boom.p"), scenes the bare name: a trailing ".p" is dropped.
     */
    public static ParticleEffect getParticle(String name) {
        if (name.endsWith(".p"))
            name = name.substring(0, name.length() - 2);
        return get().loadNow(name);
    }

    public static BitmapFont getFont(String name) {
        return get().loadNow(name);
    }
}

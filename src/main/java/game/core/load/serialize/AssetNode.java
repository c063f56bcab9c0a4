package game.core.load.serialize;

import com.badlogic.gdx.files.FileHandle;

/**
 * One loadable asset file: its path (the AssetManager's file name), its handle and the class the
 * AssetManager loads it as.
 */
public class AssetNode {
    public String url;
    public FileHandle fileHandle;
    public Class type;

    public AssetNode(FileHandle fileHandle, Class type) {
        this.fileHandle = fileHandle;
        this.url = fileHandle.path();
        this.type = type;
    }
}

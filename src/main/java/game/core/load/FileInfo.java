package game.core.load;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * A file or directory found when the loader scanned the file roots. Paths are relative, without a
 * leading or trailing "/" ("" is the root), e.g. "save/editor/scene".
 */
public class FileInfo {
    public String path;
    /**
     * Files and directories inside this directory; empty for a file.
     */
    public Array<FileInfo> childs = new Array<>();
    /**
     * Every FileInfo of the tree by path. Only the root holds it.
     */
    public ObjectMap<String, FileInfo> mapPath;

    public FileInfo(String path) {
        this.path = path;
    }
}

/*
 * Central text file access with every read and write encoded as UTF-8. Path-based calls go through
 * a swappable IFileProvider, which by default resolves reads through SceneUtils.getAssetFile and
 * writes through Gdx.files.local. setFileProvider swaps that routing for all later calls.
 */
package editor.util;

import com.badlogic.gdx.files.FileHandle;

import com.badlogic.gdx.Gdx;

import editor.sceneloader.SceneUtils;

public class FileUtil {
    static String charset = "UTF-8";
    /**
     * Default provider reads the local file if it exists (a downloaded pack), else the internal one,
     * and writes through Gdx.files.local.
     */
    private static IFileProvider fileProvider = new IFileProvider() {

        @Override
        public FileHandle getFile(String path) {
            return SceneUtils.getAssetFile(path);
        }

        @Override
        public FileHandle getWriteFile(String path) {
            return Gdx.files.local(path);
        }

        @Override
        public FileHandle[] getListFile(FileHandle dir) {
            return dir.list();
        }
    };

    public static FileHandle getFile(String path) {
        return fileProvider.getFile(path);
    }

    public static FileHandle[] getListFile(FileHandle path) {
        return fileProvider.getListFile(path);
    }

    /**
     * Reads the given handle directly and never consults the provider.
     */
    public static String readString(FileHandle file) {
        return file.readString(charset);
    }
    public static String readString(String file) {
        return fileProvider.getFile(file).readString(charset);
    }


    /**
     * Affects getFile, getListFile, readString(String) and writeFile(String, ...), but not the
     * overloads that already take a FileHandle.
     */
    public static void setFileProvider(IFileProvider fileProvider) {
        FileUtil.fileProvider = fileProvider;
    }

    /**
     * Failures are printed and swallowed, so callers get no signal that nothing was written.
     */
    public static void writeFile(FileHandle file, String content, boolean append) {
        try {
            file.writeString(content, append, charset);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void writeFile(String path, String content, boolean append) {
        writeFile(fileProvider.getWriteFile(path), content, append);
    }

    /**
     * Maps a path to a handle for reading, a path to a handle for writing, and a directory to its
     * children.
     */
    public static interface IFileProvider {
        public FileHandle getFile(String path);

        public FileHandle getWriteFile(String path);

        public FileHandle[] getListFile(FileHandle path);
    }
}

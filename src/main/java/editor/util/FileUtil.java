package editor.util;

import files.GameFile;

import platform.Platform;

public class FileUtil {
    /**
     * Every read and write in this class uses this charset.
     */
    static String charset = "UTF-8";
    /**
     * Default provider reads through Platform.files.resolve and writes through resolveWritable.
     */
    private static IFileProvider fileProvider = new IFileProvider() {

        @Override
        public GameFile getFile(String path) {
            return Platform.files.resolve(path);
        }

        @Override
        public GameFile getWriteFile(String path) {
            return Platform.files.resolveWritable(path);
        }

        @Override
        public GameFile[] getListFile(GameFile dir) {
            return dir.list();
        }
    };

    public static GameFile getFile(String path) {
        return fileProvider.getFile(path);
    }

    public static GameFile[] getListFile(GameFile path) {
        return fileProvider.getListFile(path);
    }

    public static String readString(GameFile file) {
        return file.readString(charset);
    }
    public static String readString(String file) {
        return fileProvider.getFile(file).readString(charset);
    }


    /**
     * Affects every later call in this class, since the provider is a static field.
     */
    public static void setFileProvider(IFileProvider fileProvider) {
        FileUtil.fileProvider = fileProvider;
    }

    /**
     * Any failure is printed and swallowed, so callers get no sign that the write did not happen.
     */
    public static void writeFile(GameFile file, String content, boolean append) {
        try {
            file.writeString(content, append, charset);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void writeFile(String path, String content, boolean append) {
        writeFile(fileProvider.getWriteFile(path), content, append);
    }

    public static interface IFileProvider {
        public GameFile getFile(String path);

        public GameFile getWriteFile(String path);

        public GameFile[] getListFile(GameFile path);
    }
}

/*
 * Tests downloading a game's missing pack. setUp writes a scene and a 4x4 PNG into a temp folder,
 * serves them with PackServer on a free port whose URL goes in the pack.server property, and
 * points local storage at another temp folder. It also adds a Fetched button to the menu. The
 * first test taps the button, accepts the download popup, and checks the files land in local
 * storage and the game opens. The second stops the server first and expects the no-internet popup.
 * tearDown undoes these changes so later tests see the saved files and a fresh menu.
 */
package extend.relax.ui;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.sun.net.httpserver.HttpServer;

import com.zen.game.Headless;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

import download.DownloadManager;
import editor.sceneloader.SceneUtils;
import extend.relax.ui.popup.Popup;
import game.core.init.GStage;
import game.core.load.FileInfo;
import game.core.load.LoaderImp;
import game.core.scene2d.UI;
import packserver.PackServer;
import platform.PlatformService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Downloading a missing pack from the stand-in pack server on a free port. The pack is the one
 * of a game registered for the test, Fetched; local storage is a temp folder while a test runs.
 */
public class DownloadTest {
    /** The test's game: its scene names one image. */
    public static class Fetched extends LoadableUI {
    }

    /**
     * Relative paths, used both under the served folder and under local storage, where the
     * download is expected to put them.
     */
    static final String SCENE = "save/editor/scene/Fetched.json";
    static final String IMAGE = "image/fetched/fetched_image.png";

    /**
     * local stands in for the game's local storage, served is what the pack server hands out; both
     * are temp folders deleted at the end of tearDown.
     */
    File local, served;
    HttpServer server;
    /**
     * The Gdx.files in place before setUp, put back in tearDown.
     */
    Files files;
    MenuUI menu;
    Group button;

    @Before
    public void setUp() throws Exception {
        menu = StartTest.menu();
        local = java.nio.file.Files.createTempDirectory("local").toFile();
        served = java.nio.file.Files.createTempDirectory("packs").toFile();
        // Scene data naming the group Fetched with one Image of fetched_image, the name the image
        // file written next carries.
        new FileHandle(new File(served, SCENE)).writeString("{\"dataArray\":[{\"name\":\"Fetched\"},[{\"name\":\"items\"},["
                + "{\"dataArray\":[{\"type\":\"Group\",\"name\":\"Fetched\"},[{\"dataArray\":[{\"type\":\"Image\",\"image\":\"fetched_image\"}]}]]}"
                + "]]]}", false);
        Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.ORANGE);
        pixmap.fill();
        PixmapIO.writePNG(new FileHandle(new File(served, IMAGE)), pixmap);
        pixmap.dispose();
        // Port 0 lets the system pick a free port, read back from the server's address for the
        // property.
        server = PackServer.start(served, 0);
        System.setProperty("pack.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Headless.run(() -> {
            files = Gdx.files;
            // Only local lookups change; every other file type still goes to the saved files.
            Gdx.files = new TempLocalFiles(files, local);
            // Registering Fetched under the button's name ties that button to the test's game
            // class.
            MenuUI.mapGame.put("Fetched", Fetched.class);
            button = new Group();
            button.setName("Fetched");
            button.setSize(150, 150);
            menu.grGames.addActor(button);
            // btn is called once the button is in grGames; the first test then expects it at half
            // alpha because the pack is missing.
            menu.btn(button);
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("pack.server");
        Headless.run(() -> {
            MenuUI.mapGame.remove("Fetched");
            // toArray copies the children, so removing popups inside the loop does not disturb the
            // iteration.
            for (Actor actor : GStage.get().getStage().getRoot().getChildren().toArray())
                if (actor instanceof Popup)
                    actor.remove();
            // Reopens the menu; the wait below requires a MenuUI instance other than setUp's as
            // the only UI.
            SceneAssetLoader.showUI(MenuUI.class, false, null);
        });
        Headless.waitFor(() -> UI.uiGroup.getChildren().size == 1 && UI.uiGroup.getChild(0) instanceof MenuUI
                && UI.uiGroup.getChild(0) != menu);
        Headless.run(() -> {
            // Files are restored before the loader cleanup, so the reload below reads the original
            // storage.
            Gdx.files = files;
            // Removes the download's entries for the scene, the image and its folder, plus the
            // image node, then calls SceneAssetLoader.load again, so later tests start without the
            // pack.
            forget(SCENE);
            forget(IMAGE);
            forget("image/fetched");
            LoaderImp.get().mapNodes.remove("fetched_image");
            SceneAssetLoader.load();
        });
        new FileHandle(local).deleteDirectory();
        new FileHandle(served).deleteDirectory();
    }

    @Test
    public void downloadFetchesAMissingPackAndTheGameBecomesPlayable() {
        Headless.run(() -> {
            assertFalse(menu.checkHaveAsset(Fetched.class));
            // Alpha 0.5 marks the missing pack; after the download the wait looks for 1.
            assertEquals(0.5f, button.getColor().a, 0);
            assertTrue(PlatformService.get().isOnline());
            GameInput.tap(button);
        });
        GameInput.waitForPopup();
        Popup popup = GameInput.popup();
        Headless.run(() -> {
            assertEquals("DOWNLOAD MORE GAMES TO PLAY", ((Label) popup.lbDesc).getText().toString());
            GameInput.tap(popup.bt1);
        });
        // The menu's download callback re-runs the button, without reopening the menu.
        Headless.waitFor(() -> button.getColor().a == 1);
        Headless.run(() -> {
            assertTrue(menu.checkHaveAsset(Fetched.class));
            // getAssetFile must resolve the scene to the copy under the temp local folder.
            assertEquals(new File(local, SCENE).getPath(), SceneUtils.getAssetFile(SCENE).file().getPath());
            assertTrue(new File(local, IMAGE).exists());
            assertNotNull(SceneAssetLoader.getUIData("Fetched"));
            assertEquals(IMAGE, LoaderImp.get().mapNodes.get("fetched_image").url);
            GameInput.tap(button);
        });
        Headless.waitFor(() -> UI.uiGroup.getChildren().size == 1 && UI.uiGroup.getChild(0) instanceof Fetched
                && Preload.instance.getParent() == null);
        Headless.run(() -> assertNotNull(LoaderImp.get().mapRegions.get("fetched_image")));
    }

    @Test
    public void withTheServerStoppedDownloadSaysNoInternetAndTheDownloadStillEnds() {
        server.stop(0);
        Headless.run(() -> {
            assertFalse(PlatformService.get().isOnline());
            GameInput.tap(button);
        });
        GameInput.waitForPopup();
        Popup download = GameInput.popup();
        Headless.run(() -> GameInput.tap(download.bt1));
        GameInput.waitForPopup();
        Popup noInternet = GameInput.popup();
        Headless.run(() -> {
            assertEquals("NO INTERNET CONNECTION", ((Label) noInternet.lbDesc).getText().toString());
            // The CLOSE caption is read directly as the bt1 group's second child.
            assertEquals("CLOSE", ((Label) ((Group) noInternet.bt1).getChild(1)).getText().toString());
        });
        // A one-element array, because the lambda below cannot assign a local variable.
        boolean[] done = {false};
        // The callback is set before start, so the flag is raised even when the download ends at
        // once.
        Headless.run(() -> DownloadManager.instance.onComplete(() -> done[0] = true).start());
        Headless.waitFor(() -> done[0]);
        // The download that just ended left no scene file in local storage.
        assertFalse(new File(local, SCENE).exists());
    }

    /** Drops a path the download added from the loader's file map. */
    static void forget(String path) {
        // remove returns the entry it took out, or null when the path was never in the map.
        FileInfo info = LoaderImp.get().fileInfo.mapPath.remove(path);
        // The parent key is the path up to its last slash: "image/fetched/fetched_image.png" gives
        // "image/fetched". Every path passed in must hold a slash, or substring throws.
        FileInfo parent = LoaderImp.get().fileInfo.mapPath.get(path.substring(0, path.lastIndexOf('/')));
        // The entry is unlinked only when both exist; true makes removeValue match that exact
        // object.
        if (info != null && parent != null)
            parent.childs.removeValue(info, true);
    }

    /** The game's files, with local storage in a folder of the test's own. */
    static class TempLocalFiles implements Files {
        final Files files;
        final File root;

        TempLocalFiles(Files files, File root) {
            this.files = files;
            this.root = root;
        }

        @Override
        public FileHandle getFileHandle(String path, FileType type) {
            // Local requests go to local() under the test's root; any other type goes to the
            // wrapped files.
            return type == FileType.Local ? local(path) : files.getFileHandle(path, type);
        }

        @Override
        public FileHandle classpath(String path) {
            return files.classpath(path);
        }

        @Override
        public FileHandle internal(String path) {
            return files.internal(path);
        }

        @Override
        public FileHandle external(String path) {
            return files.external(path);
        }

        @Override
        public FileHandle absolute(String path) {
            return files.absolute(path);
        }

        @Override
        public FileHandle local(String path) {
            return new LocalHandle(root, path);
        }

        @Override
        public String getExternalStoragePath() {
            return files.getExternalStoragePath();
        }

        @Override
        public boolean isExternalStorageAvailable() {
            return files.isExternalStorageAvailable();
        }

        @Override
        public String getLocalStoragePath() {
            // The trailing slash makes the path usable as a folder prefix.
            return root.getPath() + "/";
        }

        @Override
        public boolean isLocalStorageAvailable() {
            // The temp root exists for the whole test, so local storage is reported available.
            return true;
        }
    }

    /** A local file under the root: path() stays relative, as the game's paths are. */
    static class LocalHandle extends FileHandle {
        final File root;

        LocalHandle(File root, String path) {
            // The handle keeps the bare relative path, so path() and name stay relative; only
            // file() adds the root.
            super(new File(path), Files.FileType.Local);
            this.root = root;
        }

        @Override
        public File file() {
            // With root /tmp/local1 and path save/a.json this gives /tmp/local1/save/a.json.
            return new File(root, file.getPath());
        }

        @Override
        public FileHandle child(String name) {
            // An empty path is the root, so the child gets no leading slash: "" with "save" gives
            // "save".
            return new LocalHandle(root, file.getPath().isEmpty() ? name : file.getPath() + "/" + name);
        }

        @Override
        public FileHandle parent() {
            File parent = file.getParentFile();
            // A top-level path has no parent file; "" then stands for the root.
            return new LocalHandle(root, parent == null ? "" : parent.getPath());
        }

        @Override
        public FileHandle sibling(String name) {
            // Built from parent() so the sibling stays under the same root.
            return parent().child(name);
        }
    }
}

/*
 * Checks that DataSave.get under one key returns what an earlier save stored: setting rated,
 * adding a game and saving mean a fresh get has both.
 */
package extend.save;

import com.zen.game.Headless;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataSaveTest {
    @Test
    public void aSavedDataSaveComesBackOnReload() {
        Headless.run(() -> {
            assertFalse(DataSave.get("reloadTest", UserData.class).rated);
            UserData data = DataSave.get("reloadTest", UserData.class);
            data.rated = true;
            data.favoriteGame.games.add("PopIt");
            data.save();
            UserData reloaded = DataSave.get("reloadTest", UserData.class);
            assertTrue(reloaded.rated);
            // peek returns the most recently added game.
            assertEquals("PopIt", reloaded.favoriteGame.games.peek());
        });
    }
}

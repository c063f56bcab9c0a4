/*
 * Checks that SceneAssetLoader finds UI data by item name. It also checks that the MenuUI scene
 * survives a JSON to actors to JSON round trip with its game buttons, labels and positions intact.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import com.zen.game.Headless;

import org.junit.Test;

import editor.object.ActorParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SceneTest {
    @Test
    public void getUIDataFindsAnItemByTheNameOfItsFirstEntry() {
        // Each item is matched by the name of the first entry in its dataArray, so "B" is found
        // although its array holds a second element; "C" matches nothing and gives null.
        JsonValue items = new JsonReader().parse("[{\"dataArray\":[{\"name\":\"A\"}]},"
                + "{\"dataArray\":[{\"name\":\"B\",\"x\":5},[]]}]");
        assertEquals(5, new JsonReader().parse(SceneAssetLoader.getUIData(items, "B")).get("dataArray").get(0).getInt("x"));
        assertNull(SceneAssetLoader.getUIData(items, "C"));
    }

    @Test
    public void aSceneItemSurvivesTheRoundTripThroughActors() {
        Headless.run(() -> {
            String data = SceneAssetLoader.getUIData("MenuUI");
            Group menu = (Group) ActorParser.jsonToActor(data);
            String json = ActorParser.actorToJson(menu);
            Group again = (Group) ActorParser.jsonToActor(json);
            // Only the second serialization is compared with the first, so the test proves the
            // conversion is stable after one pass, not that it matches the source data.
            assertEquals(json, ActorParser.actorToJson(again));
            Group games = again.findActor("grGames");
            assertEquals(MenuUI.mapGame.size, games.getChildren().size);
            assertNotNull(((Group) games.findActor("PopIt")).findActor("GLabel"));
            // The rebuilt button's x is compared with the actor built straight from the source
            // data, so a position lost in the round trip fails here.
            assertEquals(games.findActor("Candy").getX(), ((Group) menu.findActor("grGames")).findActor("Candy").getX(), 0);
        });
    }
}

package extend.relax.ui.guide;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * One page of a game's tutorial. The pages come from assets/data/guide.json, shaped
 * {"popit": [{"en": "..."}, {"en": "..."}], ...}: each key is a game's class simple name in lower
 * case, each value its pages in order.
 */
public class Guide {
    static final String PATH = "data/guide.json";

    /** Pages by lower-case class simple name. */
    public static final ObjectMap<String, Array<Guide>> map = load();

    /** The page's text in English. */
    public String en = "";

    static ObjectMap<String, Array<Guide>> load() {
        ObjectMap<String, Array<Guide>> map = new ObjectMap<>();
        FileHandle file = Gdx.files.internal(PATH);
        if (!file.exists())
            return map;
        for (JsonValue game : new JsonReader().parse(file)) {
            Array<Guide> pages = new Array<>();
            for (JsonValue page : game) {
                Guide guide = new Guide();
                guide.en = page.getString("en", "");
                pages.add(guide);
            }
            map.put(game.name.toLowerCase(), pages);
        }
        return map;
    }
}

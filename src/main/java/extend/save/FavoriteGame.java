package extend.save;

import com.badlogic.gdx.utils.Array;

import extend.relax.ui.LoadableUI;

/**
 * Games the player set as favorite, by class simple name, oldest first. MenuUI moves them to the
 * top of its grid, so the last one added comes first.
 */
public class FavoriteGame {
    public Array<String> games = new Array<>();

    /**
     * A game that is already a favorite moves to the end, as the newest one.
     */
    public void addGame(LoadableUI game) {
        String name = game.getClass().getSimpleName();
        games.removeValue(name, false);
        games.add(name);
    }
}

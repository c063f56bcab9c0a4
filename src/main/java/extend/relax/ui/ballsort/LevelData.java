/*
 * Holds every level parsed from the level JSON, indexed by level number.
 */
package extend.relax.ui.ballsort;

import java.util.ArrayList;
import java.util.List;

public class LevelData {
    public List<LevelNode> list = new ArrayList<>();
}

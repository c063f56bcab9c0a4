/*
 * One level: each string lists one tube's ball colours, bottom first.
 */
package extend.relax.ui.ballsort;

import java.util.ArrayList;
import java.util.List;

public class LevelNode {
    public List<String> pileData = new ArrayList<>();
}

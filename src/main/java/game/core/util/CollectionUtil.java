package game.core.util;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import editor.object.cb.Run;

public class CollectionUtil {
    /**
     * Visits the items from last to first, so the callback may remove the item it is given.
     */
    public static <T> void loopReverse(Array<T> array, Run.ICallback<T> cb) {
        for (int i = array.size - 1; i >= 0; i--) {
            // Skips indices that a callback emptied by removing more than one item.
            if (i < array.size)
                cb.run(array.get(i));
        }
    }

    public static int randomFromArray(int[] array) {
        return array[MathUtils.random(array.length - 1)];
    }

    public static <T> T randomFromArray(T[] array) {
        return array[MathUtils.random(array.length - 1)];
    }
}

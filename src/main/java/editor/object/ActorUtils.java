package editor.object;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;

import game.core.load.LoaderImp;

public class ActorUtils {
    /**
     * The image name of the image's drawable, found by its texture among the loaded images; null
     * when the drawable is not a loaded image.
     */
    public static String getTextureName(Image image) {
        return getTextureName(image.getDrawable());
    }

    static String getTextureName(Drawable drawable) {
        if (!(drawable instanceof TextureRegionDrawable))
            return null;
        Texture texture = ((TextureRegionDrawable) drawable).getRegion().getTexture();
        for (ObjectMap.Entry<String, TextureRegion> entry : new ObjectMap.Entries<>(LoaderImp.get().mapRegions)) {
            if (entry.value.getTexture() == texture)
                return entry.key;
        }
        return null;
    }
}

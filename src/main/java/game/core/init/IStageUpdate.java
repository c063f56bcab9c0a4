package game.core.init;

/**
 * Something GStage runs every frame before it draws its own stage (the world stage, the stretch
 * stage), and tells about window resizes.
 */
public interface IStageUpdate {
    void update(float delta);

    void resize(int width, int height);
}

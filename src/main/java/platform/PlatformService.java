package platform;

/**
 * Holds the GamePlatform the launcher hands in at start.
 */
public class PlatformService {
    private static GamePlatform platform;

    public static void set(GamePlatform platform) {
        PlatformService.platform = platform;
    }

    public static GamePlatform get() {
        if (platform == null)
            throw new IllegalStateException("no GamePlatform: the launcher must call PlatformService.set first");
        return platform;
    }
}

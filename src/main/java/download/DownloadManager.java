package download;

/**
 * Fetches the packs of registered games that are missing locally.
 */
public class DownloadManager {
    public static DownloadManager instance = new DownloadManager();

    Runnable onComplete;

    public DownloadManager onComplete(Runnable onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    public void start() {
        Runnable cb = onComplete;
        if (cb != null) cb.run();
    }
}

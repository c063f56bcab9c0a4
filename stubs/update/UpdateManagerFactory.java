// Stand-in for the in-app update SDK's factory: hands out the app's UpdateManager.
package update;

import android.content.Context;

public final class UpdateManagerFactory {
    private UpdateManagerFactory() {
    }

    public static UpdateManager create(Context context) {
        return new UpdateManager();
    }
}

// Stand-in for the consent SDK's factory: hands out the app's ConsentInfo.
package consent;

import android.content.Context;

public final class ConsentInfoFactory {
    private ConsentInfoFactory() {
    }

    public static ConsentInfo create(Context context) {
        return new ConsentInfo();
    }
}

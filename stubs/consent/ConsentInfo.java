// Stand-in for the consent SDK's consent information: there is no consent service, so a request completes with nothing to ask.
package consent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConsentInfo {
    ConsentInfo() {
    }

    public Task<ConsentResult> requestConsent() {
        return Tasks.forResult(new ConsentResult());
    }
}

// Stand-in for the consent SDK's result of a consent request; the app reads nothing from it.
package consent;

public class ConsentResult {
    ConsentResult() {
    }
}

/*
 * Checks getRemoteInt both ways: a key from the defaults answers its value, 2, over the passed 9,
 * while an unknown key falls back to 9.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote values come from res/xml/remote_config_defaults.xml, or the given default. */
@RunWith(RobolectricTestRunner.class)
public class RemoteValuesTest {
    @Test
    public void answersFromDefaultsElseGivenDefault() {
        GameAdsBridge bridge = Launch.start().bridge;

        assertEquals(2, bridge.getRemoteInt("appOpenCount", 9));
        assertEquals(9, bridge.getRemoteInt("noSuchKey", 9));
    }
}

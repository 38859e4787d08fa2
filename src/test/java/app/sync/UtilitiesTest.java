/*
 * Checks Base85 encoding and decoding, Punycode conversion of host names and the great-circle
 * distance of a track point.
 */
package app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The utilities callers use (Base85 for stored bytes, Punycode for the server host, track distances). */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Test
    public void base85EncodesGroupsZerosAndTailsAndDecodesThemBack() {
        // The standard Ascii85 sample.
        assertEquals("9jqo^", Base85.encode("Man ".getBytes()));
        byte[] bytes = {1, 2, 3, 4, 0, 0, 0, 0, (byte) 0xFF, (byte) 0x80, 7};
        String encoded = Base85.encode(bytes);
        assertEquals("!<N?+z", encoded.substring(0, 6));
        // Two four-byte groups take five characters and one z, and the three-byte tail takes four,
        // so eleven bytes give ten characters.
        assertEquals(6 + 4, encoded.length());
        assertArrayEquals(bytes, Base85.decode(encoded));
        // Decoding stops at the tilde and ignores what follows.
        assertArrayEquals("Man ".getBytes(), Base85.decode("9jqo^~garbage"));
    }

    @Test
    public void punycodeEncodesOnlyNonAsciiLabels() {
        // Only the label with non-ASCII letters gets the xn-- form.
        assertEquals("xn--bcher-kva.example", Punycode.toAscii("bücher.example"));
        assertEquals("server.example", Punycode.toAscii("server.example"));
    }

    @Test
    public void trackPointDistanceIsTheGreatCircleInKilometres() {
        TrackPoint point = new TrackPoint(56.0, 60.0, 0, 0, 0, 2, 0, 0, 0, 0, null);
        Location oneDegreeNorth = new Location("test");
        oneDegreeNorth.setLatitude(57.0);
        oneDegreeNorth.setLongitude(60.0);
        // One degree of latitude along the same meridian comes to about 111.12 km.
        assertEquals(111.12, point.distanceTo(oneDegreeNorth), 0.01);
    }
}

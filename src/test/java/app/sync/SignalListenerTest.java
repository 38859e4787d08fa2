/*
 * Feeds hand-built SignalStrength snapshots to the tracking service's signal listener and checks
 * the level it reports as each radio type in turn carries the only usable reading.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;

import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.TrackingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signal level from GSM, else CDMA, else EVDO, else LTE; unknown is 0. */
@RunWith(RobolectricTestRunner.class)
public class SignalListenerTest {
    @Rule public AppHarness harness = new AppHarness();

    /**
     * Integer.MAX_VALUE is the platform's marker for an unavailable cell reading, so any field set
     * to NONE counts as absent.
     */
    private static final int NONE = Integer.MAX_VALUE;

    /**
     * Only the GSM RSSI, the CDMA part and the LTE value vary; LTE uses lteDbm for both its RSSI
     * and RSRP, while the WCDMA, TD-SCDMA and NR parts stay at their empty defaults.
     */
    private static SignalStrength signal(int gsmRssi, CellSignalStrengthCdma cdma, int lteDbm) {
        return new SignalStrength(cdma, new CellSignalStrengthGsm(gsmRssi, NONE, NONE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(lteDbm, lteDbm, NONE, NONE, NONE, NONE),
                new CellSignalStrengthNr());
    }

    @Test
    public void levelsFallBackThroughNetworkTypes() {
        SignalListener listener = Robolectric.buildService(TrackingService.class).create().get().getStatusReporter();
        // Before any callback the level is -1, not the 0 used for an unknown signal.
        assertEquals(-1, listener.getLevel());
        // CDMA and EVDO both at these low readings yield no level of their own, so the cases built
        // with it fall through to the next type.
        CellSignalStrengthCdma cdmaOut = new CellSignalStrengthCdma(-110, -160, -110, -160, 0);

        listener.onSignalStrengthsChanged(signal(-73, cdmaOut, NONE));
        assertEquals(20, listener.getLevel());
        listener.onSignalStrengthsChanged(signal(NONE, new CellSignalStrengthCdma(-85, -95, NONE, NONE, NONE), NONE));
        assertEquals(12, listener.getLevel());
        listener.onSignalStrengthsChanged(signal(NONE, new CellSignalStrengthCdma(-110, -160, -70, -160, 7), NONE));
        assertEquals(20, listener.getLevel());
        // With CDMA and EVDO out, LTE decides: -112 dBm gives 10 and -90 dBm gives 31.
        listener.onSignalStrengthsChanged(signal(NONE, cdmaOut, -112));
        assertEquals(10, listener.getLevel());
        listener.onSignalStrengthsChanged(signal(NONE, cdmaOut, -90));
        assertEquals(31, listener.getLevel());
        listener.onSignalStrengthsChanged(signal(NONE, cdmaOut, NONE));
        // With no type carrying a reading, the level drops to 0.
        assertEquals(0, listener.getLevel());
    }
}

package app.sync;

import app.Logger;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.elralix.android.tracker.network.packets.out.StatusPacket;

import java.lang.reflect.Method;

public class SignalListener extends PhoneStateListener {
	private final PacketContext packetContext;

	private final TelephonyManager telephony;
	/**
	 * Stays -1 until the first reading arrives.
	 */
	private byte level = -1;

	public SignalListener(final PacketContext packetContext) {
		this.packetContext = packetContext;
		telephony = (TelephonyManager) packetContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public byte getLevel() {
		return level;
	}

	public void updateLevel(int value) {
		Logger.log("GSM LEVEL:" + value);
		// 99, the unknown value, is reported as 0.
		if (value == 99) {
			level = 0;

		} else {
			level = (byte) value;
		}

		// The status is sent only while connected. Listening then stops after this one reading, so
		// start() must be called again to get another.
		if (packetContext.isConnected()) {
			packetContext.send(new StatusPacket(packetContext.getContext(), this));
		}
		stopListening();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		int level = signalStrength.getGsmSignalStrength();
		// -1 and 99 mean no GSM value, so CDMA is tried next, then EVDO, then LTE.
		if (level == -1 || level == 99) {
			level = getCdmaLevel(signalStrength);
		}
		if (level == -1 || level == 99) {
			level = getEvdoLevel(signalStrength);

		}
		if (level == -1 || level == 99) {
			// Reflection failures are ignored, which leaves the previous value in place.
			try {

				int lteRssi = Integer.MAX_VALUE;
				// Uses whichever of the three LTE getters getMethods lists first; MAX_VALUE means
				// none was found.
				for (Method m : SignalStrength.class.getMethods()) {

					if (m.getName().equals("getLteRssi")) {
						lteRssi = (int) m.invoke(signalStrength);
						Logger.log("getLteRssi=" + lteRssi);
						break;
					} else if (m.getName().equals("getLteSignalStrength")) {
						lteRssi = (int) m.invoke(signalStrength);
						Logger.log("getLteSignalStrength=" + lteRssi);
						break;
					} else if (m.getName().equals("getLteRsrp")) {
						lteRssi = (int) m.invoke(signalStrength);
						Logger.log("getLteRsrp=" + lteRssi);
						break;
					}
				}
				if (lteRssi < Integer.MAX_VALUE) {
					// For example, -100 maps to 20 and -125 maps to 5.
					if (lteRssi >= -93) {
						level = 31;
					} else if (lteRssi >= -110) {
						level = 20;
					} else if (lteRssi >= -120) {
						level = 10;
					} else {
						level = 5;
					}
				}
			} catch (Exception ignored) {
			}
		}

		updateLevel(level);
	}

	public int getCdmaLevel(SignalStrength signalStrength) {
		int cdmaDbm = signalStrength.getCdmaDbm();
		int cdmaEcio = signalStrength.getCdmaEcio();
		int levelDbm;
		int levelEcio;

		if (cdmaDbm >= -75) {
			levelDbm = 31;
		} else if (cdmaDbm >= -82) {
			levelDbm = 20;
		} else if (cdmaDbm >= -90) {
			levelDbm = 12;
		} else if (cdmaDbm >= -95) {
			levelDbm = 8;
		} else if (cdmaDbm >= -100) {
			levelDbm = 4;
		} else {
			levelDbm = 99;
		}
		if (cdmaEcio >= -90) {
			levelEcio = 31;
		} else if (cdmaEcio >= -100) {
			levelEcio = 20;
		} else if (cdmaEcio >= -115) {
			levelEcio = 12;
		} else if (cdmaEcio >= -130) {
			levelEcio = 8;
		} else if (cdmaEcio >= -150) {
			levelEcio = 4;
		} else {
			levelEcio = 99;
		}

		// The weaker level wins: dBm -85 (12) with Ec/Io -95 (20) gives 12. The result is 99 only
		// when both are out of range.
		return levelDbm < levelEcio ? levelDbm : levelEcio;
	}

	public int getEvdoLevel(SignalStrength signalStrength) {
		int evdoDbm = signalStrength.getEvdoDbm();
		int evdoSnr = signalStrength.getEvdoSnr();

		int levelEvdoDbm;
		int levelEvdoSnr;

		if (evdoDbm >= -65) {
			levelEvdoDbm = 31;
		} else if (evdoDbm >= -75) {
			levelEvdoDbm = 20;
		} else if (evdoDbm >= -85) {
			levelEvdoDbm = 12;
		} else if (evdoDbm >= -95) {
			levelEvdoDbm = 8;
		} else if (evdoDbm >= -105) {
			levelEvdoDbm = 4;
		} else {
			levelEvdoDbm = 99;
		}

		if (evdoSnr >= 7) {
			levelEvdoSnr = 31;
		} else if (evdoSnr >= 6) {
			levelEvdoSnr = 20;
		} else if (evdoSnr >= 5) {
			levelEvdoSnr = 12;
		} else if (evdoSnr >= 3) {
			levelEvdoSnr = 8;
		} else if (evdoSnr >= 1) {
			levelEvdoSnr = 4;
		} else {
			levelEvdoSnr = 99;
		}

		// This follows the same weaker-level rule as getCdmaLevel.
		return levelEvdoDbm < levelEvdoSnr ? levelEvdoDbm : levelEvdoSnr;
	}

	public void stop() {
		stopListening();
	}

	private void stopListening() {
		if (telephony != null) {
			// LISTEN_NONE unregisters this listener from all events.
			telephony.listen(this, PhoneStateListener.LISTEN_NONE);
		}
	}

	public void start() {
		startListening();
	}

	public void startListening() {
		if (telephony != null) {
			telephony.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	public boolean isRoaming() {
		return (telephony != null) && telephony.isNetworkRoaming();
	}

	public String getOperatorName() {
		return telephony != null ? telephony.getNetworkOperatorName() : "";
	}
}

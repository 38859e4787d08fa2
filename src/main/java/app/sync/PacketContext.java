package app.sync;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

/**
 * What a decoded server packet works with: the service that owns the connection and its parts.
 */
public class PacketContext {
	private final TrackingService service;

	public PacketContext(TrackingService service) {
		this.service = service;
	}

	/**
	 * Null once the service is no longer the running one.
	 */
	public TrackingService getService() {
		return TrackingService.getInstance() == service ? service : null;
	}

	public TrackingService getContext() {
		return service;
	}

	public Preferences getSettings() {
		return service.getSettings();
	}

	public SyncDatabase getSyncDatabase() {
		return SyncDatabase.getInstance(service);
	}

	public SignalListener getStatusReporter() {
		return service.getStatusReporter();
	}

	public boolean isConnected() {
		return service.isConnected();
	}

	public void send(OutgoingPacket packet) {
		service.sendPacket(packet);
	}
}

// Stand-in for Google Play services' ProviderInstaller (not on Maven Central): with Play services
// available the platform's security provider stays as it is; otherwise the same exceptions are
// thrown as the real installer's.
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class SecurityProviderInstaller {
	private SecurityProviderInstaller() {
	}

	public static void install(Context context) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int status = availability.isGooglePlayServicesAvailable(context);
		if (status == ConnectionResult.SUCCESS)
			return;
		if (availability.isUserResolvableError(status))
			throw new GooglePlayServicesRepairableException(status, "Google Play services not available",
					new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
		throw new GooglePlayServicesNotAvailableException(status);
	}
}

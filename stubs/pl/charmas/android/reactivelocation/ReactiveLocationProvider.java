/* Stand-in for ReactiveLocationProvider of pl.charmas android-reactive-location (not served):
 * hands on to Android's LocationManager for the device's location and emits it through an rx
 * Observable. */
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;

public class ReactiveLocationProvider {
    private static final String TAG = "ReactiveLocationProvider";

    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    /**
     * On subscribe, asks the LocationManager's network provider (the gps provider when it is off,
     * or for other priorities) for updates as the request says, and emits each location. The
     * provider's last known location, when it has one, counts as the first update. After the
     * request's number of updates the observable completes; after its expiry it stops asking and
     * emits nothing more. With no provider on, nothing is emitted.
     */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Action1<Emitter<Location>>() {
            @Override
            public void call(final Emitter<Location> emitter) {
                final LocationManager locationManager =
                        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                final String provider = chooseProvider(locationManager, request.getPriority());
                if (provider == null) {
                    Log.d(TAG, "No location provider is on");
                    return;
                }
                final Handler handler = new Handler(Looper.getMainLooper());
                final LocationListener listener = new LocationListener() {
                    private int count;

                    @Override
                    public void onLocationChanged(Location location) {
                        if (count >= request.getNumUpdates()) {
                            return;
                        }
                        count++;
                        emitter.onNext(location);
                        if (count >= request.getNumUpdates()) {
                            locationManager.removeUpdates(this);
                            emitter.onCompleted();
                        }
                    }
                };
                final Runnable expire = new Runnable() {
                    @Override
                    public void run() {
                        locationManager.removeUpdates(listener);
                    }
                };
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        handler.removeCallbacks(expire);
                        locationManager.removeUpdates(listener);
                    }
                });
                try {
                    locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                            Looper.getMainLooper());
                    if (request.getExpirationDuration() < Long.MAX_VALUE) {
                        handler.postDelayed(expire, request.getExpirationDuration());
                    }
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    if (lastKnown != null) {
                        listener.onLocationChanged(lastKnown);
                    }
                } catch (SecurityException e) {
                    Log.e(TAG, "No location permission: " + e);
                }
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private static String chooseProvider(LocationManager locationManager, int priority) {
        if (priority == LocationRequest.PRIORITY_LOW_POWER
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }
}

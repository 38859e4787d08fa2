// Stand-in for the Google Maps Android API class of the same name (Play services are not served here):
// a plain surface, tinted by map type, that hands out one GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "google_map_camera";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAMERA)) {
            double[] camera = savedInstanceState.getDoubleArray(STATE_CAMERA);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
        deliver();
    }

    /**
     * These lifecycle methods are empty, so forwarding them changes nothing here; the library's
     * MapView needs each of them forwarded to run and release its rendering.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        pending.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            CameraPosition camera = map.getCameraPosition();
            outState.putDoubleArray(STATE_CAMERA, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
        }
    }

    /** The callback runs on the main thread once the map exists, never inside this call. */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        deliver();
    }

    private void deliver() {
        if (map == null || pending.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override public void run() {
                if (destroyed) {
                    return;
                }
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
                pending.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    /**
     * Only a flat colour per map type is drawn, with no tiles, markers or circles, unlike the
     * library's rendered map.
     */
    @Override protected void onDraw(Canvas canvas) {
        int type = map == null ? GoogleMap.MAP_TYPE_NORMAL : map.getMapType();
        switch (type) {
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID:
                canvas.drawColor(Color.rgb(0x4A, 0x5D, 0x3F));
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                canvas.drawColor(Color.rgb(0xE4, 0xDD, 0xC8));
                break;
            default:
                canvas.drawColor(Color.rgb(0xEC, 0xEA, 0xE4));
                break;
        }
        super.onDraw(canvas);
    }
}

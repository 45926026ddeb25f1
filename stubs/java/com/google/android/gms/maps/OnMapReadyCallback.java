/*
 * Stand-in for Google Maps (a renderer and a service that don't run here): told when the map is
 * ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

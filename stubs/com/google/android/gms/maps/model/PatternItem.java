// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): a dash/gap of a stroke
// pattern, only handed on between android-maps-utils' styles and the options.
package com.google.android.gms.maps.model;

public class PatternItem {
}

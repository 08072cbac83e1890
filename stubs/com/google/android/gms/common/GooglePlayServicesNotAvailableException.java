// Stand-in for Google Play services' "not available" error (outside SDK): thrown when the device has no Play services.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}

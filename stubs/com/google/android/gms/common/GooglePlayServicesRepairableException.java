// Stand-in for Google Play services' "repairable" error (outside SDK): thrown when Play services must be updated or enabled first.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

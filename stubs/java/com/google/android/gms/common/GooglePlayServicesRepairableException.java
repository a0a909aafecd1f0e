// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException
// (declared by AdvertisingIdClient; never thrown here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

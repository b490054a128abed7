/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (play-services-basement):
 * Google Play services is present but needs an update or enabling. The stand-in AdvertisingIdClient
 * never throws it; AdvertisingIdHelper catches it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

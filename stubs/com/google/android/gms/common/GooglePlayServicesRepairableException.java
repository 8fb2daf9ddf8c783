// Stand-in for Google Play services: the replacement place picker in stubs/ never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

// Stand-in for the Crashlytics kit: exists so Fabric.with can be given one; reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}

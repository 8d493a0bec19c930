// Stand-in for StartApp's ads SDK (not served): an ad.
package com.startapp.android.publish;

public class Ad {}

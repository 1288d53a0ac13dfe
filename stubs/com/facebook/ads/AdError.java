// Stand-in for the ad service's SDK (see README): it never fills, so every screen takes its no-ad path.
package com.facebook.ads;

public class AdError {
}

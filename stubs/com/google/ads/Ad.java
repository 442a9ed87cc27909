// Stand-in for the ad service library: the ad type that the app's ad callbacks take.
package com.google.ads;

public interface Ad {
}

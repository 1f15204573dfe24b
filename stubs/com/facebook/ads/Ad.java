// Stand-in for the Facebook Audience Network SDK's ad type: a marker interface.
package com.facebook.ads;

public interface Ad {
}

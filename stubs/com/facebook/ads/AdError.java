// Stand-in for the Facebook Audience Network SDK's ad error: only carries a message.
package com.facebook.ads;

public final class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Only toString; the SDK's AdError offers getErrorMessage.
        return message;
    }
}

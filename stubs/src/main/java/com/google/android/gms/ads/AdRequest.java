// Stand-in for Google Mobile Ads' AdRequest (not served by any registry).
// A plain stand-in, built as new AdRequest.Builder().build().
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public Builder() {}

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

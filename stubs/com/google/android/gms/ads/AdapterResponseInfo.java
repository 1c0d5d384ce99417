// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the adapters call.
package com.google.android.gms.ads;

public final class AdapterResponseInfo {
    private final String adSourceName;
    private final String adapterClassName;

    public AdapterResponseInfo(String adSourceName, String adapterClassName) {
        this.adSourceName = adSourceName;
        this.adapterClassName = adapterClassName;
    }

    public String getAdSourceName() { return adSourceName; }

    public String getAdapterClassName() { return adapterClassName; }
}

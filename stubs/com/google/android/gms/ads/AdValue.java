// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the adapters call.
package com.google.android.gms.ads;

/** What one impression paid: valueMicros millionths of currencyCode. */
public final class AdValue {
    public static final int PRECISION_PRECISE = 3;

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() { return precisionType; }

    public String getCurrencyCode() { return currencyCode; }

    public long getValueMicros() { return valueMicros; }
}

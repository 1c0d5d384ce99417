// Stand-in: the ad networks' ad servers (AppLovin/MAX, Google, Mintegral, Tappx), which can't be
// had here. A caller registers the ads served by unit, zone or placement id; the SDK stand-ins
// load and show through it.
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class AdServer {

    /** One served ad: its price, who served it, and what the user does when it shows. */
    public static final class Ad {
        public final String id;
        public final double revenueUsd;
        public final String networkName;
        public final String creativeId;
        public final boolean clicks;
        public final boolean watchesToEnd;

        Ad(String id, double revenueUsd, String networkName, String creativeId,
           boolean clicks, boolean watchesToEnd) {
            this.id = id;
            this.revenueUsd = revenueUsd;
            this.networkName = networkName;
            this.creativeId = creativeId;
            this.clicks = clicks;
            this.watchesToEnd = watchesToEnd;
        }
    }

    private static final Map<String, Ad> ADS = new HashMap<>();

    private AdServer() {
    }

    public static synchronized void register(String id, double revenueUsd, String networkName,
                                             String creativeId, boolean clicks, boolean watchesToEnd) {
        ADS.put(id, new Ad(id, revenueUsd, networkName, creativeId, clicks, watchesToEnd));
    }

    /** The ad served for the id, or null: the SDK then answers with its no-fill error. */
    public static synchronized Ad find(String id) {
        return id == null ? null : ADS.get(id);
    }

    public static synchronized void clear() {
        ADS.clear();
    }

    /** Every load and show callback goes through here: posted, never called in place. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}

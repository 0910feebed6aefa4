/*
 * Application subclass that hands out analytics trackers, making each kind lazily on first request
 * and then reusing it. The three tracker kinds differ only in how they are configured: one from a
 * property id, two from XML configuration resources.
 */
package soo.coloring.eun.girl;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsApp extends Application
{
    /**
     * A process-wide counter held on the class; nothing in this class reads or changes it.
     */
    public static int launchCount = 0;
    public enum TrackerId { APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER}

    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    /**
     * Cache of trackers made so far, keyed by kind.
     */
    public HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    /**
     * Synchronized so two threads asking for the same kind at once still share one tracker.
     */
    public synchronized Tracker getTracker(TrackerId trackerId)
    {
        if (!trackers.containsKey(trackerId))
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // APP uses the property id, GLOBAL uses the global XML configuration, and any other
            // kind, currently ECOMMERCE, uses the ecommerce XML configuration.
            Tracker tracker =
                    trackerId == TrackerId.APP_TRACKER ? analytics.newTracker(PROPERTY_ID) :
                            trackerId == TrackerId.GLOBAL_TRACKER ? analytics.newTracker(R.xml.global_tracker) :
                                    analytics.newTracker(R.xml.ecommerce_tracker);

            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }
}

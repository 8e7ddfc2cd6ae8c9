/*
 * Mutable holder of a point list, a count, a region and a latitude/longitude pair, with no
 * behavior.
 */
package app.graphics;

import geo.Region;

import java.util.List;

public final class TrackState {
    public List points;
    public int count;
    public Region region;
    public double latitude;
    public double longitude;
}

package geo;

/** The region a TrackState is in; nothing reads a member of it. */
public class Region {
}

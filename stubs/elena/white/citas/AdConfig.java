package elena.white.citas;

/**
 * Stand-in for the ad service's settings (see AdLoader): only the placements that the screens name.
 */
public final class AdConfig {
    private AdConfig() {
    }

    public enum AdPlacement {
        CONTENT
    }
}

/*
 * Analytics event named "_LAUNCH" that reports itself as a launch.
 */
package unnamed;

public class LaunchEvent extends AnalyticsEvent {

    public LaunchEvent() {
        super("dummy");
        this.name = "_LAUNCH";
    }

    @Override
    protected final boolean isLaunch() {
        return true;
    }
}

package xu.two.tv.app.entity.apps2;

import java.util.List;

/**
 * Root of the app list that the market server sends and market_app_list2.json holds.
 */
public class BoxAppsData {
    private List<BoxApps> boxApps;

    public List<BoxApps> getBoxApps() {
        return boxApps;
    }
}

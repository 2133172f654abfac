package xu.two.tv.app.entity;

import java.util.List;

/**
 * Root of the legacy app list in market_app_list.json.
 */
public class AppItem {
    private List<Apps> apps;

    public List<Apps> getApps() {
        return apps;
    }
}

package xu.two.tv.app.business;

import xu.two.tv.app.entity.apps2.BoxAppsData;

/**
 * Loads data from a list of URLs, one after the other until one answers.
 */
public abstract class BaseDataManager {
    protected String[] urls;
    protected int urlIndex = 0;

    public abstract void getData();

    public interface IMessageCallBack {
        void onSuccess(BoxAppsData boxAppsData);

        void onFail();
    }
}

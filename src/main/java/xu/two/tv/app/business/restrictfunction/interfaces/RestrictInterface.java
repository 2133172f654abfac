package xu.two.tv.app.business.restrictfunction.interfaces;

/**
 * A restriction check that loads its data and reports through a callback.
 */
public interface RestrictInterface {
    void setRestrictMessageCallBack(RestrictMessageCallBack restrictMessageCallBack);

    void showDialog();

    void dismissDialog();

    void getData();

    boolean isRestricted();
}

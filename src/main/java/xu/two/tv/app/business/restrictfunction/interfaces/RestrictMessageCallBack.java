/*
 * Receives the single text result of a restriction check, such as AreaIsRestrict.
 */
package xu.two.tv.app.business.restrictfunction.interfaces;

public interface RestrictMessageCallBack {
    void OnMessage(String message);
}

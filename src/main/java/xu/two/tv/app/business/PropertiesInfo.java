package xu.two.tv.app.business;

/**
 * One entry of the password list: the key code and the mode it turns on.
 */
public class PropertiesInfo {
    public String password;
    public String tag;
}

package xu.two.tv.app;

/**
 * Tag information that MainActivity keeps a reference to.
 */
public class AllTagInfo {
}

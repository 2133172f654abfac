package xu.two.tv.app;

/**
 * Element type of the item lists that MainActivity keeps.
 */
public class AllItemData {
}

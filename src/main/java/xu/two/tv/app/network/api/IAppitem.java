/*
 * An empty interface that declares no requests or members.
 */
package xu.two.tv.app.network.api;

public interface IAppitem {
}

/*
 * Contract for registering listeners and pushing typed events to them.
 */
package event;

public interface EventSource<T> {
	public void addListener(SimpleEventListener<T> l);
	public void fireEvent(T event);
	public boolean removeListener(SimpleEventListener<T> l);
	public void removeAllListeners();
}

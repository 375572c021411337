/*
 * Callback that receives one typed event from an event source.
 */
package event;

import java.util.EventListener;

public interface SimpleEventListener<T> extends EventListener {

	public String id = "";
	
	public void handleEvent(T event);
	
}

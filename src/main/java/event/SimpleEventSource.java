/*
 * Keeps registered listeners in a list and calls each one, in order of registration, synchronously
 * on the thread that fires the event.
 */
package event;

import java.util.ArrayList;

public class SimpleEventSource<T> implements EventSource<T> {

	//TODO: atm we don't use weak references, so we have to explicitly delete all listeners!
	ArrayList<SimpleEventListener<T>> listeners = new ArrayList<SimpleEventListener<T>>();
	
	@Override
	public void addListener(SimpleEventListener<T> l) {
		
		// Rejecting null here means fireEvent never meets a null entry.
		if (l==null) {
			throw new NullPointerException("You cannot add a null listener");
		}
		
		// Duplicates are kept, so a listener added twice is called twice per event.
		listeners.add(l);
		
	}

	@Override
	public void fireEvent(T event) {
		
		// The size is reread on each pass, so a listener added during firing is also called in
		// that same pass.
		for (int i = 0; i<listeners.size(); i++) {
			SimpleEventListener<T> l = listeners.get(i);
			
			l.handleEvent(event);
			
		}
	}

	public int getListenersCount() {
		return listeners.size();
	}
	
	@Override
	public boolean removeListener(SimpleEventListener<T> l) {
		// Removes only the first matching entry and reports whether one was found.
		return listeners.remove(l);
	}
	
	@Override
	public void removeAllListeners() {
		 listeners.clear();
	}

}

/*
 * A generic List that delegates to a synchronized ArrayList and reports changes through
 * Observable. Each mutating method runs under this object's lock and passes its outcome to
 * listHasChanged, which marks the object changed and notifies observers. Reads simply delegate.
 * When no element matches, get(Key) falls back to a fresh instance built by reflection from the
 * element class.
 */
package com.evvatro.driver.data;

import com.evvatro.driver.syncdata.Key;
import com.evvatro.driver.utility.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

/**
 * This class is used to create a List and keep track if the list has changed by Adding or Removing items.
 * 
 * If you create a Parent - Child object relationship with this ObjectList all thats need to be done is to override Add in the parent class and
 * set the parent of the child object, if the child object needs to be set.
 */
public class ObjectList<E> extends Observable implements Iterable<E>, List<E> 
{

	private static final long serialVersionUID = 8698193943146686498L;
	/**
	 * Backing store; toList, iterator, listIterator and subList expose it directly, so changes
	 * made through those views skip observer notification.
	 */
	private List<E> mList = Collections.synchronizedList(new ArrayList<E>(20));

	/**
	 * Element class used by get(Key) to build a default instance; it needs an accessible
	 * no-argument constructor.
	 */
	protected Class<E> _class;

	public ObjectList(Class<E> clazz)
	{
		_class = clazz;
	}

	@Override
	public synchronized boolean add(E object) 
	{
		return listHasChanged(mList.add(object));
	}

	@Override
	public synchronized boolean addAll(Collection<? extends E> collection) 
	{
		return listHasChanged(mList.addAll(collection));
	}

	@Override
	public synchronized boolean contains(Object object) 
	{
		return mList.contains(object);
	}

	public synchronized E get(Key objectToGet)
	{
		// Matching uses the elements' equals against the Key, since indexOf is called with the Key
		// itself.
		int index = mList.indexOf(objectToGet);
		if(index != -1)	{
			return mList.get(index);
		} else {
			try {
				// A miss returns a new, detached instance that is not added to the list; if
				// construction fails the error is logged and null is returned.
				return _class.newInstance();
			} catch (InstantiationException e) {
				Util.logError(e);
			} catch (IllegalAccessException e) {
				Util.logError(e);
			}
			return null;
		}
	}

	@Override
	public synchronized boolean remove(Object object) 
	{
		return listHasChanged(mList.remove(object));
	}

	@Override
	public synchronized boolean removeAll(Collection<?> collection) 
	{
		return listHasChanged(mList.removeAll(collection));
	}

	/**
	 * Notification happens only when the wrapped call reports a change; for example, removing an
	 * absent object notifies nobody. Observers run on the calling thread while this object's lock
	 * is still held.
	 */
	private boolean listHasChanged(boolean hasChanged)
	{
		if(hasChanged)
		{
			setChanged();
			notifyObservers();
		}
		return hasChanged;
	}

	public synchronized List<E> toList()
	{
		return mList;
	}

	@Override
	public synchronized Iterator<E> iterator() {
		return mList.iterator();
	}

	@Override
	public synchronized void clear() {
		mList.clear();
		// Notifies even when the list was already empty, unlike the boolean-returning mutators.
		listHasChanged(true);
	}

	@Override
	public synchronized boolean containsAll(Collection<?> collection) {
		return mList.containsAll(collection);
	}

	@Override
	public synchronized boolean isEmpty() {
		return mList.isEmpty();
	}

	@Override
	public synchronized boolean retainAll(Collection<?> collection) {
		return listHasChanged(mList.retainAll(collection));
	}

	@Override
	public synchronized int size() {
		return mList.size();
	}

	@Override
	public synchronized Object[] toArray() {
		return mList.toArray();
	}

	@Override
	public synchronized <T> T[] toArray(T[] array) {
		return mList.toArray(array);
	}

	@Override
	public synchronized void add(int location, E object) {
		mList.add(location, object);
		listHasChanged(true);
	}

	@Override
	public synchronized boolean addAll(int location, Collection<? extends E> collection) {
		return listHasChanged(mList.addAll(location, collection));
	}

	@Override
	public synchronized E get(int location) {
		return mList.get(location);
	}

	@Override
	public synchronized int indexOf(Object object) {
		return mList.indexOf(object);
	}

	@Override
	public synchronized int lastIndexOf(Object object) {
		return mList.lastIndexOf(object);
	}

	@Override
	public synchronized ListIterator<E> listIterator() {
		return mList.listIterator();
	}

	@Override
	public synchronized ListIterator<E> listIterator(int location) {
		return mList.listIterator(location);
	}

	@Override
	public synchronized E remove(int location) {
		E removed = mList.remove(location);
		listHasChanged(true);
		return removed;
	}

	@Override
	public synchronized E set(int location, E object) {
		// mList.set returns the element that was replaced.
		E replaced = mList.set(location, object);
		// Notifies even if the replacement equals the old element.
		listHasChanged(true);
		return replaced;
	}

	@Override
	public synchronized List<E> subList(int start, int end) {
		return mList.subList(start, end);
	}


}

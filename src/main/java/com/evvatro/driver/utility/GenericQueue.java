/*
 * A first-in, first-out queue over a LinkedList; addItems drains the given queue into this one,
 * leaving it empty, and dequeue returns null when empty.
 */
package com.evvatro.driver.utility;

import java.util.LinkedList;

public class GenericQueue<E>
{
	
	private LinkedList<E> list = new LinkedList<>();
	
	
	public GenericQueue()
	{
	}
	
	public void addItems(GenericQueue<? extends E> queue)
	{
		 while(queue.hasItems())
			 list.addLast(queue.dequeue());
	}

	public void clear()
	{
		list.clear();
	}
	
	public E dequeue()
	{
		
		return list.poll();
	}

	public void enqueue(E e)
	{
		list.addLast(e);
	}


	public boolean hasItems()
	{
		return !list.isEmpty();
	}

	public int size()
	{
		return list.size();
	}
	
}

package calnovan.utils;

import java.util.LinkedList;

/**
 * Thread-safe FIFO queue.
 */
public class Queue {

	private final LinkedList list = new LinkedList();

	public Queue() {
	}

	public synchronized void add(Object obj) {
		list.addLast(obj);
	}

	/**
	 * Takes the head, or null when the queue is empty.
	 */
	public synchronized Object removeNoWait() {
		return list.isEmpty() ? null : list.removeFirst();
	}

	public synchronized void clear() {
		list.clear();
	}
}

package calnovan.utils;

import java.util.LinkedList;

/**
 * Pool of ExByteBuffers shared by the loaders. create makes the single manager.
 */
public class ExBufferManager {

	private static ExBufferManager manager;

	private final LinkedList pool = new LinkedList();
	private final int size;
	private final boolean direct;

	private ExBufferManager(int size, int count, boolean direct) {
		this.size = size;
		this.direct = direct;
		for (int i = 0; i < count; i++) pool.add(allocate());
	}

	public static synchronized ExBufferManager create(int size, int count, boolean direct) {
		manager = new ExBufferManager(size, count, direct);
		return manager;
	}

	public static ExBufferManager getManager() {
		return manager;
	}

	private ExByteBuffer allocate() {
		return direct ? ExByteBuffer.allocateDirect(size) : ExByteBuffer.allocate(size);
	}

	/**
	 * Takes a cleared buffer from the pool, or a new one when the pool is empty.
	 */
	public synchronized ExByteBuffer getByteBuffer() {
		return pool.isEmpty() ? allocate() : (ExByteBuffer) pool.removeFirst();
	}

	public synchronized void putByteBuffer(ExByteBuffer buffer) {
		if (buffer == null) return;
		buffer.clear();
		pool.addLast(buffer);
	}
}

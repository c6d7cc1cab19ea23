package calnovan.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.InvalidMarkException;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * ByteBuffer Extension.
 */
public class ExByteBuffer {

	/**
	 * The wrapped buffer. expand replaces it with a larger one, so any ByteBuffer, view, slice or
	 * backing array taken from this object before a growing write keeps pointing at the old
	 * storage and no longer sees later writes.
	 */
	ByteBuffer byteBuffer;
	
	/**
	 * Only the static factories, slice and asReadOnlyBuffer create instances, so every instance
	 * wraps a buffer made by java.nio.
	 */
	private ExByteBuffer(ByteBuffer byteBuffer) {
		this.byteBuffer = byteBuffer;
	}
	
	/**
	 * Allocates a new byte buffer.
	 * <p> The new buffer's position will be zero, its limit will be its
	 * capacity, its mark will be undefined, and each of its elements will be
	 * initialized to zero.  It will have a {@link #array <i>backing array</i>},
	 * and its {@link #arrayOffset <i>array offset</i>} will be zero.
	 *
	 * @param  capacity
	 *         The new buffer's capacity, in bytes
	 *
	 * @return  The new byte buffer
	 *
	 * @throws IllegalArgumentException
	 *         If the <tt>capacity</tt> is a negative integer
	 */
	public static ExByteBuffer allocate(int capacity) {
		// A heap buffer stays on the heap when expand grows it.
		return new ExByteBuffer( ByteBuffer.allocate(capacity) );
	}
	
	/**
	 * Allocates a new direct byte buffer.
	 * <p> The new buffer's position will be zero, its limit will be its
	 * capacity, its mark will be undefined, and each of its elements will be
	 * initialized to zero.  Whether or not it has a 
	 * {@link #array <i>backing array</i>} is unspecified.
	 *
	 * @param  capacity
	 *         The new buffer's capacity, in bytes
	 *
	 * @return  The new byte buffer
	 *
	 * @throws IllegalArgumentException
	 *         If the <tt>capacity</tt> is a negative integer
	 */
	public static ExByteBuffer allocateDirect(int capacity) {
		// A direct buffer stays direct when expand grows it, because expand checks isDirect before
		// allocating the replacement.
		return new ExByteBuffer( ByteBuffer.allocateDirect(capacity) );
	}
	
	/**
	 * Returns the byte array that backs this
	 * buffer&nbsp;&nbsp;<i>(optional operation)</i>.
	 *
	 * <p> Modifications to this buffer's content will cause the returned
	 * array's content to be modified, and vice versa.
	 *
	 * <p> Invoke the {@link #hasArray hasArray} method before invoking this
	 * method in order to ensure that this buffer has an accessible backing
	 * array.  </p>
	 *
	 * @return  The array that backs this buffer
	 *
	 * @throws  ReadOnlyBufferException
	 *          If this buffer is backed by an array but is read-only
	 *
	 * @throws  UnsupportedOperationException
	 *          If this buffer is not backed by an accessible array
	 */
	public byte[] array() {
		// The array backs only the current storage. After a put that grows the buffer, writes go
		// to a new array and this one keeps the old content.
		return byteBuffer.array();
	}
	
	/**
	 * Returns the offset within this buffer's backing array of the first
	 * element of the buffer
	 * &nbsp;&nbsp;<i>(optional operation)</i>.
	 *
	 * <p> If this buffer is backed by an array then buffer position <i>p</i>
	 * corresponds to array index <i>p</i>&nbsp;+&nbsp;<tt>arrayOffset()</tt>.
	 *
	 * <p> Invoke the {@link #hasArray hasArray} method before invoking this
	 * method in order to ensure that this buffer has an accessible backing
	 * array.  </p>
	 *
	 * @return  The offset within this buffer's array
	 *          of the first element of the buffer
	 *
	 * @throws  ReadOnlyBufferException
	 *          If this buffer is backed by an array but is read-only
	 *
	 * @throws  UnsupportedOperationException
	 *          If this buffer is not backed by an accessible array
	 */
	public int arrayOffset() {
		return byteBuffer.arrayOffset();
	}
	
	/**
	 * Creates a view of this byte buffer as a char buffer.
	 *
	 * <p> The content of the new buffer will start at this buffer's current
	 * position.  Changes to this buffer's content will be visible in the new
	 * buffer, and vice versa; the two buffers' position, limit, and mark
	 * values will be independent.
	 *
	 * <p> The new buffer's position will be zero, its capacity and its limit
	 * will be the number of bytes remaining in this buffer divided by
	 * two, and its mark will be undefined.  The new buffer will be direct
	 * if, and only if, this buffer is direct, and it will be read-only if, and
	 * only if, this buffer is read-only.  </p>
	 *
	 * @return  A new char buffer
	 */
	public CharBuffer asCharBuffer() {
		// Like the other views, this one shares the storage as it is now and takes the byte order
		// in force at this call. After a put grows this buffer, the view no longer sees its
		// writes.
		return byteBuffer.asCharBuffer();
	}
	
	/**
	 * Creates a view of this byte buffer as a double buffer.
	 *
	 * <p> The content of the new buffer will start at this buffer's current
	 * position.  Changes to this buffer's content will be visible in the new
	 * buffer, and vice versa; the two buffers' position, limit, and mark
	 * values will be independent.
	 *
	 * <p> The new buffer's position will be zero, its capacity and its limit
	 * will be the number of bytes remaining in this buffer divided by
	 * eight, and its mark will be undefined.  The new buffer will be direct
	 * if, and only if, this buffer is direct, and it will be read-only if, and
	 * only if, this buffer is read-only.  </p>
	 *
	 * @return  A new double buffer
	 */
	public DoubleBuffer asDoubleBuffer() {
		return byteBuffer.asDoubleBuffer();
	}
	
	/**
	 * Creates a view of this byte buffer as a float buffer.
	 *
	 * <p> The content of the new buffer will start at this buffer's current
	 * position.  Changes to this buffer's content will be visible in the new
	 * buffer, and vice versa; the two buffers' position, limit, and mark
	 * values will be independent.
	 *
	 * <p> The new buffer's position will be zero, its capacity and its limit
	 * will be the number of bytes remaining in this buffer divided by
	 * four, and its mark will be undefined.  The new buffer will be direct
	 * if, and only if, this buffer is direct, and it will be read-only if, and
	 * only if, this buffer is read-only.  </p>
	 *
	 * @return  A new float buffer
	 */
	public FloatBuffer asFloatBuffer() {
		return byteBuffer.asFloatBuffer();
	}
	
	/**
	 * Creates a view of this byte buffer as an int buffer.
	 *
	 * <p> The content of the new buffer will start at this buffer's current
	 * position.  Changes to this buffer's content will be visible in the new
	 * buffer, and vice versa; the two buffers' position, limit, and mark
	 * values will be independent.
	 *
	 * <p> The new buffer's position will be zero, its capacity and its limit
	 * will be the number of bytes remaining in this buffer divided by
	 * four, and its mark will be undefined.  The new buffer will be direct
	 * if, and only if, this buffer is direct, and it will be read-only if, and
	 * only if, this buffer is read-only.  </p>
	 *
	 * @return  A new int buffer
	 */
	public IntBuffer asIntBuffer() {
		return byteBuffer.asIntBuffer();
	}
	
	/**
	 * Creates a view of this byte buffer as a long buffer.
	 *
	 * <p> The content of the new buffer will start at this buffer's current
	 * position.  Changes to this buffer's content will be visible in the new
	 * buffer, and vice versa; the two buffers' position, limit, and mark
	 * values will be independent.
	 *
	 * <p> The new buffer's position will be zero, its capacity and its limit
	 * will be the number of bytes remaining in this buffer divided by
	 * eight, and its mark will be undefined.  The new buffer will be direct
	 * if, and only if, this buffer is direct, and it will be read-only if, and
	 * only if, this buffer is read-only.  </p>
	 *
	 * @return  A new long buffer
	 */
	public LongBuffer asLongBuffer() {
		return byteBuffer.asLongBuffer();
	}
	
	/**
	 * Creates a new, read-only byte buffer that shares this buffer's
	 * content.
	 *
	 * <p> The content of the new buffer will be that of this buffer.  Changes
	 * to this buffer's content will be visible in the new buffer; the new
	 * buffer itself, however, will be read-only and will not allow the shared
	 * content to be modified.  The two buffers' position, limit, and mark
	 * values will be independent.
	 *
	 * <p> The new buffer's capacity, limit, position and mark values will be
	 * identical to those of this buffer.
	 *
	 * @return  The new, read-only byte buffer
	 */
	public ExByteBuffer asReadOnlyBuffer() {
		// The read-only copy shares storage only until a growing put on this object replaces its
		// wrapped buffer.
		return new ExByteBuffer(byteBuffer.asReadOnlyBuffer());
	}
	
	/**
	 * Creates a view of this byte buffer as a short buffer.
	 *
	 * <p> The content of the new buffer will start at this buffer's current
	 * position.  Changes to this buffer's content will be visible in the new
	 * buffer, and vice versa; the two buffers' position, limit, and mark
	 * values will be independent.
	 *
	 * <p> The new buffer's position will be zero, its capacity and its limit
	 * will be the number of bytes remaining in this buffer divided by
	 * two, and its mark will be undefined.  The new buffer will be direct
	 * if, and only if, this buffer is direct, and it will be read-only if, and
	 * only if, this buffer is read-only.  </p>
	 *
	 * @return  A new short buffer
	 */
	public ShortBuffer asShortBuffer() {
		return byteBuffer.asShortBuffer();
	}
	
	/**
	 * Compacts this buffer&nbsp;&nbsp;<i>(optional operation)</i>.
	 *
	 * <p> The bytes between the buffer's current position and its limit,
	 * if any, are copied to the beginning of the buffer.  That is, the
	 * byte at index <i>p</i>&nbsp;=&nbsp;<tt>position()</tt> is copied
	 * to index zero, the byte at index <i>p</i>&nbsp;+&nbsp;1 is copied
	 * to index one, and so forth until the byte at index
	 * <tt>limit()</tt>&nbsp;-&nbsp;1 is copied to index
	 * <i>n</i>&nbsp;=&nbsp;<tt>limit()</tt>&nbsp;-&nbsp;<tt>1</tt>&nbsp;-&nbsp;<i>p</i>.
	 * The buffer's position is then set to <i>n+1</i> and its limit is set to
	 * its capacity.  The mark, if defined, is discarded.
	 *
	 * <p> The buffer's position is set to the number of bytes copied,
	 * rather than to zero, so that an invocation of this method can be
	 * followed immediately by an invocation of another relative <i>put</i>
	 * method. </p>
	 *
	 *
	 * <p> Invoke this method after writing data from a buffer in case the
	 * write was incomplete.  The following loop, for example, copies bytes
	 * from one channel to another via the buffer <tt>buf</tt>:
	 *
	 * <blockquote><pre>
	 *   buf.clear();          // Prepare buffer for use
	 *   while (in.read(buf) &gt;= 0 || buf.position != 0) {
	 *       buf.flip();
	 *       out.write(buf);
	 *       buf.compact();    // In case of partial write
	 *   }
	 * </pre></blockquote>
	 */
	public ExByteBuffer compact() {
		// compact leaves the position at the number of bytes kept. expand measures from the
		// position, so it treats the freed space as available.
		byteBuffer.compact();
		return this;
	}
	
	/**
	 * Tells whether or not this buffer is equal to another object.
	 *  
	 * Two byte buffers are equal if, and only if,
	 *
	 *  <ol> 
	 *
	 *    <li><p> They have the same element type,  </p></li>
	 *
	 *    <li><p> They have the same number of remaining elements, and
	 *    </p></li>
	 *
	 *    <li><p> The two sequences of remaining elements, considered
	 *    independently of their starting positions, are pointwise equal, which
	 *    is tested as if by {@link ByteBuffer#equals equals}.  </p></li>
	 *
	 *  </ol>
	 *  
	 *  A byte buffer is not equal to any other type of object.
	 *
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof ExByteBuffer && byteBuffer.equals(((ExByteBuffer) obj).byteBuffer);
	}

	@Override
	public int hashCode() {
		return byteBuffer.hashCode();
	}
	
	/**
	 * Relative <i>get</i> method.  Reads the byte at this buffer's
	 * current position, and then increments the position.
	 *
	 * @return  The byte at the buffer's current position
	 *
	 * @throws  BufferUnderflowException
	 *          If the buffer's current position is not smaller than its limit
	 */
	public byte get() {
		// Reads never call expand. Reading past the limit throws BufferUnderflowException, as in
		// ByteBuffer.
		return byteBuffer.get();
	}
	
	/**
	 * Relative bulk <i>get</i> method.
	 *
	 * <p> This method transfers bytes from this buffer into the given
	 * destination array.  An invocation of this method of the form
	 * <tt>src.get(a)</tt> behaves in exactly the same way as the invocation
	 *
	 * <pre>
	 *     src.get(a, 0, a.length) </pre>
	 *
	 * @return  This buffer
	 *
	 * @throws BufferUnderflowException
	 *          If there are fewer than <tt>length</tt> bytes
	 *          remaining in this buffer
	 */
	public ExByteBuffer get(byte[] dst) {
		byteBuffer.get(dst);
		return this;
	}

	/**
	 * Relative bulk <i>get</i> method.
	 *
	 * <p> This method transfers bytes from this buffer into the given
	 * destination array.  If there are fewer bytes remaining in the
	 * buffer than are required to satisfy the request, that is, if
	 * <tt>length</tt>&nbsp;&gt;&nbsp;<tt>remaining()</tt>, then no
	 * bytes are transferred and a {@link BufferUnderflowException} is
	 * thrown.
	 *
	 * <p> Otherwise, this method copies <tt>length</tt> bytes from this
	 * buffer into the given array, starting at the current position of this
	 * buffer and at the given offset in the array.  The position of this
	 * buffer is then incremented by <tt>length</tt>.
	 *
	 * <p> In other words, an invocation of this method of the form
	 * <tt>src.get(dst,&nbsp;off,&nbsp;len)</tt> has exactly the same effect as
	 * the loop
	 *
	 * <pre>
	 *     for (int i = off; i < off + len; i++)
	 *         dst[i] = src.get():
	 * </pre>
	 *
	 * except that it first checks that there are sufficient bytes in
	 * this buffer and it is potentially much more efficient.
	 *
	 * @return  This buffer
	 *
	 * @throws BufferUnderflowException
	 *          If there are fewer than <tt>length</tt> bytes
	 *          remaining in this buffer
	 *
	 * @throws IndexOutOfBoundsException
	 *          If the preconditions on the <tt>offset</tt> and <tt>length</tt>
	 *          parameters do not hold
	 */
	public ExByteBuffer get(byte[] dst, int offset, int length) {
		byteBuffer.get(dst, offset, length);
		return this;
	}
	
	/**
	 * Absolute <i>get</i> method.  Reads the byte at the given
	 * index. 
	 *
	 * @param  index
	 *         The index from which the byte will be read
	 *
	 * @return  The byte at the given index
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative
	 *          or not smaller than the buffer's limit
	 */
	public byte get(int index) {
		return byteBuffer.get(index);
	}
	
	/**
	 * Reads the character at this buffer's current position,
	 * and then increments the position by two.
	 *
	 * @return  The character at the buffer's current position
	 *
	 * @throws  BufferUnderflowException
	 *          If there are fewer than two bytes
	 *          remaining in this buffer
	 */
	public char getChar() {
		// Multibyte reads use the order set through order(ByteOrder), which is big-endian unless
		// changed.
		return byteBuffer.getChar();
	}
	
	/**
	 * Reads two bytes at the given index, 
	 * composing them into a character value according to the current byte order.
	 *
	 * @param  index
	 *         The index from which the bytes will be read
	 *
	 * @return  The character value at the given index  
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus one
	 */
	public char getChar(int index) {
		return byteBuffer.getChar(index);
	}
	
	/**
	 * Reads the next eight bytes at this buffer's current position,
	 * composing them into a double value according to the current byte order,
	 * and then increments the position by eight.
	 *
	 * @return  The double value at the buffer's current position
	 *
	 * @throws  BufferUnderflowException
	 *          If there are fewer than eight bytes
	 *          remaining in this buffer
	 */
	public double getDouble() {
		return byteBuffer.getDouble();
	}
	
	/**
	 * Reads eight bytes at the given index,
	 * composing them into a double value according to the current byte order.
	 *
	 * @param  index
	 *         The index from which the bytes will be read
	 *
	 * @return  The double value at the given index  
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus seven
	 */
	public double getDouble(int index) {
		return byteBuffer.getDouble(index);
	}
	
	/**
	 * Reads the next four bytes at this buffer's current position,
	 * composing them into a float value according to the current byte order,
	 * and then increments the position by four.
	 *
	 * @return  The float value at the buffer's current position
	 *
	 * @throws  BufferUnderflowException
	 *          If there are fewer than four bytes
	 *          remaining in this buffer
	 */
	public float getFloat() {
		return byteBuffer.getFloat();
	}
	
	/**
	 * Reads four bytes at the given index,
	 * composing them into a float value according to the current byte order.
	 *
	 * @param  index
	 *         The index from which the bytes will be read
	 *
	 * @return  The float value at the given index 
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus three
	 */
	public float getFloat(int index) {
		return byteBuffer.getFloat(index);
	}
	
	/**
	 * Reads the next four bytes at this buffer's current position,
	 * composing them into an int value according to the current byte order,
	 * and then increments the position by four.
	 *
	 * @return  The int value at the buffer's current position
	 *
	 * @throws  BufferUnderflowException
	 *          If there are fewer than four bytes
	 *          remaining in this buffer
	 */
	public int getInt() {
		return byteBuffer.getInt();
	}
	
	/**
	 * Reads four bytes at the given index,
	 * composing them into a int value according to the current byte order.
	 *
	 * @param  index
	 *         The index from which the bytes will be read
	 *
	 * @return  The int value at the given index  
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus three
	 */
	public int getInt(int index) {
		return byteBuffer.getInt(index);
	}
	
	/**
	 * Reads the next eight bytes at this buffer's current position,
	 * composing them into a long value according to the current byte order,
	 * and then increments the position by eight.
	 *
	 * @return  The long value at the buffer's current position
	 *
	 * @throws  BufferUnderflowException
	 *          If there are fewer than eight bytes
	 *          remaining in this buffer
	 */
	public long getLong() {
		return byteBuffer.getLong();
	}
	
	/**
	 * Reads eight bytes at the given index,
	 * composing them into a long value according to the current byte order.
	 *
	 * @param  index
	 *         The index from which the bytes will be read
	 *
	 * @return  The long value at the given index
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus seven
	 */
	public long getLong(int index) {
		return byteBuffer.getLong(index);
	}
	
	/**
	 * Reads the next two bytes at this buffer's current position,
	 * composing them into a short value according to the current byte order,
	 * and then increments the position by two.
	 *
	 * @return  The short value at the buffer's current position
	 *
	 * @throws  BufferUnderflowException
	 *          If there are fewer than two bytes
	 *          remaining in this buffer
	 */
	public short getShort() {
		return byteBuffer.getShort();
	}
	
	/**
	 * Reads two bytes at the given index,
	 * composing them into a short value according to the current byte order.
	 *
	 * @param  index
	 *         The index from which the bytes will be read
	 *
	 * @return  The short value at the given index
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus one
	 */
	public short getShort(int index) {
		return byteBuffer.getShort(index);
	}
	
	/**
	 * Tells whether or not this buffer is backed by an accessible byte
	 * array.
	 *
	 * <p> If this method returns <tt>true</tt> then the {@link #array() array}
	 * and {@link #arrayOffset() arrayOffset} methods may safely be invoked. </p>
	 *
	 * @return  <tt>true</tt> if, and only if, this buffer
	 *          is backed by an array and is not read-only
	 */
	public boolean hasArray() {
		return byteBuffer.hasArray();
	}
	
	/**
	 * Tells whether or not this byte buffer is direct.
	 *
	 * @return  <tt>true</tt> if, and only if, this buffer is direct
	 */
	public boolean isDirect() {
		return byteBuffer.isDirect();
	}
	
	/**
	 * Retrieves this buffer's byte order.
	 *  
	 * <p> The byte order is used when reading or writing multibyte values, and
	 * when creating buffers that are views of this byte buffer.  The order of
	 * a newly-created byte buffer is always {@link ByteOrder#BIG_ENDIAN
	 * BIG_ENDIAN}. </p>
	 *
	 * @return  This buffer's byte order
	 */
	public ByteOrder order() {
		return byteBuffer.order();
	}
	
	/**
	 * Modifies this buffer's byte order.
	 *
	 * @param  bo
	 *         The new byte order,
	 *         either {@link ByteOrder#BIG_ENDIAN BIG_ENDIAN}
	 *         or {@link ByteOrder#LITTLE_ENDIAN LITTLE_ENDIAN}
	 *
	 * @return  This buffer
	 */
	public ExByteBuffer order(ByteOrder bo)  {
		// expand copies the order to the replacement buffer, so one setting holds across growth.
		// Changing the order does not rewrite bytes already written.
		byteBuffer.order(bo);
		return this;
	}
	
	/**
	 * Relative <i>put</i> method&nbsp;&nbsp;<i>(optional operation)</i>.
	 *
	 * <p> Writes the given byte into this buffer at the current
	 * position, and then increments the position. 
	 *
	 * @param  b
	 *         The byte to be written
	 *
	 * @return  This buffer
	 *
	 * @throws  BufferOverflowException
	 *          If this buffer's current position is not smaller than its limit
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer put(byte b) {
		// expand must run before the write. It may swap byteBuffer for a larger one, and writing
		// first would hit the old buffer and throw BufferOverflowException once the position
		// reached capacity.
		expand(1);
		byteBuffer.put(b);
		return this;
	}
	
	/**
	 * Relative bulk <i>put</i> method&nbsp;&nbsp;<i>(optional operation)</i>.
	 *
	 * <p> This method transfers the entire content of the given source
	 * byte array into this buffer.  An invocation of this method of the
	 * form <tt>dst.put(a)</tt> behaves in exactly the same way as the
	 * invocation
	 *
	 * <pre>
	 *     dst.put(a, 0, a.length) </pre>
	 *
	 * @return  This buffer
	 *
	 * @throws  BufferOverflowException
	 *          If there is insufficient space in this buffer
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer put(byte[] src) {
		// This grows by the whole array length before copying, so the bulk put copies all of src
		// in one call. A null src throws NullPointerException on src.length before anything
		// changes.
		expand(src.length);
		byteBuffer.put(src);
		return this;
	}
	
	/**
	 * Another relative <i>put</i> method&nbsp;&nbsp;<i>(optional operation)</i>.
	 *
	 * <p> Copies the content of the given source byte array into this
	 * buffer.  An invocation of this method of the form
	 * <tt>dst.put(src,&nbsp;off,&nbsp;len)</tt> has exactly the same effect as
	 * the loop
	 *
	 * <pre>{@code
	 *     for (int i = off; i < off + len; i++)
	 *         dst.put(src[i]);
	 * }</pre>
	 *
	 * except that it first checks that there is sufficient space in this
	 * buffer and it is potentially much more efficient.
	 *
	 * @return  This buffer
	 *
	 * @throws  BufferOverflowException
	 *          If there is insufficient space in this buffer
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If the preconditions on the <tt>offset</tt> and <tt>length</tt>
	 *          parameters do not hold
	 *
	 */
	public ExByteBuffer put(byte[] src, int offset, int length) {
		// This grows by length even when offset and length are invalid. The
		// IndexOutOfBoundsException then comes from the underlying put, after any growth.
		expand(length);
		byteBuffer.put(src, offset, length);
		return this;
	}
	
 	/**
	 * Relative bulk <i>put</i> method&nbsp;&nbsp;<i>(optional operation)</i>.
	 *
	 * <p> This method transfers the bytes remaining in the given source
	 * buffer into this buffer.  If there are more bytes remaining in the
	 * source buffer than in this buffer, that is, if
	 * <tt>src.remaining()</tt>&nbsp;&gt;&nbsp;<tt>remaining()</tt>,
	 * then no bytes are transferred and a {@link
	 * BufferOverflowException} is thrown.
	 *
	 * <p> Otherwise, this method copies
	 * <i>n</i>&nbsp;=&nbsp;<tt>src.remaining()</tt> bytes from the given
	 * buffer into this buffer, starting at each buffer's current position.
	 * The positions of both buffers are then incremented by <i>n</i>.
	 *
	 * <p> In other words, an invocation of this method of the form
	 * <tt>dst.put(src)</tt> has exactly the same effect as the loop
	 *
	 * <pre>
	 *     while (src.hasRemaining())
	 *         dst.put(src.get()); </pre>
	 *
	 * except that it first checks that there is sufficient space in this
	 * buffer and it is potentially much more efficient.
	 *
	 * @return  This buffer
	 *
	 * @throws  BufferOverflowException
	 *          If there is insufficient space in this buffer
	 *          for the remaining bytes in the source buffer

	 * @throws  IllegalArgumentException
	 *          If the source buffer is this buffer


	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer put(ByteBuffer src) {
		// remaining() is read before the copy, because the copy advances src's position to its
		// limit.
		expand(src.remaining());
		byteBuffer.put(src);
		return this;
	}
	
	/**
	 * Relative bulk <i>put</i> method&nbsp;&nbsp;<i>(optional operation)</i>.
	 *
	 * <p> This method transfers the bytes remaining in the given source
	 * buffer into this buffer.  If there are more bytes remaining in the
	 * source buffer than in this buffer, that is, if
	 * <tt>src.remaining()</tt>&nbsp;&gt;&nbsp;<tt>remaining()</tt>,
	 * then no bytes are transferred and a {@link
	 * BufferOverflowException} is thrown.
	 *
	 * <p> Otherwise, this method copies
	 * <i>n</i>&nbsp;=&nbsp;<tt>src.remaining()</tt> bytes from the given
	 * buffer into this buffer, starting at each buffer's current position.
	 * The positions of both buffers are then incremented by <i>n</i>.
	 *
	 * <p> In other words, an invocation of this method of the form
	 * <tt>dst.put(src)</tt> has exactly the same effect as the loop
	 *
	 * <pre>
	 *     while (src.hasRemaining())
	 *         dst.put(src.get()); </pre>
	 *
	 * except that it first checks that there is sufficient space in this
	 * buffer and it is potentially much more efficient.
	 *
	 * @return  This buffer
	 *
	 * @throws  BufferOverflowException
	 *          If there is insufficient space in this buffer
	 *          for the remaining bytes in the source buffer

	 * @throws  IllegalArgumentException
	 *          If the source buffer is this buffer


	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer put(ExByteBuffer src) {
		// The source's underlying position advances to its limit. If src is this object, the
		// underlying put receives its own buffer and throws IllegalArgumentException.
		expand(src.remaining());
		byteBuffer.put(src.buffer());
		return this;
	} 
	
	/**
	 * Absolute <i>put</i> method&nbsp;&nbsp;<i>(optional operation)</i>.
	 *
	 * <p> Writes the given byte into this buffer at the given
	 * index. 
	 *
	 * @param  index
	 *         The index at which the byte will be written
	 *
	 * @param  b
	 *         The byte value to be written
	 *
	 * @return  This buffer
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative
	 *          or not smaller than the buffer's limit
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer put(int index, byte b) {
		// Absolute puts size the growth from the current position, not from index. With position 0
		// and capacity 16, put(20, b) does not grow and throws IndexOutOfBoundsException.
		expand(1);
		byteBuffer.put(index, b);
		return this;
	}
	

	/**
	 * Writes two bytes containing the given char value, in the
	 * current byte order, into this buffer at the current position, 
	 * and then increments the position by two.
	 *
	 * @param  value
	 *         The char value to be written
	 *
	 * @return  This buffer
	 *
	 * @throws  BufferOverflowException
	 *          If there are fewer than two bytes remaining in this buffer
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putChar(char value) {
		// The count passed to expand must equal the bytes the put writes: 2 for char and short, 4
		// for int and float, 8 for long and double. A smaller count lets a write near capacity
		// overflow.
		expand(2);
		byteBuffer.putChar(value);
		return this;
	}
	
	/**
	 * Writes two bytes containing the given char value, in the
	 * current byte order, into this buffer at the given index.
	 *
	 * @param  index
	 *         The index at which the bytes will be written
	 *
	 * @param  value
	 *         The char value to be written
	 *
	 * @return  This buffer
	 *
	 * @return  This buffer
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus one
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putChar(int index, char value) {
		expand(2);
		// Growth depends on position plus two, not index plus two. The assignment keeps the same
		// object, because ByteBuffer.putChar returns the buffer it was called on.
		byteBuffer = byteBuffer.putChar(index, value);
		return this;
	}
	
	/**
	 * Writes eight bytes containing the given double value, in the
	 * current byte order, into this buffer at the current position,
	 * and then increments the position by eight.
	 *
	 * @param  value
	 *         The double value to be written
	 *
	 * @return  This buffer
	 *
	 * @throws  BufferOverflowException
	 *          If there are fewer than eight bytes remaining in this buffer
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putDouble(double value) {
		expand(8);
		byteBuffer.putDouble(value);
		return this;
	}
	
	/**
	 * Writes eight bytes containing the given double value, in the
	 * current byte order, into this buffer at the given index.
	 *
	 * @param  index
	 *         The index at which the bytes will be written
	 *
	 * @param  value
	 *         The double value to be written
	 *
	 * @return  This buffer
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus seven
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putDouble(int index, double value) {
		// Growth is sized from the position plus eight, not from index.
		expand(8);
		byteBuffer.putDouble(index, value);
		return this;
	}

	/**
	 * Writes four bytes containing the given float value, in the
	 * current byte order, into this buffer at the current position, 
	 * and then increments the position by four.
	 *
	 * @param  value
	 *         The float value to be written
	 *
	 * @return  This buffer
	 *
	 * @throws  BufferOverflowException
	 *          If there are fewer than four bytes remaining in this buffer
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putFloat(float value) {
		expand(4);
		byteBuffer.putFloat(value);
		return this;
	}

	/**
	 * Writes four bytes containing the given float value, in the
	 * current byte order, into this buffer at the given index.
	 *
	 * @param  index
	 *         The index at which the bytes will be written
	 *
	 * @param  value
	 *         The float value to be written
	 *
	 * @return  This buffer
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus three
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putFloat(int index, float value) {
		expand(4);
		byteBuffer.putFloat(index, value);
		return this;
	}
	
	/**
	 * Writes four bytes containing the given int value, in the
	 * current byte order, into this buffer at the current position,
	 * and then increments the position by four.
	 *
	 * @param  value
	 *         The int value to be written
	 *
	 * @return  This buffer
	 *
	 * @throws  BufferOverflowException
	 *          If there are fewer than four bytes remaining in this buffer
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putInt(int value) {
		expand(4);
		byteBuffer.putInt(value);
		return this;
	}
	
	/**
	 * Writes four bytes containing the given int value, in the
	 * current byte order, into this buffer at the given index.
	 *
	 * @param  index
	 *         The index at which the bytes will be written
	 *
	 * @param  value
	 *         The int value to be written
	 *
	 * @return  This buffer
	 *
	 * @return  This buffer
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus three
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putInt(int index, int value) {
		// Growth is sized from the position plus four, not from index.
		expand(4);
		byteBuffer.putInt(index, value);
		return this;
	}
	
	/**
	 * Writes eight bytes containing the given long value, in the
	 * current byte order, into this buffer at the given index.
	 *
	 * @param  index
	 *         The index at which the bytes will be written
	 *
	 * @param  value
	 *         The long value to be written
	 *
	 * @return  This buffer
	 *
	 * @return  This buffer
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus seven
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putLong(int index, long value) {
		// Growth is sized from the position plus eight, not from index.
		expand(8);
		byteBuffer.putLong(index, value);
		return this;
	}
	
	/**
	 * Writes eight bytes containing the given long value, in the
	 * current byte order, into this buffer at the current position,
	 * and then increments the position by eight.
	 *
	 * @param  value
	 *         The long value to be written
	 *
	 * @return  This buffer
	 *
	 * @throws  BufferOverflowException
	 *          If there are fewer than eight bytes remaining in this buffer
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putLong(long value) {
		expand(8);
		byteBuffer.putLong(value);
		return this;
	}
	
	/**
	 * Writes two bytes containing the given short value, in the
	 * current byte order, into this buffer at the given index.
	 *
	 * @param  index
	 *         The index at which the bytes will be written
	 *
	 * @param  value
	 *         The short value to be written
	 *
	 * @return  This buffer
	 *
	 * @throws  IndexOutOfBoundsException
	 *          If <tt>index</tt> is negative or not smaller than the buffer's
	 *          limit, minus one
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putShort(int index, short value) {
		// Growth is sized from the position plus two, not from index.
		expand(2);
		byteBuffer.putShort(index, value);
		return this;
	}

	/**
	 * Writes two bytes containing the given short value, in the
	 * current byte order, into this buffer at the current position,
	 * and then increments the position by two.
	 *
	 * @param  value
	 *         The short value to be written
	 *
	 * @return  This buffer
	 *
	 * @throws  BufferOverflowException
	 *          If there are fewer than two bytes remaining in this buffer
	 *

	 * @throws ReadOnlyBufferException
	 *         If this buffer is read-only
	 */
	public ExByteBuffer putShort(short value) {
		expand(2);
		byteBuffer.putShort(value);
		return this;
	}
	
	/**
	 * Creates a new byte buffer whose content is a shared subsequence of
	 * this buffer's content.
	 *
	 * <p> The content of the new buffer will start at this buffer's current
	 * position.  Changes to this buffer's content will be visible in the new
	 * buffer, and vice versa; the two buffers' position, limit, and mark
	 * values will be independent.
	 *
	 * <p> The new buffer's position will be zero, its capacity and its limit
	 * will be the number of bytes remaining in this buffer, and its mark
	 * will be undefined.  The new buffer will be direct
	 * if, and only if, this buffer is direct, and it will be read-only if, and
	 * only if, this buffer is read-only.  </p>
	 *
	 * @return  The new byte buffer
	 */
	public ExByteBuffer slice() {
		// The slice's capacity equals the bytes remaining here, and it grows on its own. A growing
		// put on either object detaches it from the other.
		return new ExByteBuffer(byteBuffer.slice());
	}
	 
	/**
	 * Returns a string summarizing the state of this buffer.
	 *
	 * @return  A summary string
	 */
	@Override
	public String toString() {
		return byteBuffer.toString();
	}

	 
	/**
	 * Wraps a byte array into a buffer.
	 *  
	 * <p> The new buffer will be backed by the given byte array;
	 * that is, modifications to the buffer will cause the array to be modified
	 * and vice versa.
	 * The new buffer's capacity and limit will be <tt>array.length</tt>, its
	 * position will be zero, and its mark will be undefined.  Its
	 * {@link #array <i>backing array</i>} will be the given array, and
	 * its {@link #arrayOffset <i>array offset</i>} will be zero.  </p>
	 *
	 * @param  array
	 *         The array that will back the new buffer
	 *
	 * @return  The new byte buffer
	 */
	public static ExByteBuffer wrap(byte[] array) {
		// Writes reach array only until the first growing put. Capacity equals array.length, so
		// wrapping a zero-length array grows to count + 65535 on the first put.
		return new ExByteBuffer(ByteBuffer.wrap(array));
	}
	
    /**
     * Wraps a byte array into a buffer.
     *  By the given byte array;
     * The new buffer will be backed by the given byte array;
     * that is, modifications to the buffer will cause the array to be modified
     * and vice versa.
     * The two buffers' position, limit, and mark values will be independent.
     *
     * The new buffer's capacity will be <tt>array.length</tt>, its position will be
     * <tt>offset</tt>, its limit will be <tt>offset + length</tt>, and its mark
     * will be undefined.  Its {@link #array <i>backing array</i>} will be the
     * given array, and its {@link #arrayOffset <i>array offset</i>} will
     * be zero.</p>
     *
     * @param array
     *        The array that will back this buffer
     *
     * @param offset
     *        The offset of the subarray to be used;
     * @param length
     *        The length of the subarray to be used;
     * @return The new byte buffer
     *
     * @exception IndexOutOfBoundsException
     *            If the preconditions on the <tt>offset</tt> and <tt>length</tt>
     *            parameters do not hold
     */
	public static ExByteBuffer wrap(byte[] array, int offset, int length) {
		// The position starts at offset and the limit is offset + length, but expand tests against
		// capacity. Example: wrap a 16-byte array with offset 10 and length 5. Writing 6 bytes
		// fits capacity 16, so nothing grows and the put fails at limit 15. Writing 7 bytes grows
		// the buffer, copying all 16 bytes and keeping limit 15, so that put fails at 15 as well.
		return new ExByteBuffer(ByteBuffer.wrap(array, offset, length));
	}
	
	/**
	 * Returns this buffer's capacity.
	 *
	 * @return  The capacity of this buffer
	 */
	public int capacity() {
		return byteBuffer.capacity();
	}

	/**
	 * Clears this buffer.  The position is set to zero, the limit is set to
	 * the capacity, and the mark is discarded.
	 *
	 * <p> Invoke this method before using a sequence of channel-read or
	 * <i>put</i> operations to fill this buffer.  For example:
	 *
	 * <blockquote><pre>
	 * buf.clear();     // Prepare buffer for reading
	 * in.read(buf);    // Read data</pre></blockquote>
	 *
	 * <p> This method does not actually erase the data in the buffer, but it
	 * is named as if it did because it will most often be used in situations
	 * in which that might as well be the case.  </p>
	 *
	 * @return  This buffer
	 */
	public ExByteBuffer clear() {
		byteBuffer.clear();
		return this;
	}
	
	/**
	 * Flips this buffer.  The limit is set to the current position and then
	 * the position is set to zero.  If the mark is defined then it is
	 * discarded.
	 *
	 * <p> After a sequence of channel-read or <i>put</i> operations, invoke
	 * this method to prepare for a sequence of channel-write or relative
	 * <i>get</i> operations.  For example:
	 *
	 * <blockquote><pre>
	 * buf.put(magic);    // Prepend header
	 * in.read(buf);      // Read data into rest of buffer
	 * buf.flip();        // Flip buffer
	 * out.write(buf);    // Write header + data to channel</pre></blockquote>
	 *
	 * <p> This method is often used in conjunction with the {@link
	 * java.nio.ByteBuffer#compact compact} method when transferring data from
	 * one place to another.  </p>
	 *
	 *
	 * @return  This buffer
	 */
	public ExByteBuffer flip() {
		byteBuffer.flip();
		return this;
	}
	
	/**
	 * Tells whether there are any elements between the current position and
	 * the limit.
	 *
	 * @return  <tt>true</tt> if, and only if, there is at least one element
	 *          remaining in this buffer
	 */
	public boolean hasRemaining() {
		return byteBuffer.hasRemaining();
	}
	
	/**
	 * Tells whether or not this buffer is read-only.
	 *
	 * @return  <tt>true</tt> if, and only if, this buffer is read-only
	 */
	public boolean isReadOnly() {
		return byteBuffer.isReadOnly();
	}
	
	/**
	 * Returns this buffer's limit.
	 *
	 * @return  The limit of this buffer
	 */
	public int limit() {
		return byteBuffer.limit();
	}
	
	/**
	 * Sets this buffer's limit.  If the position is larger than the new limit
	 * then it is set to the new limit.  If the mark is defined and larger than
	 * the new limit then it is discarded.
	 *
	 * @param  newLimit
	 *         The new limit value; must be non-negative
	 *         and no larger than this buffer's capacity
	 *
	 * @return  This buffer
	 *
	 * @throws  IllegalArgumentException
	 *          If the preconditions on <tt>newLimit</tt> do not hold
	 */
	public ExByteBuffer limit(int newLimit) {
		// After limit(n) below capacity, a relative put that passes n but stays within capacity
		// throws BufferOverflowException, because expand compares only against capacity.
		byteBuffer.limit(newLimit);
		return this;
	}
	
	/**
	 * Sets this buffer's mark at its position.
	 *
	 * @return  This buffer
	 */
	public ExByteBuffer mark() {
		byteBuffer.mark();
		return this;
	}
	
	/**
	 * Returns this buffer's position.
	 *
	 * @return  The position of this buffer
	 */
	public int position() {
		return byteBuffer.position();
	}
	
	/**
	 * Sets this buffer's position.  If the mark is defined and larger than the
	 * new position then it is discarded.
	 *
	 * @param  newPosition
	 *         The new position value; must be non-negative
	 *         and no larger than the current limit
	 *
	 * @return  This buffer
	 *
	 * @throws  IllegalArgumentException
	 *          If the preconditions on <tt>newPosition</tt> do not hold
	 */
	public ExByteBuffer position(int newPosition) {
		// Moving the position forward before writing makes expand treat the skipped bytes as used,
		// and growth copies them.
		byteBuffer.position(newPosition);
		return this;
	}

	/**
	 * Returns the number of elements between the current position and the
	 * limit.
	 *
	 * @return  The number of remaining elements in this buffer
	 */
	public int remaining() {
		return byteBuffer.remaining();
	}
	
	/**
	 * Resets this buffer's position to the previously-marked position.
	 *
	 * <p> Invoking this method neither changes nor discards the mark's
	 * value. </p>
	 *
	 * @return  This buffer
	 *
	 * @throws  InvalidMarkException
	 *          If the mark has not been set
	 */
	public ExByteBuffer reset() {
		byteBuffer.reset();
		return this;
	}
	
	/**
	 * Rewinds this buffer.  The position is set to zero and the mark is
	 * discarded.
	 *
	 * <p> Invoke this method before a sequence of channel-write or <i>get</i>
	 * operations, assuming that the limit has already been set
	 * appropriately.  For example:
	 *
	 * <blockquote><pre>
	 * out.write(buf);    // Write remaining data
	 * buf.rewind();      // Rewind buffer
	 * buf.get(array);    // Copy data into array</pre></blockquote>
	 *
	 * @return  This buffer
	 */
	public ExByteBuffer rewind() {
		byteBuffer.rewind();
		return this;
	}
	
	/**
	 * Get the underlying ByteBuffer
	 * @return  The wrapped ByteBuffer
	 */
	public ByteBuffer buffer() { return this.byteBuffer; } 
	
	/**
	 * Expand current buffer. Allocate expanded buffer and copy current data.
	 * @param count  Number of bytes about to be written at the current position
	 */
	public void expand(int count) {
		// Growth makes the new capacity exactly the needed end plus 65535. Writes that fit in the
		// current capacity leave the buffer untouched.
		int capacity = this.byteBuffer.capacity();
		// The needed end is position + count. A zero or negative count never grows the buffer. If
		// the sum passes Integer.MAX_VALUE it wraps negative, passes the check and leaves the
		// failure to the underlying put.
		int prc = count + this.byteBuffer.position();
		// A read-only buffer is never replaced, so the put itself throws ReadOnlyBufferException.
		if(prc <= capacity || byteBuffer.isReadOnly()) return;
		
		// Example: capacity 100, position 90, count 20. The end is 110, this gives 10 + 65535 =
		// 65545, and the new capacity is 65645. If the result passes Integer.MAX_VALUE, allocate
		// receives a negative value and throws IllegalArgumentException.
		prc = (prc - capacity) + 65535;
		capacity += prc;
		ByteBuffer newBuffer;
		
		// The replacement keeps the direct or heap kind of the current buffer.
		if(byteBuffer.isDirect()) {
			newBuffer = allocateDirect(capacity).buffer();			
		}
		else {
			newBuffer = allocate(capacity).buffer();
		}
		newBuffer.clear();
		// New buffers start big-endian. Copying the order keeps later multibyte puts in the order
		// already chosen.
		newBuffer.order( byteBuffer.order()  );
		// The whole old storage is copied, bytes past the position placed by absolute puts
		// included; the position, the mark and a limit below capacity are then set as they were,
		// so the next write continues at the same offset.
		int pos = byteBuffer.position(), lim = byteBuffer.limit(), mark = -1;
		try { mark = byteBuffer.reset().position(); } catch (InvalidMarkException e) {}
		byteBuffer.clear();
		newBuffer.put(byteBuffer);
		if (mark >= 0) newBuffer.position(mark).mark();
		newBuffer.position(pos).limit(lim < byteBuffer.capacity() ? lim : capacity);
		// This resets only the old buffer's position and limit. Views and slices taken earlier
		// still share its storage.
		byteBuffer.clear();
		byteBuffer = null;
		byteBuffer = newBuffer;
	}
	
	public OutputStream asOutputStream() { return new ByteBufferOutputStream(this); }
	public InputStream asInputStream() { return new ByteBufferInputStream(this); }
	
	public OutputStream asGZIPOutputStream() throws IOException {
		// The gzip buffer size is the capacity capped at 8192; a zero capacity takes 8192, as
		// GZIPOutputStream rejects a size of zero. The header is written during construction,
		// which is where the IOException can come from.
		int size = byteBuffer.capacity();
		size = (size > 0 && size < 8192) ? size : 8192; 
		return new GZIPOutputStream(asOutputStream(), size);
	}
	
	public InputStream asGZIPInputStream() throws IOException {
		// GZIPInputStream reads and checks the header during construction. Content that is not
		// gzip throws ZipException here, and empty content throws EOFException.
		int size = byteBuffer.capacity();
		size = (size > 0 && size < 8192) ? size : 8192; 
		return new GZIPInputStream(asInputStream(), size);
	}
	

	
}

/*
 * Packs an int as a one-byte flag (0, 1 or 2) followed by a byte, short or int holding the value,
 * and reads it back, so unzip must use the same byte order as zip; for example, 300 is too big for
 * a byte but fits a short, so it becomes flag 1 plus two bytes.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;

/**
 * CalnovanMiniX
 * 
 * Compression of integer(4byte)
 * 
 *<pre>
 *     1byte		Flag
 *     nbyte		values
 *</pre>
 */
public final class GMX
{
	public  static void zip(int i, ExByteBuffer buff)
	{
		if(i >= -128 && i <= 127) {
			buff.put((byte)0);
			buff.put((byte)i);
		}else if(i >= -(1<<15) && i <= (1<<15)-1) {
			buff.put((byte)1);
			buff.putShort((short)i);
		}else{
			buff.put((byte)2);
			buff.putInt(i);
		}
	}
	
	public  static int unzip(ExByteBuffer buff)
	{
		int value = 0;
		
		byte flg = buff.get();
		// An unknown flag reads no value bytes and yields 0.
		if(flg == 0) {
			value = buff.get();
		}else if(flg == 1) {
			value = buff.getShort();
		}else if(flg == 2) {
			value = buff.getInt();
		}
		return value;
	}
	
}

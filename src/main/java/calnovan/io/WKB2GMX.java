package calnovan.io;

import calnovan.utils.ExByteBuffer;

/**
 * Convert WellKnownBinary to CalnovanMiniX(GMX), the inverse of GMX2WKB.
 *
 *<pre>
 *     GMX carries no byte-order flag: it is written in the output buffer's order.
 *     Point            type(1), float x, float y
 *     LineString       type(2), seq
 *     Polygon          type(3), int rings, seq * rings (exterior first)
 *     Multi/Collection type(4..7), int num, part * num (each part with its own type byte)
 *     seq              int count, int unit, int x, int y, (zip(prev x - x), zip(prev y - y)) * (count-1)
 *                      (coordinate = value / unit)
 *</pre>
 */
public final class WKB2GMX
{

	/**
	 * @param scale  GMX unit: coordinates are kept as round(value * scale)
	 */
	public static void convert(ExByteBuffer wkb, ExByteBuffer buff, int scale)
	{
		try{
			WKB2GMX.writeGeometry(wkb, buff, scale);
		}catch(Throwable ex){
			throw sneakyThrow(ex);
		}
	}

	/* writeGeometry
	 */
	private static void writeGeometry(ExByteBuffer wkb, ExByteBuffer buff, int scale) throws Exception
	{
		int type = WKB2GEOM.readType(wkb);
		buff.put((byte)type);

		switch(type)
		{
		case 1:
			buff.putFloat((float)wkb.getDouble());
			buff.putFloat((float)wkb.getDouble());
			break;

		case 2:
			WKB2GMX.writeCoordinates(wkb, buff, scale);
			break;

		case 3:
			int rings = wkb.getInt();
			buff.putInt(rings);

			for(int i=0; i<rings; i++){
				WKB2GMX.writeCoordinates(wkb, buff, scale);
			}
			break;

		case 4:
		case 5:
		case 6:
		case 7:
			int num = wkb.getInt();
			buff.putInt(num);

			for(int i=0; i<num; i++){
				WKB2GMX.writeGeometry(wkb, buff, scale);
			}
			break;

		default:
			throw new Exception(" Invalid WKB Type. " + type);
		}
	}

	/* writeCoordinates
	 */
	private static void writeCoordinates(ExByteBuffer wkb, ExByteBuffer buff, int scale)
	{
		int numPoints = wkb.getInt();
		buff.putInt(numPoints);
		buff.putInt(scale);

		int px = 0;
		int py = 0;

		for(int i=0; i<numPoints; i++){

			int x = (int)Math.round(wkb.getDouble() * scale);
			int y = (int)Math.round(wkb.getDouble() * scale);

			if(i == 0){
				buff.putInt(x);
				buff.putInt(y);
			}else{
				GMX.zip(px - x, buff);
				GMX.zip(py - y, buff);
			}
			px = x;
			py = y;
		}
	}

	/* rethrows the given throwable unchanged, checked or not
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}

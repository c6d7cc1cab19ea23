/*
 * Holds one x/y pair as doubles and reads or writes it at a ByteBuffer's position as two
 * little-endian doubles, 16 bytes in all, leaving the buffer set to little-endian order.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpCoord {

	public double x;
	public double y;
	
	public ShpCoord(double x_, double y_)
	{
		x = x_;
		y = y_;
	}
	
	public ShpCoord(ByteBuffer data) 
	{
		data.order(ByteOrder.LITTLE_ENDIAN);
		x=data.getDouble();
		y=data.getDouble();
	}

	public void write(ByteBuffer data)
	{
		data.order(ByteOrder.LITTLE_ENDIAN);
		data.putDouble(x);
		data.putDouble(y);
	}
	
	/**
	 * Compares exactly with !=, so 0.0 equals -0.0 and a NaN coordinate never matches.
	 */
	public boolean equals(ShpCoord c)
	{
		if(x!=c.x)
			return false;
		if(y!=c.y)
			return false;
		return true;
	}

	public String toString() {
		return new StringBuilder().append(String.valueOf(x)).append(" ").append(String.valueOf(y)).toString();
	}
    
}

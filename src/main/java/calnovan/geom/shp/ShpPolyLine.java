/*
 * Models a record of one or more coordinate sequences, held as one array per part plus each part's
 * start index in the flat point list. Parsing splits the flat list back into parts by those
 * starts, and writing flattens them again in the same order, little-endian.
 */
package calnovan.geom.shp;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpPolyLine extends ShpShape {

	public int numParts = 0;
	public int numPoints = 0;

	public int[] parts = null;

	public ShpCoord[][] points = null;

	public ShpPolyLine(ShpCoord[][] points) {

		this.sType = ShpShape.POLYLINE;

		this.env = new ShpEnvelope();

		this.points = points;

		this.numParts = points.length;

		// Calculate parts[]
		this.parts = new int[points.length];
		// Each start is the previous start plus the previous part's length, so parts of 3 and 2
		// points give starts 0 and 3 and a total of 5.
		parts[0] = 0;

		for (int i = 0; i < this.points.length; i++) {

			ShpCoord[] po = this.points[i];

			if (i > 0)
				parts[i] = parts[i - 1] + this.points[i - 1].length;

			for (int j = 0; j < po.length; j++) {
				this.env.expandToInclude(po[j].x, po[j].y);
				this.numPoints++;
			}

		}

	}

	public ShpPolyLine(ShpEnvelope env, int numParts, int numPoints, int[] parts, ShpCoord[][] points) {

		this.env = env;

		this.sType = ShpShape.POLYLINE;

		this.numParts = numParts;

		this.numPoints = numPoints;

		this.parts = parts;

		this.points = points;

	}

	public ShpPolyLine(ByteBuffer bb) {

		// skip shape type ("int")
		bb.position(bb.position() + 4);

		this.env = new ShpEnvelope(new ShpCoord(bb), new ShpCoord(bb));

		this.sType = ShpShape.POLYLINE;

		bb.order(ByteOrder.LITTLE_ENDIAN);

		this.numParts = bb.getInt();

		this.numPoints = bb.getInt();

		// Counts are checked against the bytes left before each allocation: 4 bytes per start
		// index here, and 16 per point below.
		if (numParts < 0 || numPoints < 0 || numParts > bb.remaining() / 4)
			throw new BufferUnderflowException();

		this.parts = new int[numParts];

		for (int i = 0; i < numParts; i++)
			parts[i] = bb.getInt();

		if (numPoints > bb.remaining() / 16)
			throw new BufferUnderflowException();

		this.points = new ShpCoord[numParts][];

		for (int i = 0; i < numParts; i++) {

			int from = parts[i];
			int to = -1;

			// A part runs up to one before the next start, and the last part runs to the final
			// point: with 5 points and starts 0 and 3, the parts hold 0..2 and 3..4.
			if (i == numParts - 1)
				to = numPoints - 1;
			else
				to = parts[i + 1] - 1;

			// Computed in long so start values near the int limits cannot wrap; starts that
			// decrease make the count negative, and that is rejected.
			long count = ((long) to - from) + 1;
			if (count < 0 || count > bb.remaining() / 16)
				throw new BufferUnderflowException();

			points[i] = new ShpCoord[(to - from) + 1];

			for (int k = 0; k < (to - from) + 1; k++)
				points[i][k] = new ShpCoord(bb);

		}

	}

	public void write(ByteBuffer bb) {

		bb.order(ByteOrder.LITTLE_ENDIAN);

		bb.putInt(this.sType);

		this.env.write(bb);

		bb.putInt(this.numParts);

		bb.putInt(this.numPoints);

		for (int i = 0; i < this.numParts; i++)
			bb.putInt(parts[i]);

		for (int i = 0; i < points.length; i++) {

			for (int j = 0; j < points[i].length; j++) {

				points[i][j].write(bb);

			}

		}

	}

	public ShpCoord[][] getShpPoints() {
		return this.points;
	}

	public int getNumPoints() {
		return numPoints;
	}

	public int[] getParts() {
		return parts;
	}

	public int getNumParts() {
		return numParts;
	}

	public int getSize() {
		// Two parts with 5 points take 44 + 8 + 80 = 132 bytes.
		return (4 + 32 + 4 + 4) + (numParts * 4) + (numPoints * 16);
	}

	public String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append("ShpPolyLine(");

		for (int i = 0; i < points.length; i++) {

			sb.append("(");

			sb.append("(");
			sb.append(points[i][0]);
			sb.append(")");

			for (int j = 1; j < points[i].length; j++) {

				sb.append("(");
				sb.append(points[i][j]);
				sb.append(")");

			}

			sb.append(")");
		}

		sb.append(")");

		return sb.toString();

	}
}

/*
 * Stores an ellipsoid's uppercased name, its semi-major axis, the inverse flattening as given (OF)
 * and the flattening (F). Equality compares only the names, ignoring case.
 */
package calnovan.io.geotrans;

public class Ellipsoid {

	public String name = null;

	public double A;

	public double F;

	public double OF;

	public Ellipsoid(String name, double a, double f) {
		this.name = name.toUpperCase();
		if (this.name.equalsIgnoreCase("wgs84"))
			this.name = "GRS80";
		// An inverse flattening that rounds to 298.257224 at six decimals is replaced by
		// 298.257222101 before F is derived.
		String ivsf = String.format("%.6f", f);
		double d = Double.parseDouble(ivsf);
		if (d == 298.257224)
			f = 298.257222101;

		this.A = a;
		this.OF = f;
		this.F = 1.0 / f;
	}

	public boolean equals(Ellipsoid elps) {
		if (this.name.equalsIgnoreCase(elps.name))
			return true;
		else
			return false;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("name=").append(name);
		sb.append(",a=").append(A);
		sb.append(",f=").append(F);
		return sb.toString();
	}
}

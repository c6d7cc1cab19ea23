/*
 * Converts angles between decimal degrees, a packed D.MMSSsss text, a degree-minute-second triple
 * and a DDDMM.mmmm number, and formats them as D-MM-SS text. DEG2DMS writes the packed form that
 * valueOf parses, so formatDEG reaches display text through both.
 */
package calnovan.io.geotrans;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DMS {
	public int d;
	public int m;
	public double s;

	public DMS(int d, int m, double s) {
		this.d = d;
		this.m = m;
		this.s = s;
	}

	/**
	 * Splits at the first dot into two minute digits, two whole-second digits and the rest as the
	 * fraction, so "127.302512" gives 127, 30 and 25.12. Without a dot, or with fewer than four
	 * digits after it, substring throws.
	 */
	public static DMS valueOf(String dms) {
		int p = dms.indexOf(".");
		String sd = dms.substring(0, p);
		String sm = dms.substring(p + 1, p + 3);
		String ss = dms.substring(p + 3, p + 5) + "." + dms.substring(p + 5);

		int deg = Integer.parseInt(sd);
		int min = Integer.parseInt(sm);
		double sec = Double.parseDouble(ss);

		return new DMS(deg, min, sec);
	}

	public static double DMS2DEG(String sdms) {
		DMS dms = valueOf(sdms);
		// The sign is read from the text, as "-0.3000" parses to 0 degrees.
		int sign = sdms.startsWith("-") ? -1 : 1;
		double deg = Math.abs(dms.d) + dms.m / 60. + dms.s
				/ 3600.;
		return deg * sign;
	}

	public static String formatDMS(String sdms) {
		DMS dms = valueOf(sdms);
		// Puts back the minus sign lost when the degrees parse to zero, so "-0.3000" gives
		// "-0-30-00".
		return (dms.d == 0 && sdms.startsWith("-") ? "-" : "") + dms.toString();
	}

	public static String formatDEG(double deg) {
		return formatDMS(DMS.DEG2DMS(deg));
	}

	// converts a DDDMM.mmmm value to decimal degrees
	public static double GPS2DEG(double dms) {
		int sign = (int) Math.signum(dms);
		dms = Math.abs(dms);
		// Example: 3730.5 gives d = 37 and 37 + 30.5/60 = 37.508333.
		int d = (int) (dms / 100.0);
		double deg = d + (dms - d * 100.0) / 60.;
		return deg * sign;
	}

	public static double DMS2DEG(int deg, int min, double sec) {
		int sign = deg < 0 ? -1 : 1;
		deg = Math.abs(deg);
		double ddd = deg + min / 60. + sec / 3600.;
		return ddd * sign;
	}

	// encodes decimal degrees as a D.MMSSsss number string
	public static String DEG2DMS(double fDeg) {
		int sign = (int) Math.signum(fDeg);
		double absDeg = Math.abs(fDeg);

		int iDeg = (int) absDeg;
		int iMin = (int) ((absDeg - iDeg) * 60.0);
		double fSec = (absDeg - iDeg - iMin / 60.) * 3600.0;

		// Floating error can leave the seconds slightly negative or just below 60. These steps
		// borrow or carry a minute, and 60 minutes carry into the degrees.
		if (fSec < 0) {
			iMin--;
			fSec += 60.0;
		}
		if (fSec > 59.99999) {
			fSec = 0.0;
			iMin++;
		}
		if (iMin >= 60) {
			iMin = 0;
			iDeg++;
		}

		iDeg *= sign;
		double ddd = sign * (Math.abs(iDeg) + iMin / 60. + fSec / 3600.);
		// Checks the rebuilt angle to within 1e-8 degree. On a larger gap a warning goes to
		// standard output and the string is still returned.
		if (Math.abs(fDeg - ddd) > 0.00000001) {
			System.out.println("각도: " + fDeg + " > 도분초:  허용오차 초과");
		}

		// Packs the parts as D.MMSS: 127 deg 30 min 25.12 sec gives 127 + 0.30 + 0.002512,
		// "127.302512", the form valueOf reads; the four MMSS digits are always written, so
		// 127 deg 30 min gives "127.3000".
		String dms = new DecimalFormat("0.0000########", DecimalFormatSymbols.getInstance(Locale.ROOT))
				.format((Math.abs(iDeg) + iMin / 100. + fSec / 10000.) * sign);
		return dms;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(40);
		sb.append(d).append("-");
		sb.append(new DecimalFormat("00").format(m)).append("-");
		sb.append(new DecimalFormat("00.########").format(s));
		return sb.toString();
	}

}

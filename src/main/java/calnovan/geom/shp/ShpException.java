/*
 * Checked exception whose toString gives the message passed in, or "ShpException" when none is
 * given.
 */
package calnovan.geom.shp;

public class ShpException extends Exception {

	private String message = "ShpException";

	public ShpException() {
		super();
	}

	public ShpException(String message) {
		super();
		this.message = message;
	}

	public String toString() {
		return this.message;
	}

}

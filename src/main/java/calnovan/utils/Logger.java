package calnovan.utils;

/**
 * A log that LogManager keeps by name and closes. Its callers hand in the implementation.
 */
public interface Logger {

	void close();
}

/*
 * Collects static I/O helpers: closing of streams and connection objects that skips null,
 * stack-trace text builders, error replies framed with DataIO constants, and byte copying between
 * streams. None of the methods keep state, so they can be called in any order.
 */
package calnovan.utils;

import calnovan.io.Connector;
import calnovan.io.DataIO;
import calnovan.io.DataInput;
import calnovan.io.DataOutput;
import calnovan.io.Request;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

public class IOUtil {

	/**
	 * Close IO resources.
	 */
	public static void close(Connector connector, DataInput input) {
		// The connector closes before the input is cleaned up; if connector.close throws, cleanUp
		// is not reached.
		if(connector != null) connector.close();
		if(input != null) input.cleanUp();
	}
	
	/**
	 * Close IO resources.
	 */
	public static void close(Connector connector, DataInput input, Request request) {
		close(connector, input);
		if(request != null) request.cleanUp();
	}
	
	public static String getStackTrace(Throwable t) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		t.printStackTrace(pw);
		pw.flush();
		// The platform default charset turns the printed bytes back into text.
		return baos.toString();
	}

	public static String getStackTrace2(Throwable t) {
		if (t != null) {
            final StringBuilder msg = new StringBuilder(100);
            msg.append(t.getMessage()).append("\n");
            msg.append(t.getClass().getName()).append("\n");

            final StackTraceElement[] ste = t.getStackTrace();
            msg.append(IOUtil.stackTraceToString(ste));
            return msg.toString();
		}
		return "No Throwable given.";
	}
	
	public static String stackTraceToString(final StackTraceElement[] ste) {
        final StringBuilder msg = new StringBuilder(50);
        for (int i = 0; i < ste.length; i++) {
            msg.append(ste[i].getClassName() + " ");
            msg.append(ste[i].getFileName() + " ");
            msg.append(ste[i].getMethodName() + "(");
            msg.append(ste[i].getLineNumber() + ")\n");
        }
        return msg.toString();
    }

	public static String dump(Point2D.Double[] val) {
		StringBuilder sb = new StringBuilder();
		// Each point ends with the separator, so points (1,2) and (3,4) give 1.0,2.0 / 3.0,4.0 /
		// with a trailing slash.
		for(int i=0;i<val.length;i++) sb.append(val[i].x + "," + val[i].y).append(" / ");
		return sb.toString();
	}
	
	/**
	 * Send Error Message.
	 */
	public static void sendError(OutputStream out, String error) throws IOException {
		// The message takes bytes.length + 15 bytes; the text is UTF-8, as DataInput.getString reads it.
		byte[] bytes = error.getBytes("UTF-8");
		ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 15);
		try {
			buffer.order(ByteOrder.BIG_ENDIAN);
			buffer.put(DataIO.STATUS_ERROR);     //go back error
			// The record length counts the 4-byte text length plus the text: for the text oops it
			// is 8, in a 19-byte buffer.
			buffer.putInt(bytes.length + 4);
			buffer.put(DataIO.UNCOMPRESS);
			buffer.putInt(bytes.length);
			buffer.put(bytes);
			buffer.putInt(DataIO.END_OF_PACKET);
			buffer.put((byte)-1);
			buffer.flip();
			byte[] b = new byte[buffer.remaining()];
			buffer.get(b);
			out.write(b);
			out.flush();
		}
		catch(Exception e) {
			// Any failure, including one from out.write, leaves as an IOException whose message is
			// the formatted stack trace.
			throw new IOException(getStackTrace(e));
		}
		finally {
			buffer.clear();
		}
	}
	
	/**
	 * Send Error Message.
	 */
	public static void sendError(SocketChannel channel, String error, DataOutput dataOutput) throws IOException {
		// The reply is a header, one record holding the text at index 1, and the tailer, followed
		// by a flush.
		dataOutput.registerChannel(channel);
		dataOutput.writeHeader(DataIO.STATUS_ERROR);
		dataOutput.setString(1, error);
		dataOutput.writeRecord();
		dataOutput.writeTailer();
		dataOutput.flush();
		
	}
	
	
	public static void copyStream(InputStream in, OutputStream out) {
		try {
			byte[] b = new byte[1024 * 4];
			int len;
			while ( (len = in.read(b)) >= 0) {
				out.write(b, 0, len);
			}
			out.flush();
		}
		catch (Throwable t) {
			// Checked exceptions from the streams pass through thrown unwrapped, so this overload
			// declares none yet can still throw IOException.
			throw thrown(t);
		}
	}
	
	public static void copyStream(InputStream in, OutputStream out, long maxBytes) throws IOException {
		byte[] b = new byte[1024 * 4];
		int len;
		long total = 0;
		
		while ( (len = in.read(b)) >= 0) {
			out.write(b, 0, len);
			total += len;
			// The limit is tested after each write, so bytes past maxBytes are already written
			// when this throws; with maxBytes 5000 and full 4096-byte reads it throws at 8192
			// bytes. Exactly maxBytes is accepted.
			if(total > maxBytes) {
				throw new IOException("Stream size limit exceeded. " + maxBytes);
			}
		}
		out.flush();
	}
	
	public static void close(OutputStream out) {
		if(out == null) return;	
		try {
			// A close failure is swallowed, so the caller gets no signal of it.
			out.close();
		}
		catch (Exception e2) {}
	}
	
	public static void close(InputStream in) {
		if(in == null) return;
		try {
			in.close();
		}
		catch (Exception e2) {}
	}
	
	public static void close(Writer out) {
		if(out == null) return;
		try {
			out.close();
		}
		catch (Exception e2) {}
	}
	
	public static void close(Reader out) {
		if(out == null) return;
		try {
			out.close();
		}
		catch (Exception e2) {}
	}
	
	/**
	 * Rethrows any throwable without declaring it.
	 */
    @SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException thrown(Throwable t) throws T {
        // T is inferred as RuntimeException at the call site and the unchecked cast does nothing
        // at run time, so the original throwable is rethrown unchanged; the return type only lets
        // callers write throw thrown(t).
        throw (T)t; // rely on vacuous cast
    }	
	
}

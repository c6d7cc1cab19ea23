/*
 * Writes a shapefile as three files under one base path, appending a shape and its attribute row
 * together as one record. open must come first, and writeHeader writes the shp header and then the
 * dbf header. close closes the writers and then the files.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ShapeFileWriter 
{
	private DBaseWriter dbfWriter;
	private ShpWriter shpWriter;

    private RandomAccessFile dbfFile = null;
    private RandomAccessFile shpFile = null;
    private RandomAccessFile shxFile = null;
    
	public ShapeFileWriter() 
	{
	}
	
	/**
	 * The base path gets .dbf, .shp and .shx appended, and autoWriteHeader goes to both writers.
	 */
	public void open(
			String filePath, DBaseHeader header, int shpType, boolean autoWriteHeader) throws IOException
	{
		// Mode "rw" creates a file that does not exist and opens an existing one without
		// truncating it.
		dbfFile=new RandomAccessFile(filePath+".dbf","rw");
		shpFile=new RandomAccessFile(filePath+".shp","rw");
		shxFile=new RandomAccessFile(filePath+".shx","rw");
		
		dbfWriter=new DBaseWriter(dbfFile.getChannel(),header,autoWriteHeader);
		shpWriter=new ShpWriter(shpFile.getChannel(),shxFile.getChannel(), shpType,autoWriteHeader);
	}
	
	public void append(ShpShape shp, Object[] values) throws ShpException,IOException
	{
		// The shape is written before its values, so if the shape writer throws, that row's
		// attributes are not written.
		shpWriter.append(shp);
		dbfWriter.append(values);
	}
	
	public DBaseWriter getDBaseWriter()
	{
		return dbfWriter;
	}
	
	public ShpWriter getShpWriter()
	{
		return shpWriter;
	}
	
	public void writeHeader() throws IOException
	{
		shpWriter.writeHeader();
		dbfWriter.writeHeader();
	}
	
	public void close() {
		// The writer closes are not wrapped, unlike the three file closes after them, each of
		// which ignores its own exception.
		dbfWriter.close();
		shpWriter.close();
		try{dbfFile.close();}catch(Exception e){};
		try{shpFile.close();}catch(Exception e){};
		try{shxFile.close();}catch(Exception e){};
	}

}

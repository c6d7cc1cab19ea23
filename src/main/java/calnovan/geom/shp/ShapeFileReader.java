/*
 * Opens the .dbf, .shp and .shx files that share one base path, read-only, and steps through them
 * together: each next moves the attribute reader and then the shape reader by one record. After
 * next returns true, the field getters read the dbf reader's current record and getShape returns
 * the shape reader's current shape. open must come first, and close releases the readers and then
 * the files.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ShpReader 와 DBaseReader를 가지고 통합Data 읽는 클래스
 */
public class ShapeFileReader 
{
	private DBaseReader dbfReader;
    private ShpReader shpReader;

    private RandomAccessFile dbfFile = null;
    private RandomAccessFile shpFile = null;
    private RandomAccessFile shxFile = null;
    
	public ShapeFileReader()
	{
		
	}

	public void open(String filePath) throws IOException
	{
		dbfFile=new RandomAccessFile(filePath+".dbf","r");
		shpFile=new RandomAccessFile(filePath+".shp","r");
		shxFile=new RandomAccessFile(filePath+".shx","r");

		dbfReader=new DBaseReader(dbfFile.getChannel());
		shpReader=new ShpReader(shpFile.getChannel(),shxFile.getChannel());
	}
		
	public boolean next() throws ShpException,IOException
    {
		// The dbf side is advanced first, so if it ends the shape reader is not moved; if only the
		// shape side ends, the dbf reader has already moved one record.
		if(!dbfReader.next())
			return false;
		
		if(!shpReader.next())
			return false;
		
		return true;
    }

	public String getString(int fieldNo) throws ShpException
	{
		return dbfReader.getString(fieldNo);
	}
	
	public long getLong(int fieldNo) throws ShpException
	{
		return dbfReader.getLong(fieldNo);
	}
	
	public float getFloat(int fieldNo) throws ShpException
	{
		return dbfReader.getFloat(fieldNo);
	}

	public double getDouble(int fieldNo) throws ShpException
	{
		return dbfReader.getDouble(fieldNo);
	}

	public boolean getBoolean(int fieldNo) throws ShpException
	{
		return dbfReader.getBoolean(fieldNo);
	}
	
	public ShpShape getShape()
	{
		return shpReader.getShape();
	}
	
	public DBaseReader getDBaseReader()
	{
		return dbfReader;
	}
	
	public ShpReader getShpReader()
	{
		return shpReader;
	}
	
	public void close() 
	{
		// Each close has its own try so that one failure does not stop the rest, and the readers
		// are closed before the files under them.
		try{dbfReader.close();}catch(Exception e){};
		try{shpReader.close();}catch(Exception e){};
		try{dbfFile.close(); }catch(Exception e){};
		try{shpFile.close(); }catch(Exception e){};
		try{shxFile.close(); }catch(Exception e){};
	}
}

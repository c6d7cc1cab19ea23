/*
 * Serves shapefile records for envelope queries and builds an in-memory RTree of record envelopes
 * during its first read of the files. open opens the three files and bounds the RTree with the shp
 * header's envelope. execute starts a query; each next then either replays RTree hits by random
 * reads or reads the next unindexed record in order and indexes it. getGeometry turns the current
 * record into an XGeometry that carries the dbf fields as properties.
 */
package calnovan.geom.shp;

import app.rtree.Pair;
import app.rtree.RTree;

import calnovan.geom.Coordinate;
import calnovan.geom.Envelope;
import calnovan.geom.TypeDef;
import calnovan.geom.XGeometry;
import calnovan.io.XColumn;
import calnovan.io.geotrans.GeoTrans;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 간단한 공간DataStore In Memory 초간단 RTree Indexed
 */
public class ShpDataStore
{
	/**
	 * The RTree is filled during the sequential pass; each query takes the records indexed so far
	 * from it.
	 */
	private RTree spatialIndex=null;
	/**
	 * Counts the records inserted into the RTree; once it equals the shp record count, next serves
	 * only RTree hits.
	 */
	private long indexCount=0;
	/**
	 * These are the file pointers where the sequential pass resumes, kept because reads of indexed
	 * records move the same files.
	 */
	private long dbfPosition;
	private long shpPosition;
	private long shxPosition;

	private DBaseReader dbfReader;
    private ShpReader shpReader;

    private RandomAccessFile dbfFile = null;
    private RandomAccessFile shpFile = null;
    private RandomAccessFile shxFile = null;
    
    /**
     * Numbers the geometries handed out, with execute restarting it at 100.
     */
    private long nextGid=100L;

    private ShpShape currentShape=null;
    /**
     * Holds the RTree hits still to return, each a Pair of a ShpIndexRecord and a Long dbf record
     * position.
     */
    private LinkedList pendingRecords=null;
    
	public ShpDataStore() {
	}
	
	public void open(String filePath) throws IOException
	{
		dbfFile=new RandomAccessFile(filePath+".dbf","r");
		shpFile=new RandomAccessFile(filePath+".shp","r");
		shxFile=new RandomAccessFile(filePath+".shx","r");

		dbfReader=new DBaseReader(dbfFile.getChannel());
		shpReader=new ShpReader(shpFile.getChannel(),shxFile.getChannel());
		
		// The pointers are taken after the readers are built, so the sequential pass starts
		// wherever reader construction left each file.
		dbfPosition=dbfFile.getFilePointer();
		shxPosition=shxFile.getFilePointer();
		shpPosition=shpFile.getFilePointer();
		
		// The RTree bounds are narrowed to float, as are all envelopes put into or searched in it.
		ShpEnvelope shpEnvelope=shpReader.getShpHeader().getEnvelope();
		float[] boundary=new float[]{
				(float)shpEnvelope.minx,(float)shpEnvelope.miny,
				(float)shpEnvelope.maxx,(float)shpEnvelope.maxy};
		this.spatialIndex=new RTree(boundary,0);
	}
	
	public long getShpRecords()
	{
		return shpReader.getNumRecords();
	}
	
	public long getIndexCounts()
	{
		return indexCount;
	}
		
	/**
	 * 조회 상태를 초기화하고, 이미 인덱싱된 레코드 중 envelope 범위의 후보 레코드를 RTree에서 찾는다.
	 */
	public void execute(Envelope envelop)
	{
		currentShape=null;
		pendingRecords=null;
		
		nextGid=100L;

		float minX=(float)envelop.minx;
		float minY=(float)envelop.miny;
		float maxX=(float)envelop.maxx;
		float maxY=(float)envelop.maxy;
		float[] boundary=new float[]{minX,minY,maxX,maxY}; 
		// Records indexed by an earlier, unfinished pass come from the RTree first; until every
		// record has been indexed, next() then returns each remaining record whatever the envelope.
		if(indexCount>0)
		{
			pendingRecords=this.spatialIndex.search(boundary);
		}
	}
	
	public synchronized boolean next() throws ShpException,IOException
    {
		currentShape=null;
		// Index mode is used when the pass has finished or hits remain, and the sequential pass
		// resumes only once the hits are used up.
		if(shpReader.getNumRecords()==indexCount || (this.pendingRecords!=null && !this.pendingRecords.isEmpty()))
		{
			// Once every record is indexed, a query that has no hits, or no execute call, returns
			// false at once.
			if(this.pendingRecords==null || this.pendingRecords.isEmpty())
				return false;
	    	Pair pair=(Pair)this.pendingRecords.removeFirst();
	    	if(pair==null)
	    		return false;
	    		
	    	currentShape=shpReader.readShape(
	    			((ShpIndexRecord)pair.first).getOffset(),((ShpIndexRecord)pair.first).getLength());	    	
	    	// The dbf reader is moved to the stored position, so its next reads that record's row.
	    	dbfReader.position(((Long)pair.second).longValue());
			return dbfReader.next();
		}
		else
		{
			// These seeks restore the pass's positions after index-mode reads, and each
			// RandomAccessFile shares its position with the channel given to its reader.
			dbfFile.seek(dbfPosition);
			shxFile.seek(shxPosition);
			shpFile.seek(shpPosition);
			
			if(!dbfReader.next())
				return false;
			
			if(!shpReader.next())
				return false;
			
			currentShape=shpReader.getShape();
			if(currentShape==null)
				return false;
			
			//indexing;
			ShpEnvelope shpEnvelope=currentShape.getEnvelope();
			float minX=(float)shpEnvelope.minx;
			float minY=(float)shpEnvelope.miny;
			float maxX=(float)shpEnvelope.maxx;
			float maxY=(float)shpEnvelope.maxy;
			float[] boundary=new float[]{minX,minY,maxX,maxY}; 
			// The stored Long is the dbf position reported after this row was read, which index
			// mode later passes to position.
			spatialIndex.insert(boundary,new Pair(shpReader.getIndexRecord(),Long.valueOf(dbfReader.getRecordPosition()))); 
			indexCount++;

			// The positions are saved after the read so that the next sequential step continues
			// after this record.
			dbfPosition=dbfFile.getFilePointer();
			shxPosition=shxFile.getFilePointer();
			shpPosition=shpFile.getFilePointer();
			
			return true;
		}
    }

	public XGeometry getGeometry(GeoTrans trans) throws ShpException
	{
		if(currentShape==null)
			return null;
		
		XGeometry geom;
		HashMap props=new HashMap();
		DBaseField dbfField;
		ArrayList dbfFields=dbfReader.getDBaseFileHeader().getFields();
		for(int i=0;i<dbfFields.size();i++)
		{
			dbfField=(DBaseField) dbfFields.get(i);
			// Numeric fields with no decimals become Long and the rest Double; types not listed
			// here are skipped, and a repeated field name overwrites the earlier value.
			switch(dbfField.getType())
			{
				case DBaseField.D_TYPE:
				case DBaseField.L_TYPE:
				case DBaseField.C_TYPE:
					props.put(dbfField.getName(),dbfReader.getString(i));
					break;
				case DBaseField.F_TYPE:
					props.put(dbfField.getName(),dbfReader.getDouble(i));
					break;
				case DBaseField.N_TYPE:
					int dDot=dbfField.getDecimalCount();
					if(dDot<0) dDot=6;
					if(dDot==0)
						props.put(dbfField.getName(),dbfReader.getLong(i));
					else
						props.put(dbfField.getName(),dbfReader.getDouble(i));
					break;
				default :
					continue;
			}
		}
		// When convert returns null, the properties built above are dropped; otherwise _gid
		// follows query order, so the third geometry after execute gets 102.
		if((geom=SHP2GEOM.convert(currentShape,trans))!=null)
		{
			Coordinate labelLocate=geom.getLabelLocate();
			props.put("_gid",Long.valueOf(this.nextGid++));
			props.put("_annox",Double.valueOf(labelLocate.x));
			props.put("_annoy",Double.valueOf(labelLocate.y));
			geom.setProperties(props);
		}
		return geom;
	}
	
    public ArrayList getXColumns()
    {
    	ArrayList cols=new ArrayList();
    	DBaseField dbfField;
    	for(Iterator it=dbfReader.getHeader().getFields().iterator();
    		it.hasNext();)
    	{
    		dbfField=(DBaseField)it.next();
    		cols.add(getXColumn(dbfField));    		
    	}
    	return cols;
    }
    
    public static XColumn getXColumn(DBaseField dbfField)
	{
    	char dType=dbfField.getType();
    	int dLen=dbfField.getLength();
		int dDot=dbfField.getDecimalCount();
		XColumn xColumn=null;
		switch(dType)
		{
			case DBaseField.D_TYPE:
			case DBaseField.C_TYPE:
			case DBaseField.L_TYPE:
				// String sizes are the field length, or "256" when the length is zero or less.
				if(dLen<=0) dLen=256;
				xColumn=new XColumn(dbfField.getName(),TypeDef.STRING_TYPE);
				xColumn.setSize(String.valueOf(dLen));
				return xColumn;
			case DBaseField.F_TYPE:
			case DBaseField.N_TYPE:
				if(dDot<0) dDot=6;
				if(dDot==0)
				{
					xColumn=new XColumn(dbfField.getName(),TypeDef.LONG_TYPE);
					xColumn.setSize(String.valueOf(dLen));
				}
				else if(dDot>0)
				{
					xColumn=new XColumn(dbfField.getName(),TypeDef.DOUBLE_TYPE);
					// A numeric field of length 12 with 3 decimals gives DOUBLE with size "12,3".
					xColumn.setSize(new StringBuilder().append(dLen).append(",").append(dDot).toString());
				}
				else break;
				return xColumn;
			default :
				break;
		}
		throw new UnsupportedOperationException("Not supported DBaseField Format. : "+dType);
	}

	public static int geomType(int shpType)
	{
		switch(shpType)
		{
			case ShpShape.MULTI_POINT:
				return TypeDef.MULTIPOINT;
			case ShpShape.POINT:
				return TypeDef.POINT;
			// PolyLine and Polygon map to the multi types, matching what SHP2GEOM.convert returns
			// for them.
			case ShpShape.POLYLINE:
				return TypeDef.MULTILINESTRING;
			case ShpShape.POLYGON:
				return TypeDef.MULTIPOLYGON;
		}
		throw new UnsupportedOperationException("Not supported DBaseField Format. : "+shpType);
	}

	public void close() 
	{
		// The index is cleared first, then the readers and then the files are closed, and each
		// close ignores its own exception.
		try{spatialIndex.clear();}catch(Exception e){};
		try{dbfReader.close();}catch(Exception e){};
		try{shpReader.close();}catch(Exception e){};
		try{dbfFile.close(); }catch(Exception e){};
		try{shpFile.close(); }catch(Exception e){};
		try{shxFile.close(); }catch(Exception e){};
	}
}

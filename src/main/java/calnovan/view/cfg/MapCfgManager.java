/*
 * Loads map configuration parts: it attaches symbol and fill-pattern images to a MapCfg, either
 * from .png/.gif files under a path prefix or from rows fetched through a Connector, and it builds
 * a MapCfg from a stored style document. The query methods share one sequence: open the connector,
 * execute the request into a DataInput through an 8192-byte direct buffer, read the header, then
 * read rows when the status is OK, or join the error text into an exception otherwise. The
 * connector, input and request are closed in finally. ensureConnector rebuilds every
 * BrokerConnector in a config to use one connector's URL.
 */
package calnovan.view.cfg;

import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.ReqSelect;
import calnovan.io.XColumn;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.view.LayerInfo;
import calnovan.view.style.FillStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import javax.imageio.ImageIO;

/**
 * Map 설정을 로딩하는 클래스이다.  
 * 
 */
public class MapCfgManager
{
	/**
	 * The uri is prefixed directly to each name, so a directory needs its trailing separator; for
	 * example, uri "img/" and name "tree" try "img/tree.png" first.
	 */
	@SuppressWarnings("unchecked")
	public static void loadImages(MapCfg cfg, String uri )
	{
		try {
			SymbolStyle ss;
			FillStyle fs;
			String name;
			File file;

			// The first image that cannot be loaded throws, which stops the loop, so later styles
			// get no images.
			for( Style style : (Collection<Style>) cfg.getStyles().values() ) {
				// symbol load
				if ( (!StrUtil.isEmpty((name = ((ss = style.getSymbolStyle()) == null ? null :ss.getName()) ))) ) {
					// The .png file wins; .gif is chosen whenever the .png is absent, without
					// checking that it exists, so a missing .gif fails in ImageIO.read and is
					// reported with the name.
					if ( !(file = new File(uri+name+".png")).exists() ) {
						file = new File(uri+name+".gif");
					}
					try{
						ss.setImage( ImageIO.read(file) );
					}catch(Exception e){ throw new Exception("SymbolImage is not found. > "+ name );}
				} 
				// pattern load
				if ( (!StrUtil.isEmpty((name = ((fs = style.getFillStyle()) == null ? null :fs.getPaintName()) ))) ) {
					// Names starting with "@HATCH_" are drawn from the fill's own color and hatch
					// size instead of being read from disk.
					if ( name.startsWith("@HATCH_")) {
						// hatch 
						try {
							fs.setPaint(FillStyle.createHatch(name, fs.getColor() , fs.getHatchSize() ));
						} catch (Exception e) { throw new Exception("PatternImage is not found. > "+ name); }
					} else {
						// image
						if ( !(file = new File(uri+name+".png")).exists() ) {
							file = new File(uri+name+".gif");
						}
						try{
							fs.setPaint(ImageIO.read(file));
						}catch(Exception e){ throw new Exception("PatternImage is not found. > "+ name );}
					}
				}
			}
		} catch(Throwable t) {throw sneakyThrow(t);}
	}
	/**
	 * Reads the image rows of tableName. The six hatch patterns are registered first in blue with
	 * size 2, before any row is read.
	 */
	public static void loadImages(MapCfg cfg, String tableName, Connector connector)
	{
		try {
			ReqSelect req = new ReqSelect(tableName);
			req.addColumn(new XColumn("_type" , 27 , "" ));
			req.addColumn(new XColumn("_name" , 27 , "" ));
			req.addColumn(new XColumn("_image", 40, "" ));
			req.setTargetName("_gmx_image");
			DataInput di = new DataInput();
			ExByteBuffer exbf = ExByteBuffer.allocateDirect(8192);
			try{
				// default pattern 설정
				cfg.addPatternImage("@HATCH_H_LINE", FillStyle.createHatch("@HATCH_H_LINE", Color.BLUE, 2f));
				cfg.addPatternImage("@HATCH_V_LINE", FillStyle.createHatch("@HATCH_V_LINE", Color.BLUE, 2f));
				cfg.addPatternImage("@HATCH_F_SLASH", FillStyle.createHatch("@HATCH_F_SLASH", Color.BLUE, 2f));
				cfg.addPatternImage("@HATCH_B_SLASH", FillStyle.createHatch("@HATCH_B_SLASH", Color.BLUE, 2f));
				cfg.addPatternImage("@HATCH_GRID", FillStyle.createHatch("@HATCH_GRID", Color.BLUE, 2f));
				cfg.addPatternImage("@HATCH_DOT", FillStyle.createHatch("@HATCH_DOT", Color.BLUE, 2f));
				connector.open();
				connector.execute(req, di, exbf);
				di.readHeader();
				if ( di.getStatus() == DataInput.STATUS_OK) {
					String type, name;
					BufferedImage image;
					while (di.readMore()) {
						// Indexes 1 to 3 follow the order in which the columns were added to the
						// request.
						type = di.getString(1);
						name = di.getString(2);
						image = di.getImage(3);
						// Type "S" registers a symbol and "P" a pattern, in either case; rows with
						// any other type are skipped.
						if ( type.equalsIgnoreCase("S") ) {
							cfg.addSymbolImage(name, image);
						} else if ( type.equalsIgnoreCase("P") ) {
							cfg.addPatternImage(name, image);
						}
					}
					// This runs only once all rows have been read, so the styles see the complete
					// image set.
					cfg.applySymbolPatternImages(); // set StyleImage 
				} else {
					// When the status is not OK, each row carries error text in column 1; the
					// parts are joined into the exception message.
					String msg="";
					while (di.readMore()) msg += di.getString(1);
					throw new Exception(msg);
				}
			} catch (Exception e) {
				// Rethrowing here still lets finally close the connector, input and request.
				throw e; 
			} finally { IOUtil.close(connector, di, req); }
		} catch (Throwable t) { throw sneakyThrow(t); }
	}
	public static MapCfg loadDefaultStyle( String tableName, Connector connector , String owner)
	{
		ReqSelect req = new ReqSelect(tableName);
		req.addColumn(new XColumn("_contents" , 27 , "" ));
		req.setTargetName("_gmx_style");
		// A quote in owner is doubled, so owner "a'b" yields the clause _owner='a''b' and
		// _applied='T' .
		req.setClause(new StringBuilder().append("_owner").append("='").append(escapeQuote(owner)).append("' and ").append("_applied").append("='T' ").toString());
		return queryMapCfg(connector, req);
	}
	public static MapCfg loadStyle( String tableName, Connector connector , String owner, String title) 
	{
		ReqSelect req = new ReqSelect(tableName);
		// Unlike loadDefaultStyle, this also sets the request user to owner.
		req.setUser(owner);
		req.addColumn(new XColumn("_contents"  , 27 , "" ));
		req.setTargetName("_gmx_style");
		req.setClause(new StringBuilder().append("_owner").append("='").append(escapeQuote(owner)).append("' and ").append("_title").append("='").append(escapeQuote(title)).append("'").toString());
		return queryMapCfg(connector, req);
	}
	// doubles single quotes so a value cannot end the quoted literal in the clause
	private static String escapeQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	private static MapCfg queryMapCfg(Connector connector, ReqSelect req) {
		try {
			DataInput di = new DataInput();
			ExByteBuffer exbf = ExByteBuffer.allocateDirect(8192);
			MapCfg cfg = new MapCfg();
			try{
				connector.open();
				connector.execute(req, di, exbf);
				di.readHeader();
				if ( di.getStatus() == DataInput.STATUS_OK) {
					String cfgStr = null;
					while (di.readMore()) cfgStr = di.getString(1);
					cfg.loadCfg(cfgStr);
				} else {
					String msg="";
					while (di.readMore()) msg += di.getString(1);
					throw new Exception(msg);
				}
			} catch (Exception e) { 
				throw e;
			} finally { IOUtil.close(connector, di, req); }
			return cfg;
		} catch (Throwable t) { throw sneakyThrow(t); }
	}
	
	public static void ensureConnector(MapCfg cfg, BrokerConnector connector ) throws MalformedURLException
	{
		String[] keys;
		BrokerConnector oldConnector;
		// Each connector is removed under its key and put back under its own name, keeping its
		// broker node but taking the given connector's URL. A bad URL throws MalformedURLException
		// partway through, leaving earlier entries already replaced.
		for (int i=0,size=(keys=cfg.getConnectorKeys()).length; i<size; i++) {
			oldConnector = (BrokerConnector) cfg.removeConnector(keys[i]);
			cfg.putConnector(oldConnector.getName(), new BrokerConnector(oldConnector.getName() ,new URL(connector.getURL()), oldConnector.getBrokerNode() ));
		}
// layerinfos set
		BrokerConnector oldConn;
		ArrayList al = cfg.getLayerInfos();
		LayerInfo li;
		// Layer infos and index infos get the same rebuild, and each one needs a BrokerConnector,
		// or the cast fails.
		for (int i=0,size=al.size();i<size;i++) {
			li = (LayerInfo)al.get(i);
			oldConn = (BrokerConnector) li.getConnector();
			li.setConnector(new BrokerConnector(oldConn.getName() ,new URL(connector.getURL()), oldConn.getBrokerNode() ));
		}
// indexinfos set
		al = cfg.getIndexInfos();
		for (int i=0,size=al.size();i<size;i++) {
			li = (LayerInfo)al.get(i);
			oldConn = (BrokerConnector) li.getConnector();
			li.setConnector(new BrokerConnector(oldConn.getName() ,new URL(connector.getURL()), oldConn.getBrokerNode() ));
		}
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable leaves as is; the RuntimeException
		// return type lets callers write "throw sneakyThrow(t)" to end a path.
		throw (T) thrown;
	}
}

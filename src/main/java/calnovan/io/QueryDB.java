package calnovan.io;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Table SELECT|INSERT|DELETE|UPDATE 버퍼 관리및 DB수행 PreparedStatement Wrapper.
 *<pre>
 * 1. pstmt 정보
 *    sql:
 *          String query = INSERT|UPDATE|DELETE|SELECT ...
 *          pstmt.setQuery(query);
 *</pre>
 * 
 */
public class QueryDB {


	protected Connection         conn = null;
	protected String           query = null;
	protected PreparedStatement pstmt = null;


	/**
	 * Constructor
	 */
	public QueryDB(){
	}


	/**
	 * Constructor.
	 * @param conn Connection
	 */
	public QueryDB(Connection conn){
		this.conn = conn;
	}

    /**
	 * Constructor.
	 * @param conn Connection
	 * @param query query string
	 */
	public QueryDB(Connection conn, String query) throws SQLException{
		this.init(conn, query);
	}

	/**
	 * 초기화.
	 * @param conn Connection
	 */
	public void init(Connection conn){
		this.conn = conn;
	}
	
	/**
	 * 초기화.
	 * @param conn Connection
	 * @param query query string
	 */
	public void init(Connection conn, String query) throws SQLException{
		this.conn = conn;
		this.setQuery(query);
	}

	/**
	 * get PreparedStatement
	 */
	public PreparedStatement getStatement(){
		return pstmt;
	}




	/** UpdateCount
	 * @exception SQLException
	 */
	public int getUpdateCount() throws SQLException 
	{
		return pstmt.getUpdateCount();
	}


	/** Query 생성
	 * @param query  쿼리문
	 * @exception SQLException
	 */
	public void setQuery(String query) throws SQLException 
	{
        this.cleanUp();
		this.query = query;
		pstmt = conn.prepareStatement(query);
	}


	/** {@link PreparedStatement} Parameter 설장 setBoolean(idx, value);
	 * @param pos 
	 * @param value = true | false;
	 * @exception SQLException
	 */
	public void setBoolean(int pos, boolean value) throws SQLException 
	{
		pstmt.setBoolean(pos, value);
	}


	/** {@link PreparedStatement} Parameter 설장 setByte(idx, value);
	 * @param pos 
	 * @param value = byte type
	 * @exception SQLException
	 */
	public void setByte(int pos, byte value) throws SQLException 
	{
		pstmt.setByte(pos, value);
	}

	/** {@link PreparedStatement} Parameter 설장 setShort(idx, value);
	 * @param pos 
	 * @param value = short type
	 * @exception SQLException
	 */
	public void setShort(int pos, short value) throws SQLException 
	{
		pstmt.setShort(pos, value);
	}

	/** {@link PreparedStatement} Parameter 설장 setInt(idx, value);
	 * @param pos 
	 * @param value = int type
	 * @exception SQLException
	 */
	public void setInt(int pos, int value) throws SQLException 
	{
		pstmt.setInt(pos, value);
	}

	/** {@link PreparedStatement} Parameter 설장 setLong(idx, value);
	 * @param pos 
	 * @param value = long type
	 * @exception SQLException
	 */
	public void setLong(int pos, long value) throws SQLException 
	{
		pstmt.setLong(pos, value);
	}

	/** {@link PreparedStatement} Parameter 설장 setFloat(idx, value);
	 * @param pos 
	 * @param value = float type
	 * @exception SQLException
	 */
	public void setFloat(int pos, float value) throws SQLException 
	{
		pstmt.setFloat(pos, value);
	}

	/** {@link PreparedStatement} Parameter 설장 setDouble(idx, value);
	 * @param pos 
	 * @param value = double type
	 * @exception SQLException
	 */
	public void setDouble(int pos, double value) throws SQLException 
	{
		pstmt.setDouble(pos, value);
	}

	/** {@link PreparedStatement} Parameter 설장 setString(idx, value);
	 * @param pos 
	 * @param value = String type
	 * @exception SQLException
	 */
	public void setString(int pos, String value) throws SQLException 
	{
		if(value == null){
			value = new String("");
		}
		pstmt.setString(pos, value);
	}


	/** {@link PreparedStatement} Parameter 설장 setDate(idx, value);
	 * @param pos 
	 * @param dt = Date type
	 * @exception SQLException
	 */
	public void setDate(int pos, Date dt) throws SQLException 
	{
		if(dt == null){
			pstmt.setNull(pos, java.sql.Types.DATE);
		}
		pstmt.setDate(pos, dt);
	}


	/** {@link PreparedStatement} Parameter 설장 setBytes(idx, value);
	 * @param pos 
	 * @param value = byte[] type
	 * @exception SQLException
	 */
	public void setBytes(int pos, byte[] value) throws SQLException 
	{
		pstmt.setBytes(pos, value);
	}

	/** {@link PreparedStatement} Parameter 설장 setBytes(idx, value);
	 * @param pos 
	 * @param value = WKB 
	 * @exception SQLException
	 */
	public void setWKB(int pos, byte[] value) throws SQLException 
	{
		this.setBytes(pos, value);
	}
	public void setWKT(int pos, String value) throws SQLException 
	{
		pstmt.setString(pos, value);
	}

	/** execute
	 * @throws SQLException
	 */
	public void execute() throws SQLException 
	{
		if(this.query == null){
			throw new SQLException("QueryString Is Null!.");
		}

		pstmt.execute();
    }


    /** 커넥션설정, auto commit command
	 * @param autocommit true/false
	 * @exception SQLException
	 */
	public void setAutoCommit(boolean autocommit) throws SQLException 
	{
		conn.setAutoCommit(autocommit);
	}


	/** Commit
	 * @exception SQLException
	 */
	public void commit() throws SQLException 
	{
		conn.commit();
	}


	/** Rollback
	  @exception SQLException
	 */
	public void rollback() throws SQLException 
	{
		conn.rollback();
	}

	/**** cleanUp : clearStmt
	 */
	public void clearStmt(){

		if(pstmt != null){
		    try{ pstmt.clearParameters(); } catch(Exception ex) {}
		    try{ pstmt.clearWarnings(); }   catch(Exception ex) {}
		}
	}

	/**** cleanUp : query
	 */
	public void cleanUp(){

		if(this.query != null) {
			this.query = null;
		}
		if(pstmt != null){
			this.clearStmt();
			try{ pstmt.close(); } catch(Exception ex) {}
		}

		pstmt = null;
	}
}

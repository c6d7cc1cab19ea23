package calnovan.io;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Table INSERT/DELETE/UPDATE 버퍼 관리및 DB수행 PreparedStatement Wrapper.
 *<pre>
 * 1. pstmt 정보
 *    sql:
 *          String query = INSERT|UPDATE|DELETE ...
 *          pstmt.setQuery(query);
 *</pre>
 * 
 */
public class InsertDB extends QueryDB
{
	/**
	 * Constructor.
	 */
	public InsertDB(){
	}

	/**
	 * Constructor.
	 * @param conn Connection
	 */
	public InsertDB(Connection conn){
		super(conn);
	}

    /**
	 * Constructor.
	 * @param conn Connection
	 * @param query query string
	 */
	public InsertDB(Connection conn, String query) throws SQLException{
		super(conn, query);
	}
}

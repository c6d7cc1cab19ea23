/*
 * Passes each constructor form straight to QueryDB and adds no members of its own.
 */
package calnovan.io;

import java.sql.Connection;
import java.sql.SQLException;

public class DeleteDB extends QueryDB {

	public DeleteDB(){
		super();
	}
	
	public DeleteDB(Connection conn){	
		super(conn);
	}

	public DeleteDB(Connection conn,String query) throws SQLException{
		super(conn,query);
	}
	
}

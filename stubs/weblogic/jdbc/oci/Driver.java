/*
 * Stand-in for WebLogic's Oracle driver, whose DBMS can't be had here: connect() hands on to
 * MariaDB Connector/J, at the server named by p's "server", in the database named after p's "user".
 */
package weblogic.jdbc.oci;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class Driver
{
	public Connection connect(String url, Properties p) throws SQLException
	{
		// url is ignored here; a JDBC driver's connect reads it and gives null for URLs it doesn't
		// accept.
		return DriverManager.getConnection("jdbc:mariadb://"+p.getProperty("server")+"/"+p.getProperty("user"), p);
	}
}

/*
 * Wraps one JDBC connection to the GIS_data table, which stores packets with an index and a
 * millisecond timestamp. open() must run before any other call; it connects once and loads the
 * current row count. insert() numbers rows from that count, extract_all() returns packets and
 * stamps in index order as two parallel Vectors, and count() and delete() work on the whole table.
 * Any SQL failure except in close() prints an error and exits the process.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import weblogic.jdbc.oci.Driver;

class GIS_Database
{

   private Connection conn; 
   /**
    * Guards open() and close() so each acts only once per state.
    */
   boolean connected=false;	
   /**
    * Highest index handed out so far; it starts as the row count so new rows continue the
    * numbering, e.g. 3 existing rows make the next index 4.
    */
   int volume;

//open/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void open()
	{	  
		Properties p= new Properties();
	    p.put("user", "DB_USER");                       //obj. Connection
        p.put("password","DB_PASSWORD");
        p.put("server","dbserver.example");
		
		try
        {
		// A second open() keeps the existing connection.
		if (connected) return;

        Driver d = new weblogic.jdbc.oci.Driver();
        conn = d.connect("jdbc:weblogic:oracle",p);
		System.err.println("Connected to Oracle DBMS on dbhost.example");
		connected=true;
		volume=count();
		}
		catch (Exception e)
		{
		System.err.println("ERROR: Connection to Oracle DBMS on dbhost.example not completed");
		System.exit(1);
		}
	
	}


//insert///////////////////////////////////////////////////////////////
	public void insert( byte[] buff)
	{
		PreparedStatement pstmt;

		try
		{
        	pstmt = conn.prepareStatement("insert into GIS_data(ind,dataset,stamp) values (?,?,?)");
			// Pre-incremented, so the first insert into an empty table uses index 1.
			pstmt.setInt(1,++volume);
            pstmt.setBytes(2,buff);
			pstmt.setLong(3,System.currentTimeMillis());
	        pstmt.execute();
			pstmt.close();
		}
        catch (Exception e)
		{
		System.err.println("ERROR: cannot insert");
		e.printStackTrace();
		System.exit(1);
		}
	
	}

//delete////////////////////////////////////////////////////////////////////////////
	public void delete()
	{
		PreparedStatement pstmt, p2;

		try
		{
        	pstmt = conn.prepareStatement("delete from GIS_data");
	        pstmt.execute();
			p2 = conn.prepareStatement("commit");
			p2.execute();
			pstmt.close();
			p2.close();
		}
        catch (Exception e)
		{
			System.err.println("ERROR: cannot delete");
			e.printStackTrace();
			System.exit(1);
		}
	
	}
	

//extract////////////////////////////////////////////////////////////////////
		public void extract_all(Vector tabs,Vector stamps)
		{
			PreparedStatement pstmt;
			ResultSet rs;
			Tablica table=new Tablica();
			long ora;
			Long time;

			table.tab= new byte[DB_Daemon.PACKET_LENGHT];
			try
			{
 	        	// Ordering by index returns packets in insertion order; each stamp stays paired
 	        	// with its packet by position in the two Vectors.
 	        	pstmt = conn.prepareStatement("select dataset,stamp from GIS_data order by ind");
		        rs = pstmt.executeQuery();
				while(rs.next())
				{
					table=new Tablica();
				 	table.tab= new byte[DB_Daemon.PACKET_LENGHT];
					// Copies only the first PACKET_LENGHT bytes of each stored dataset into a
					// fresh array per row, so rows never share a buffer.
					for(int i=0;i<DB_Daemon.PACKET_LENGHT;i++)
						{
						table.tab[i]= (rs.getBytes(1)[i]);
						}
					tabs.addElement(table);		
					ora = rs.getLong(2);
					time = new Long(ora);
					stamps.addElement(time);
				}
			pstmt.close();
			}
	        catch (Exception e)
			{
			System.err.println("ERROR: cannot find last");
			e.printStackTrace();
			System.exit(1);
			}
		
		}

//count////////////////////////////////////////////////////////////////
	public int count()
	{
		Statement stmt;
		ResultSet rs;
		int count;
		
		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select count(*) from GIS_data");
	        rs.next();
			count=rs.getInt("count(*)");
			stmt.close();
			return(count);
		}
        catch (Exception e)
		{
			System.err.println("ERROR: cannot count");
			e.printStackTrace();
			System.exit(1);
			// Not reached after exit, but required so the method returns a value on every path.
			return(0);
		}
	}


//close_conn///////////////////////////////////////////////////////////////
	public void close()
	{
		try
		{
		
		if (!connected)
			return;
					
		conn.close();
		System.err.println("Disconnected from Oracle DBMS on dbhost.example");
		connected=false;		
		}
		catch (Exception e)
		{
		System.err.println("ERROR: Disonnection from Oracle DBMS on dbhost.example not completed");
		System.err.println("Err "+e);
		}
	
	}	
	
	public boolean IsConnected()
	{
		return connected;
	}
}

/*
 * A worker thread that either records or replays UDP packets through the database table, chosen by
 * its thread name. Named "read", it binds a receive socket and stores each 44-byte datagram with
 * the current time, looping until destroy() closes the socket. Named "write", it loads every
 * stored packet in index order and resends them to the target, spacing them to match the gaps
 * between their recorded timestamps, and then destroys itself.
 */
import java.util.Vector;

class DB_Daemon extends Thread
{
	static final int PACKET_LENGHT = 44;

	static byte[] BUFFER= new byte[PACKET_LENGHT];
	String Thost = "receiver.example";
	int Tport_read = 7500;
	int Tport_write = 6000;
	
	GIS_Database GIS_db=new GIS_Database();
	UDPconn serv_conn=new UDPconn();
		
	//constructor/////////////////////////////////////////////////////
	public DB_Daemon(String s)
	{
		super(s);
		System.out.println("New thread "+getName()+ " created");	
	}
	
	public void run()
	{
		if (!GIS_db.IsConnected())
			GIS_db.open();
		System.out.println("thread "+getName()+ " run");
		// Any other name opens the database and then returns without reading or writing.
		if (getName().equals("read")) read_data();
		if (getName().equals("write")) write_data();	
	}
	
	//destroy/////////////////////////////////////////////////////////////////////////
	public void destroy ()
	{
		// When another thread calls destroy(), Thread.stop() is called first, so the loops halt
		// before the socket and database are closed; at the end of playback the thread closes
		// them itself and then ends.
		if (currentThread()!=this)
			stop();
		serv_conn.close_socket();
		if (GIS_db.IsConnected())
			GIS_db.close();
		System.out.println("thread "+getName()+ " destroyed");
	}

	//read_data//////////////////////////////////////////////////////////////////////////////////////////
	public void read_data()
	{		
		serv_conn.open_read(Tport_read);	
		System.out.println("Reading client started on port :"+Tport_read);
		while (true)
		{
 		serv_conn.read(BUFFER,PACKET_LENGHT);
		GIS_db.insert(BUFFER);
		}
	}
	
	//write_data////////////////////////////////////////////
	public void write_data()
	{		
		int i;	
		Tablica tablica1 = new Tablica();
		Tablica tablica2;
		long czas,naczas;
		Vector vtab = new Vector();
		Vector vstamp= new Vector();
					
		serv_conn.open_write(Thost,Tport_write);
		System.out.println("Transmiting to host :"+ Thost +" port :"+Tport_write);
			
		if(GIS_db.count()>0)
		{
			GIS_db.extract_all(vtab,vstamp);
			tablica1 = (Tablica)(vtab.elementAt(0));
			czas =  (((Long)(vstamp.elementAt(0))).longValue());
			serv_conn.write(tablica1.tab,PACKET_LENGHT);
			// offset between recording time and playback time
			naczas = System.currentTimeMillis()-czas;
			i=1;
			while (i<vtab.size())
				{
					tablica2 = (Tablica)(vtab.elementAt(i));
					// Example: with packets stamped 1000 and 1250 and playback starting at 5000,
					// naczas is 4000, so the second packet is sent once the clock reaches 5250.
					czas = ((Long)(vstamp.elementAt(i))).longValue()+naczas;
					while (czas>System.currentTimeMillis())
					try { Thread.sleep(10);}
					catch(Exception e) {}
					serv_conn.write(tablica2.tab,PACKET_LENGHT);
					i++;
				}
			
		}
			
		System.out.println("Writing completed");
		// Called from this thread itself, so destroy() skips stop() and just closes the socket and
		// database.
		this.destroy();
	}
}

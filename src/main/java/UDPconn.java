/*
 * Owns one datagram socket used either for receiving on a fixed port or for sending to one host
 * and port. open_read() or open_write() must come before read() or write() respectively, since
 * both store dsock and write() also needs the stored address. Errors exit the process, except that
 * a send or receive failing on a closed socket throws ThreadDeath so the owning thread ends.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class UDPconn
{

DatagramSocket dsock;
int Port;
InetAddress Taddress;
DatagramPacket packet;

//read_socket//////////////////////////////////////////////////////////////////////////////////
	public void open_read(int port)
	{
	
		try
		{
		dsock = new DatagramSocket(port);
		}
		catch(Exception e)
		{
		System.out.println("Err: "+e); 
		System.exit(1);
		}
		
	}

//read/////////////////////////////////////////////////////////////   
	public void read(byte[] BUFF, int bl)
	{
		// A fresh array per call; a datagram longer than bl is cut to bl bytes by receive.
		byte[] dd= new byte[bl];

		packet= new DatagramPacket(dd,bl);
				
		try
		{
		dsock.receive(packet);
		}
		catch(Exception e)
		{
		// Closed by DB_Daemon.destroy(): the thread ends quietly, as Thread.stop() meant.
		if (dsock.isClosed()) throw new ThreadDeath();
		System.out.println("Err: "+e); 
		System.exit(1);
		}
		for (int i=0;i<bl;i++)
		BUFF[i]=packet.getData()[i];
	}


//write_socket/////////////////////////////////////////////
	public void open_write(String host, int port)
	{
	Port=port;
	try

		{
		Taddress = InetAddress.getByName(host);
		}		
	catch (Exception e)
		{	
		System.out.println("Err: "+e); 
		Taddress=null;
		System.exit(1);
		}
	
	try
		{
		dsock = new DatagramSocket();
		}
	catch(Exception e)
		{
		System.out.println("Err: "+e); 
		System.exit(1);
		}

	}

//write//////////////////////////////////////////////////////////
	public void write(byte[] TABL2, int zakres)
	{
	byte[] tabi= new byte[zakres];	//tablica danych do nadania
		
	for (int i=0;i<zakres;i++)
		tabi[i]=TABL2[i];
						
	packet = new DatagramPacket(tabi, zakres, Taddress, Port);
		
	try
		{	
		dsock.send(packet);
		}
	catch(Exception e)
		{
		// Same quiet end as in read() when close_socket() closed the socket during a send.
		if (dsock.isClosed()) throw new ThreadDeath();
		System.out.println("Err: "+e); 
		System.exit(1);
		}
	}

//close////////////////////////////////////////
	public void close_socket()
	{
	try
		{
		dsock.close();
		System.out.println("socket closed");
		}
	catch(Exception e)
		{
		System.out.println("Err: "+e); 
		System.exit(1);
		}
	}
}

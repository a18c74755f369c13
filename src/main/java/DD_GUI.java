/*
 * Opens a window of five buttons that control the recording and playback threads. action() matches
 * the button label: RECORD starts one "read" daemon, PLAY stops any recorder and starts a "write"
 * daemon unless one is running, STOP ends both, DELETE RECORDS ends both and empties the table
 * through its own connection, and QUIT ends both and exits. Each field is cleared after destroy()
 * so a later press can start a fresh thread.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;

public class DD_GUI extends Frame
{
	DB_Daemon daemon_read;
	DB_Daemon daemon_write;

	public DD_GUI()
	{
		super("DATABASE DAEMON");
	}
	
	public static void main(String argv[])
	{
		DD_GUI W= new DD_GUI();
		// Slot 3 holds QUIT and slot 4 holds DELETE RECORDS; action() goes by label, so the slot
		// order does not matter.
		Button[] PbWsk = new Button[5];
		// With no layout manager, each reshape call sets an absolute position and size in pixels.
		W.setLayout(null);


		PbWsk[0] = new Button("RECORD");
		PbWsk[0].reshape(100,50,100,100);
		PbWsk[0].setBackground(Color.green);
	
		PbWsk[1] = new Button("PLAY");
		PbWsk[1].reshape(300,50,100,100);
		PbWsk[1].setBackground(Color.green);	

		PbWsk[2] = new Button("STOP");
		PbWsk[2].reshape(220,300,60,60);
		PbWsk[2].setBackground(Color.yellow);

		PbWsk[4] = new Button("DELETE RECORDS");
		PbWsk[4].reshape(200,200,100,60);
		PbWsk[4].setBackground(Color.yellow);

		PbWsk[3] = new Button("QUIT");
		PbWsk[3].reshape(220,400,60,60);
		PbWsk[3].setBackground(Color.yellow);

		W.add(PbWsk[0]);
		W.add(PbWsk[1]);
		W.add(PbWsk[2]);
		W.add(PbWsk[3]);
		W.add(PbWsk[4]);

		W.resize(500,500);		
		W.show();
		
				
		
	}
	
//*********** OBSLUGA ZDARZEN *****************************************************

	public boolean action(Event evt, Object arg)
	{
		if (evt.target instanceof Button)
		{
			String	S=(String)arg;
			
			
	//RECORD///////////////////////////////////////
			if (S.equals("RECORD"))
			if(daemon_read==null)	
			{
				daemon_read = new DB_Daemon("read");
				daemon_read.start();
			}
			
	//PLAY///////////////////////////////////////	
			if (S.equals("PLAY"))
			{
				if ((daemon_read != null) && (daemon_read.isAlive()))
				{
					daemon_read.destroy();
					daemon_read=null;
				}
				// A finished replay thread is replaced, so pressing PLAY after playback ends
				// replays the records again.
				if ( (daemon_write==null) || ( (daemon_write!=null) && (!daemon_write.isAlive())) )
				{
					daemon_write = new DB_Daemon("write");
					daemon_write.start();
				}
			}		

	//STOP//////////////////////////////////////////////
			if (S.equals("STOP"))
			{
				if ((daemon_read != null) && (daemon_read.isAlive()))
				{
					daemon_read.destroy();
					daemon_read=null;
				}
				if ( (daemon_write!=null) && (daemon_write.isAlive()) )
				{
					daemon_write.destroy();
					daemon_write=null;
				}
			}
		
	//DELETE RECORDS///////////////////////
		if (S.equals("DELETE RECORDS"))
			{
				GIS_Database db=new GIS_Database();
				if ((daemon_read != null) && (daemon_read.isAlive()))
				{
					daemon_read.destroy();
					daemon_read=null;
				}
				if ( (daemon_write!=null) && (daemon_write.isAlive()) )
				{
					daemon_write.destroy();
					daemon_write=null;
				}
				db.open();
				db.delete();
				db.close();
			}

	//QUIT/////////////////////////////////
			if (S.equals("QUIT"))
			{
			if ((daemon_read != null) && (daemon_read.isAlive()))
				daemon_read.destroy();
			if ( (daemon_write!=null) && (daemon_write.isAlive()))
				daemon_write.destroy();
			
				System.exit(0);
			}	
					
			return true;
		}
 		return false;
	
	}
	
	
	
}

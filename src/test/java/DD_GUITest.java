/*
 * Drives the DD_GUI program end to end from JUnit: each test calls main(), takes the showing frame
 * and presses its buttons by dispatching ActionEvents on the event thread. Recording is checked by
 * sending datagrams to port 7500 and reading GIS_data over one shared JDBC connection, and
 * playback by listening on port 6000. Daemon state is read from thread names and stack traces, and
 * a security manager records exit calls instead of letting them end the JVM. The table is emptied
 * before each test and after the class, and a session count taken before main() shows whether the
 * program has closed its own connections.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the program as main() joins it: presses the window's buttons by label, sends datagrams to
 * port 7500, listens on port 6000 and reads GIS_data over JDBC.
 */
public class DD_GUITest
{
	static final String ROWS = "select count(*) from GIS_data";
	/**
	 * Counts server sessions of the test's user; the count taken in start() is the baseline that
	 * settled() waits to return to.
	 */
	static final String SESSIONS = "select count(*) from information_schema.processlist where user='DB_USER'";
	/**
	 * Synchronized because checkExit runs on whatever thread calls exit, such as the event thread,
	 * while the test thread reads the list.
	 */
	static final List<Integer> exits = Collections.synchronizedList(new ArrayList<Integer>());
	static Connection db;
	Frame window;
	int sessions;

	@BeforeClass
	public static void connect() throws Exception
	{
		// System.exit would end the test JVM: it is recorded and refused instead.
		System.setSecurityManager(new SecurityManager() {
			// An empty check grants every other permission, so the program runs normally and
			// disconnect() may remove this manager.
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { exits.add(status); throw new SecurityException("exit " + status); }
		});
		db = DriverManager.getConnection("jdbc:mariadb://dbserver.example/DB_USER", "DB_USER", "DB_PASSWORD");
	}

	@AfterClass
	public static void disconnect() throws Exception
	{
		System.setSecurityManager(null);
		db.createStatement().execute("delete from GIS_data");
		db.close();
	}

	@Before
	public void start() throws Exception
	{
		db.createStatement().execute("delete from GIS_data");
		exits.clear();
		// Taken before main() so that any sessions the program opens raise the count above this
		// baseline until they close.
		sessions = count(SESSIONS);
		DD_GUI.main(new String[0]);
		// If several frames are showing, the last one found is kept.
		for (Frame f : Frame.getFrames())
			if (f.isShowing()) window = f;
	}

	@After
	public void end() throws Exception
	{
		// STOP runs first so that no daemon keeps port 7500, port 6000 or a database session into
		// the next test.
		press("STOP");
		window.dispose();
	}

	void press(String label) throws Exception
	{
		for (Component c : window.getComponents())
			if (((Button) c).getLabel().equals(label))
				EventQueue.invokeAndWait(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label)));
	}

	static int count(String sql) throws Exception
	{
		ResultSet rs = db.createStatement().executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}

	static int threads(String name, String inMethod)
	{
		int n = 0;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey().getName().equals(name) && Arrays.toString(t.getValue()).contains(inMethod))
				n++;
		return n;
	}

	interface Check { boolean holds() throws Exception; }

	static void await(Check c) throws Exception
	{
		// The condition is checked before the deadline, so one that already holds returns at once;
		// otherwise it is polled every 20 ms and the assertion fails after 10000 ms.
		for (long end = System.currentTimeMillis() + 10000; !c.holds(); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	/** Presses RECORD and waits until the recorder listens on port 7500. */
	void record() throws Exception
	{
		press("RECORD");
		// Waiting until a thread is inside UDPconn.read means the socket is bound, so datagrams
		// sent next are not dropped.
		await(() -> threads("read", "UDPconn.read") == 1);
	}

	static void send(byte[] data) throws Exception
	{
		try (DatagramSocket s = new DatagramSocket())
		{
			s.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 7500));
		}
	}

	static byte[] packet(int length, int value)
	{
		byte[] b = new byte[length];
		Arrays.fill(b, (byte) value);
		return b;
	}

	/** Both daemons have ended, the program never tried to exit, and its sessions are closed. */
	void settled() throws Exception
	{
		// Summing both names keeps waiting while either the recorder or the player is alive.
		await(() -> threads("read", "") + threads("write", "") == 0);
		await(() -> count(SESSIONS) == sessions);
		assertEquals(Collections.emptyList(), exits);
	}

	@Test
	public void startShowsTheWindowWithItsButtons()
	{
		assertEquals("DATABASE DAEMON", window.getTitle());
		List<String> labels = new ArrayList<>();
		for (Component c : window.getComponents())
			labels.add(((Button) c).getLabel());
		assertEquals(Arrays.asList("RECORD", "PLAY", "STOP", "QUIT", "DELETE RECORDS"), labels);
	}

	@Test
	public void recordStoresEachDatagramCutOrPaddedTo44Bytes() throws Exception
	{
		long before = System.currentTimeMillis();
		record();
		send(packet(50, 1));
		send(packet(10, 2));
		await(() -> count(ROWS) == 2);
		ResultSet rs = db.createStatement().executeQuery("select ind,dataset,stamp from GIS_data order by ind");
		// The 50-byte packet of 1s is expected back cut to PACKET_LENGHT bytes; the 10-byte packet
		// of 2s as ten 2s followed by zeros.
		byte[] padded = packet(DB_Daemon.PACKET_LENGHT, 0);
		Arrays.fill(padded, 0, 10, (byte) 2);
		for (byte[] expected : new byte[][] {packet(DB_Daemon.PACKET_LENGHT, 1), padded})
		{
			rs.next();
			// ind must follow row order, 1 then 2.
			assertEquals(rs.getRow(), rs.getInt("ind"));
			assertArrayEquals(expected, rs.getBytes("dataset"));
			assertTrue(rs.getLong("stamp") >= before);
		}
	}

	@Test
	public void secondRecordStartsNoSecondRecorder() throws Exception
	{
		record();
		press("RECORD");
		// Gives a second recorder time to start if the press would create one.
		Thread.sleep(500);
		assertEquals(1, threads("read", ""));
		assertEquals(Collections.emptyList(), exits);
	}

	@Test
	public void playEndsRecordingAndSendsRowsInOrderWithTheirSpacing() throws Exception
	{
		record();
		send(packet(DB_Daemon.PACKET_LENGHT, 1));
		Thread.sleep(400);
		send(packet(DB_Daemon.PACKET_LENGHT, 2));
		await(() -> count(ROWS) == 2);
		long spacing = count("select max(stamp)-min(stamp) from GIS_data");
		// Bound before PLAY so the first datagram has a receiver.
		try (DatagramSocket receiver = new DatagramSocket(6000))
		{
			receiver.setSoTimeout(5000);
			press("PLAY");
			DatagramPacket p = new DatagramPacket(new byte[100], 100);
			receiver.receive(p);
			long first = System.currentTimeMillis();
			assertArrayEquals(packet(DB_Daemon.PACKET_LENGHT, 1), Arrays.copyOf(p.getData(), p.getLength()));
			receiver.receive(p);
			assertArrayEquals(packet(DB_Daemon.PACKET_LENGHT, 2), Arrays.copyOf(p.getData(), p.getLength()));
			assertEquals(spacing, System.currentTimeMillis() - first, 100);
		}
		settled();
	}

	@Test
	public void playOnAnEmptyTableSendsNothing() throws Exception
	{
		try (DatagramSocket receiver = new DatagramSocket(6000))
		{
			receiver.setSoTimeout(1000);
			press("PLAY");
			// Expected to time out after 1000 ms; the catch block then checks that everything
			// settled.
			receiver.receive(new DatagramPacket(new byte[100], 100));
			fail("a packet was sent");
		}
		catch (SocketTimeoutException e)
		{
			settled();
		}
	}

	@Test
	public void stopEndsRecordingOrPlaybackAndTheProgramStaysUp() throws Exception
	{
		record();
		press("STOP");
		settled();
		// Binding 7500 succeeds only once the recorder has released the port; otherwise the
		// exception fails the test.
		new DatagramSocket(7500).close();

		PreparedStatement insert = db.prepareStatement("insert into GIS_data(ind,dataset,stamp) values (?,?,?)");
		for (int i = 1; i <= 2; i++)
		{
			insert.setInt(1, i);
			insert.setBytes(2, packet(DB_Daemon.PACKET_LENGHT, i));
			// Stamps of 2000 and 4000 put 2000 ms between the packets, so the 2500 ms wait below
			// would catch the second one if STOP had not ended playback.
			insert.setLong(3, i * 2000L);
			insert.execute();
		}
		try (DatagramSocket receiver = new DatagramSocket(6000))
		{
			receiver.setSoTimeout(5000);
			press("PLAY");
			receiver.receive(new DatagramPacket(new byte[100], 100));
			press("STOP");
			settled();
			receiver.setSoTimeout(2500);
			receiver.receive(new DatagramPacket(new byte[100], 100));
			fail("playback went on after STOP");
		}
		catch (SocketTimeoutException e)
		{
		}
	}

	@Test
	public void deleteRecordsEndsRecordingAndEmptiesTheTable() throws Exception
	{
		record();
		send(packet(DB_Daemon.PACKET_LENGHT, 1));
		await(() -> count(ROWS) == 1);
		press("DELETE RECORDS");
		// Checked straight away, since invokeAndWait returned only after the listener ran.
		assertEquals(0, count(ROWS));
		settled();
	}

	@Test
	public void quitEndsRecordingAndExitsWithZero() throws Exception
	{
		record();
		try
		{
			// If the refused exit's SecurityException leaves the listener, it arrives here wrapped
			// in InvocationTargetException and is ignored.
			press("QUIT");
		}
		catch (InvocationTargetException e)
		{
		}
		await(() -> threads("read", "") == 0);
		// Lets any further exit calls be recorded, so the list must hold exactly one 0.
		Thread.sleep(200);
		assertEquals(Arrays.asList(0), exits);
	}
}

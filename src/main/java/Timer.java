/**
 * Counts elapsed milliseconds from a starting count, adding the real time passed about once a
 * second; getTime returns the latest total.
 */
class Timer extends Thread
{
	private long t,c;
	
	public Timer (long count)
	{
	c=count;
	}
	
	public synchronized void run()
	{
	t=System.currentTimeMillis();
	try	{
		while (true)
		{
		this.wait(1000L);
		long ot=System.currentTimeMillis();
		c=c+(ot-t);
		t=ot;
		}
		}
	catch(Exception e)
	{}
	}
	
	public long getTime()
	{
	return c;
	}
}

/*
 * Runs doAction() on the thread executing run() and sleeps lWakeupInterval ms on an Idle between
 * calls; stop() waits up to 15 s for startup, then sets the flag, wakes the sleep, and returns
 * only after run() has done a last doAction() and postStop().
 */
package com.ixdaria.afc.util;

public abstract class PeriodicAction
	implements Runnable
{
	private Object oStarted = new Object();
	private Object oStopOnce = new Object();
	private Object oStartOnce = new Object();
	private boolean bStarted = false;
	private boolean bStopped = false;
	private boolean bInterrupted = false;
	private Idle idle = new Idle();
	private long lWakeupInterval;
	private Thread tCurrent;
	
	// subclass implements this method
	protected abstract void doAction();

	public PeriodicAction(long lWakeupInterval)
	{
		this.lWakeupInterval = lWakeupInterval;
		reset();
	}

	protected void init()
	{
	}
	
	protected void preStart()
	{
		
	}
	
	protected void postStop()
	{
		
	}
	
	public void run()
	{
		synchronized (oStartOnce)
		{
			reset();
			init();
			preStart();
			tCurrent = Thread.currentThread();
            
			synchronized (oStarted)
			{
				bStarted = true;
				oStarted.notifyAll();
			}
            
			do
			{
				if (lWakeupInterval == 60000) //every minute
				{
					// wakeup at every minute plus second
					long lSecond = 1000;
					// Wakes just past a minute boundary: at 45300 ms into the minute, lDiff is
					// 14700; adding 300 gives 15000, waking 300 ms after the boundary, while an
					// exact lDiff of 15000 gets a whole extra second.
					long lDiff = lWakeupInterval - System.currentTimeMillis() % lWakeupInterval;
					idle.sleep(lDiff + (lSecond - lDiff % lSecond));
				}
				else
				{
					idle.sleep(lWakeupInterval);
				}
				if (bInterrupted) 
				{
                    doAction();
                    postStop();
					return;
				}
                
				doAction();
			}
			while (true);
		}
	}
	
	public void stop()
	{
		synchronized (oStopOnce)
		{
			if (bStopped) return;
	
			synchronized (oStarted)
			{
				if (!bStarted)
				{
					try
					{
						oStarted.wait(15000);
					}
					catch (InterruptedException e)
					{
					}
				}
				bStarted = false;
			}

			bInterrupted = true;
			idle.interrupt();
			if (tCurrent != null) tCurrent.interrupt();

			// Blocks until run() leaves its oStartOnce block, so bStopped is set only after the
			// loop has returned.
			synchronized (oStartOnce)
			{
			}
			bStopped = true;
		}
	}

	private void reset()
	{
		bStarted = false;
		bStopped = false;
		bInterrupted = false;
		idle.reset();
	}
}

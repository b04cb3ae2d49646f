/*
 * Sleeps on this object's monitor until the timeout passes or interrupt() sets the flag and wakes
 * the waiter; after that, sleep() returns at once until reset() clears the flag.
 */
package com.ixdaria.afc.util;

public class Idle
{
	private boolean bInterrupted= false;
	
	public synchronized void sleep(final long lTime)
	{
		if (lTime <= 0)
		{
			return;
		}
		else if (bInterrupted)
		{
			return;
		}
		
		final long lMax = 60000;
		try
		{
			if (lTime < lMax)
			{
				wait(lTime);
			}
			else
			{
				// Long sleeps wait in slices of at most lMax toward a fixed expiry and recheck the
				// flag after each slice; 150000 ms waits 60000, 60000, then about 30000.
				long lExpiry = System.currentTimeMillis() + lTime;
				
				do
				{
					long lActual = lExpiry - System.currentTimeMillis();
					if (lActual < 0)
					{
						break;
					}
					else if (lActual <= lMax)
					{
						wait(lActual);
						break;
					}
					else
					{
						wait(lMax);
					}
				}
				while(!bInterrupted);
			}
		}
		catch (InterruptedException e)
		{
		}
	}

	public synchronized void interrupt()
	{
		bInterrupted = true;
		notifyAll();
	}
	
	public synchronized void reset()
	{
		bInterrupted = false;
		notifyAll();
	}

	public synchronized boolean isInterrupted()
	{
		return bInterrupted;
	}
}

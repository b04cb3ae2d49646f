/*
 * Runs a PeriodicAction with a period of 20 on its own thread and waits for three runs. It then
 * stops the action and checks that the thread ends, postStop runs once and no further run follows.
 */
package com.ixdaria.afc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class PeriodicActionTest
{
	@Test
	void runsItsActionUntilStopped() throws Exception
	{
		final AtomicInteger runs = new AtomicInteger();
		final CountDownLatch three = new CountDownLatch(3);
		final AtomicInteger stops = new AtomicInteger();
		PeriodicAction action = new PeriodicAction(20)
		{
			protected void doAction()
			{
				runs.incrementAndGet();
				three.countDown();
			}

			protected void postStop()
			{
				stops.incrementAndGet();
			}
		};
		Thread thread = new Thread(action);
		thread.start();
		assertTrue(three.await(5, TimeUnit.SECONDS));
		action.stop();
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertEquals(1, stops.get());
		int after = runs.get();
		// After 100 more ms the run count is unchanged, so no run follows the stop.
		Thread.sleep(100);
		assertEquals(after, runs.get());
	}
}

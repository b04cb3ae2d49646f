/*
 * Walks the debug replication controls through their modes over HTTP, reading between steps the
 * state the server keeps in conf/replication.properties. A plain file named peer under the server
 * home stops the peer from taking logs, so enabling leaves the mode at UNSYNC, and deleting that
 * file lets Resync reach SYNC. PauseIO switches to LOGGING with a log file in the replication
 * folder. Flushing or resuming moves that file into the peer folder and returns the mode to SYNC.
 * Each step reads the mode the previous one left, so the order of steps matters.
 */
package com.ixdaria.obs.api.debug.rps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obs.TestServer;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ReplicationTest
{
	private static final String OK = "<Reply><OK/></Reply>";

	private static String rps(String name, String... params) throws Exception
	{
		// Each control is a .do page under the debug rps path, and its reply text is returned as
		// it stands.
		return TestServer.call("/api/debug/rps/" + name + ".do", params).text();
	}

	private static Properties state() throws Exception
	{
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(new File(TestServer.HOME, "conf/replication.properties"));
		props.load(in);
		// The file is read afresh on each call, so it shows what the server wrote after the last
		// control.
		in.close();
		return props;
	}

	@Test
	void modesFollowTheControls() throws Exception
	{
		assertEquals(OK, rps("SetEnable", "enable", "N"));
		assertEquals("<Reply>DISABLED</Reply>", rps("GetMode"));
		assertEquals("<Replication Mode=\"DISABLED\"/>", TestServer.api("GetReplicationMode"));

		// enabling starts in UNSYNC and stays there while the peer cannot take the log
		File peer = new File(TestServer.HOME, "peer");
		// Anything an earlier run left at that path is removed so that createNewFile can succeed.
		FileUtil.deleteTree(peer);
		assertTrue(peer.createNewFile());
		// The reply starts with the page's own error prefix because the peer cannot be written
		// while it is a plain file.
		assertTrue(rps("SetEnable", "enable", "Y").startsWith("<Reply>[api.debug.rps.Enable.doPost]"));
		assertEquals("<Reply>UNSYNC</Reply>", rps("GetMode"));
		assertEquals("<Reply>N</Reply>", rps("IsFlushEnded"));
		peer.delete();
		assertEquals(OK, rps("Resync"));
		assertEquals("<Reply>SYNC</Reply>", rps("GetMode"));
		assertEquals("<Reply>Y</Reply>", rps("IsFlushEnded"));

		assertEquals(OK, rps("PauseIO"));
		assertEquals("<Reply>LOGGING</Reply>", rps("GetMode"));
		// The logFile property names the log that PauseIO opened, and its parent must be the
		// replication folder of the server home.
		File log = new File(state().getProperty("logFile"));
		assertEquals(new File(TestServer.HOME, "replication"), log.getParentFile());
		assertTrue(log.isFile());
		assertEquals("<Replication Mode=\"LOGGING\" File=\"" + log.getPath() + "\"/>", TestServer.api("GetReplicationMode"));
		assertEquals("<Reply>N</Reply>", rps("IsFlushEnded"));
		assertEquals(OK, rps("FlushPendingLogs"));
		assertEquals("<Reply>Y</Reply>", rps("IsFlushEnded"));
		assertEquals("<Reply>SYNC</Reply>", rps("GetMode"));
		// After the flush the local log is gone, and a file of the same name is in the peer
		// folder.
		assertFalse(log.exists());
		assertEquals("<Replication Mode=\"SYNC\"/>", TestServer.api("GetReplicationMode"));
		assertTrue(new File(peer, log.getName()).isFile());

		assertEquals(OK, rps("PauseIO"));
		// Read before ResumeIO because this PauseIO opens a new log, whose name is then looked for
		// in the peer after resuming.
		log = new File(state().getProperty("logFile"));
		assertEquals(OK, rps("ResumeIO"));
		assertEquals("<Reply>SYNC</Reply>", rps("GetMode"));
		assertTrue(new File(peer, log.getName()).isFile());

		assertEquals(OK, rps("SetKeepSync", "enable", "y"));
		assertEquals("Y", state().getProperty("keepSync"));
		assertEquals(OK, rps("SetKeepSync", "enable", "N"));
		assertEquals("N", state().getProperty("keepSync"));
		// Mode is matched regardless of case, so lower-case unsync and upper-case SYNC both set
		// their durations.
		assertEquals(OK, rps("SetDuration", "mode", "unsync", "duration", "30"));
		assertEquals(OK, rps("SetDuration", "mode", "SYNC", "duration", "60"));
		assertEquals("30", state().getProperty("unsyncDuration"));
		assertEquals("60", state().getProperty("syncDuration"));
		// Mode disabled sets both durations to -1, whatever duration is passed.
		assertEquals(OK, rps("SetDuration", "mode", "disabled", "duration", "0"));
		assertEquals("-1", state().getProperty("unsyncDuration"));
		assertEquals("-1", state().getProperty("syncDuration"));

		assertEquals(OK, rps("SetEnable", "enable", "N"));
		assertEquals("<Reply>DISABLED</Reply>", rps("GetMode"));
	}

	@Test
	void invalidParametersAreNamed() throws Exception
	{
		assertEquals("<Reply>Parameter enable 'X' is invalid</Reply>", rps("SetEnable", "enable", "X"));
		// A missing parameter is reported with the text null as its value.
		assertEquals("<Reply>Parameter enable 'null' is invalid</Reply>", rps("SetKeepSync"));
		assertEquals("<Reply>Parameter duration '-2' is invalid</Reply>", rps("SetDuration", "mode", "SYNC", "duration", "-2"));
		assertEquals("<Reply>Parameter duration 'null' is invalid</Reply>", rps("SetDuration", "mode", "SYNC"));
		assertEquals("<Reply>Parameter mode 'OFF' is invalid</Reply>", rps("SetDuration", "mode", "OFF", "duration", "5"));
	}
}

/*
 * Starts the shared test server and checks that its home holds an obs.xml giving the home's users
 * folder as home path and system as admin login, that the users and logs folders exist, and that
 * the web application answers requests.
 */
package com.ixdaria.obs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ServerStartTest
{
	@Test
	void startCreatesTheHomeFromTheShippedConfiguration() throws Exception
	{
		TestServer.start();
		File obsXml = new File(TestServer.HOME, "conf/obs.xml");
		String conf = new String(Files.readAllBytes(obsXml.toPath()), "UTF-8");
		assertTrue(conf.contains("<home path=\"" + TestServer.HOME.getPath() + "/users\"/>"), conf);
		assertTrue(conf.contains("adminLogin=\"system\""));
		assertTrue(new File(TestServer.HOME, "users").isDirectory());
		assertTrue(new File(TestServer.HOME, "logs").isDirectory());
		// the Struts servlet answers an unknown action itself
		assertEquals(404, TestServer.call("/api/NoSuchAction.do").status);
	}
}

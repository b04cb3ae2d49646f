/*
 * Checks that init/InitLDAP validates its three parameters and writes the LDAP settings as
 * attributes into conf/obs.xml. It also checks that any second call is refused once those settings
 * exist, even after a restart that reloads them from the file.
 */
package com.ixdaria.obs.api.init;

import static com.ixdaria.obs.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.obs.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class InitLDAPTest
{
	static String obsXml() throws Exception
	{
		return new String(Files.readAllBytes(new File(TestServer.HOME, "conf/obs.xml").toPath()), "UTF-8");
	}

	@Test
	void storesTheSettingsInObsXmlOnce() throws Exception
	{
		assertEquals("<err>[Error] Parameter Enabled is null/empty!</err>", api("init/InitLDAP"));
		// Each missing parameter is named in turn: Enabled first, then DomainName, then PDC.
		assertEquals("<err>[Error] Parameter DomainName is null/empty!</err>", api("init/InitLDAP", "Enabled", "Y", "PDC", "pdc1"));
		assertEquals("<err>[Error] Parameter PDC is null/empty!</err>", api("init/InitLDAP", "Enabled", "Y", "DomainName", "corp"));
		assertEquals("<OK/>", api("init/InitLDAP", "Enabled", "Y", "DomainName", "corp.example", "PDC", "pdc1"));
		String conf = obsXml();
		assertTrue(conf.contains(" ldapEnabled=\"Y\"") && conf.contains(" ldapDomainName=\"corp.example\"") && conf.contains(" ldapPdc=\"pdc1\""), conf);
		// The attributes are written on the element that directly precedes userHomes.
		assertTrue(conf.contains("/><userHomes><home "), conf);

		// read again from obs.xml after a restart, the settings refuse a second initialization
		TestServer.restart();
		assertEquals("<err>Settings are already initialized.</err>", api("init/InitLDAP", "Enabled", "Y", "DomainName", "other", "PDC", "pdc2"));
		// The refused call must leave the file exactly as the first call wrote it.
		assertEquals(conf, obsXml());
	}
}

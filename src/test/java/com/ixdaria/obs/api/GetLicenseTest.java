/*
 * Checks the GetLicense reply of a server running without a valid licence. After adding two users,
 * one of them an ACB client, it reads the user count from ListUsers. It expects the OBM element to
 * show those users as used, with a zero quota and a negative available figure, and every module
 * disabled. It then restarts the server with a licence key and expects the same reply except for
 * the support expiry, plus a refusal line in server.log.
 */
package com.ixdaria.obs.api;

import static com.ixdaria.obs.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.obs.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class GetLicenseTest
{
	/**
	 * The closing part of every expected reply: each module element disabled, then the end tag of
	 * License. It is appended after the OBM element.
	 */
	static final String MODULES = "<ACB Enable=\"false\"/><MSExchange Enable=\"false\"/><MSExchangeMail Enable=\"false\"/>"
			+ "<MSSQL Enable=\"false\"/><Oracle Enable=\"false\"/><MySQL Enable=\"false\"/><LotusDomino Enable=\"false\"/>"
			+ "<LotusNotes Enable=\"false\"/><InFileDelta Enable=\"false\"/><VolumeShadowCopy Enable=\"false\"/></License>";

	@Test
	void reportsTheServerWithoutALicenceAndWhatTheUsersUse() throws Exception
	{
		UsersApiTest.addUser("licensed");
		UsersApiTest.addUser("licensedacb", "ClientType", "ACB");
		// Splitting on the start of each User element gives one more piece than there are
		// elements, hence the minus one. With three users listed, Available is expected as -3 and
		// Used as 3. The count is read from the server rather than fixed at two.
		int users = api("ListUsers").split("<User ").length - 1;
		assertEquals("<License ProductName=\"\" ObsVersion=\"5.5.1.0\" ExpiryDate=\"Not available\" SupportExpiryDate=\"Unlimited\" MaxQuota=\"0\">"
				+ "<OBM Quota=\"0\" Available=\"" + -users + "\" Used=\"" + users + "\"/>" + MODULES, api("GetLicense"));

		// a key entered is checked with the licence server, which refuses it
		TestServer.restart("licenseKey", "ANY-KEY");
		assertEquals("<License ProductName=\"\" ObsVersion=\"5.5.1.0\" ExpiryDate=\"Not available\" SupportExpiryDate=\"Not available\" MaxQuota=\"0\">"
				+ "<OBM Quota=\"0\" Available=\"" + -users + "\" Used=\"" + users + "\"/>" + MODULES, api("GetLicense"));
		// The refusal shows only in the log, which is read whole as UTF-8 after the restart.
		String log = new String(Files.readAllBytes(new File(TestServer.HOME, "logs/server.log").toPath()), "UTF-8");
		assertTrue(log.contains("[Licence] The licence server refused the licence key."), log);
	}
}

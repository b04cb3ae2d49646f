/*
 * Tests the mails the server sends: the welcome mail on AddUser, the forgotten-password mail and
 * the password-reset mail. Before the tests it points the server's SMTP port at an in-process
 * GreenMail server, then reads what that server received. Helpers find the mail to a login by its
 * first recipient and pull a password out of the text. They then prove through AuthUser that the
 * new password logs on and the old one, pw- plus the login as UsersApiTest.addUser sets it, no
 * longer does. One test moves the port to one where nothing listens and restores it in a finally
 * block.
 */
package com.ixdaria.obs.api;

import static com.ixdaria.obs.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixdaria.obs.PasswordResetNotifier;
import com.ixdaria.obs.TestServer;
import com.ixdaria.obs.UserNotFoundException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mails, received by a real SMTP server on 127.0.0.1 that obs.xml names. */
class MailTest
{
	/**
	 * Shared by all tests of the class and set once in startSmtpServer, so every test sees every
	 * mail received so far.
	 */
	static GreenMail smtp;

	@BeforeAll
	static void startSmtpServer() throws Exception
	{
		// Port 0 with dynamicPort lets the system choose a free port, which is read back for the
		// server's configuration.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		// The server must restart to pick up the new port, so this runs before any test sends
		// mail.
		TestServer.restart("smtpPort", Integer.toString(smtp.getSmtp().getPort()));
	}

	@AfterAll
	static void stopSmtpServer()
	{
		smtp.stop();
	}

	/** The text of the mail sent to login@example.com. */
	static String mailTo(String login) throws Exception
	{
		for (MimeMessage message : smtp.getReceivedMessages())
		{
			// Only the first recipient is compared, against the Email that addUser gives each
			// login. The first match in received order wins, and null comes back when none
			// matches.
			if (message.getAllRecipients()[0].toString().equals(login + "@example.com"))
			{
				return (String) message.getContent();
			}
		}
		return null;
	}

	/** The password a mail carries; checks that the user logs on with it and no more with the old one. */
	static void assertCarriesThePassword(String login, String text) throws Exception
	{
		// The optional new prefix lets both the welcome and the reset wording match. The password
		// is the first run of non-space characters after the colon.
		Matcher m = Pattern.compile("Your (?:new )?password: (\\S+)").matcher(text);
		assertTrue(m.find(), text);
		assertEquals("<OK/>", api("AuthUser", "LoginName", login, "Password", m.group(1)));
		// AuthUser answers no such user for a wrong password too, so this proves the old password
		// was replaced.
		assertEquals("<err>No such user</err>", api("AuthUser", "LoginName", login, "Password", "pw-" + login));
	}

	@Test
	void welcomeMailReachesTheUserWithAPasswordWhenAsked() throws Exception
	{
		assertEquals("<OK/>", UsersApiTest.addUser("welcome", "Alias", "Wendy", "SendWelcomeMail", "Y"));
		String text = mailTo("welcome");
		assertTrue(text.contains("Wendy") && text.contains("welcome"), text);
		// Without SendWelcomeMailWithPW the text must not mention a password at all.
		assertFalse(text.contains("password"), text);

		assertEquals("<OK/>", UsersApiTest.addUser("welcomepw", "Alias", "Paul", "SendWelcomeMail", "Y", "SendWelcomeMailWithPW", "Y"));
		text = mailTo("welcomepw");
		assertTrue(text.contains("Paul"), text);
		assertCarriesThePassword("welcomepw", text);
	}

	@Test
	void forgottenPasswordMailCarriesANewPassword() throws Exception
	{
		UsersApiTest.addUser("forgot", "Alias", "Fiona");
		assertEquals("<Reply><Success/></Reply>", api("SendForgotPwdEmail", "LoginName", "forgot"));
		String text = mailTo("forgot");
		assertTrue(text.contains("Fiona") && text.contains("forgot"), text);
		assertCarriesThePassword("forgot", text);
		assertEquals("<err>[Error] no such user.</err>", api("SendForgotPwdEmail", "LoginName", "nobody"));
		assertEquals("<err>[Error] Parameter LoginName is null/empty!</err>", api("SendForgotPwdEmail"));

		// no SMTP server listens on port 1: the mail fails and the old password still logs on
		UsersApiTest.addUser("nomail");
		// Port 1 makes the send fail at connection time, so no new password is stored.
		TestServer.restart("smtpPort", "1");
		try
		{
			assertTrue(api("SendForgotPwdEmail", "LoginName", "nomail").startsWith("<err>Couldn't connect"));
			assertEquals("<OK/>", api("AuthUser", "LoginName", "nomail", "Password", "pw-nomail"));
		}
		finally
		{
			// Restored in finally so that later tests, which share smtp, still receive their mails
			// even if an assertion above fails.
			TestServer.restart("smtpPort", Integer.toString(smtp.getSmtp().getPort()));
		}
	}

	@Test
	void passwordResetMailCarriesTheNewPassword() throws Exception
	{
		UsersApiTest.addUser("reset", "Alias", "Rita");
		// The reset goes through the client request path, with the login as the u query parameter,
		// rather than through the API.
		assertEquals("<Reply><SUCCESS/></Reply>", TestServer.call("/obm55/ResetPasswordRqt.obc?u=reset").text());
		String text = mailTo("reset");
		assertTrue(text.contains("Rita") && text.contains("reset"), text);
		assertCarriesThePassword("reset", text);
		assertEquals("<Reply><NO_SUCH_USER/></Reply>", TestServer.call("/obm55/ResetPasswordRqt.obc?u=nobody").text());
	}
}

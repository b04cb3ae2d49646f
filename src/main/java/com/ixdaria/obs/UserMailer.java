package com.ixdaria.obs;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The mails the server sends to backup users, through the SMTP server that obs.xml names. The
 * store keeps only a password's hash, so a mail that carries a password carries a new one that
 * the store sets once the mail is sent.
 */
public class UserMailer
{
	/** The welcome mail, with a new password when asked. */
	public static void sendWelcomeMail(String loginName, boolean withPassword) throws Exception
	{
		ObsUser user = ServerContext.getBackupSetManager().getUser(loginName, true);
		String text = "Welcome " + user.getAlias() + ",\n\nyour backup account " + loginName + " is ready.\n";
		String password = BackupSetManager.newPassword();
		if (withPassword)
		{
			text += "Your password: " + password + "\n";
		}
		send(user.getEmail(), "Your backup account " + loginName, text);
		if (withPassword)
		{
			ServerContext.getBackupSetManager().resetPassword(loginName, password);
		}
	}

	/** The forgotten-password mail, with a new password: the old one can't be read from its hash. */
	public static void sendForgotPasswordMail(String loginName) throws Exception
	{
		ObsUser user = ServerContext.getBackupSetManager().getUser(loginName, true);
		String password = BackupSetManager.newPassword();
		send(user.getEmail(), "Your backup account " + loginName, "Dear " + user.getAlias() + ",\n\nyou forgot the password of your backup account "
				+ loginName + ".\nYour new password: " + password + "\n");
		ServerContext.getBackupSetManager().resetPassword(loginName, password);
	}

	static void send(String to, String subject, String text) throws Exception
	{
		ObsFirstSection config = ServerContext.getServerConfig();
		Properties properties = new Properties();
		properties.put("mail.smtp.host", config.getSmtpHost());
		properties.put("mail.smtp.port", config.getSmtpPort());
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(new InternetAddress(config.getMailFrom()));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");
		message.setText(text, "UTF-8");
		Transport.send(message);
	}
}

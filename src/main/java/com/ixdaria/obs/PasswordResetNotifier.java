package com.ixdaria.obs;

/**
 * Mails a user whose password is reset. The store keeps only the password's hash, so the mail
 * carries the new password that it has the store set.
 */
public class PasswordResetNotifier
{
	public static void send(String loginName) throws Exception
	{
		ObsUser user = ServerContext.getBackupSetManager().getUser(loginName, true);
		String password = ServerContext.getBackupSetManager().resetPassword(loginName);
		UserMailer.send(user.getEmail(), "Your backup account " + loginName, "Dear " + user.getAlias() + ",\n\nthe password of your backup account "
				+ loginName + " has been reset.\nYour new password: " + password + "\n");
	}
}

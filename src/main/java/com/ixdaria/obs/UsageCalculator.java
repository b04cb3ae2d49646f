package com.ixdaria.obs;

import java.io.File;

import lombok.SneakyThrows;

/**
 * Counts a user's storage use again from the backup file store.
 */
public class UsageCalculator
{
	/** Puts the use counted in the store into the usage counters of the profile in the user home, and saves it. */
	@SneakyThrows
	public static void calculate(String userHome)
	{
		ObsUser user = new ObsUser(new File(userHome));
		ServerContext.getBackupSetManager().prepareUser(user, user.getLoginName());
		user.save();
	}
}

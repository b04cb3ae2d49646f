package com.ixdaria.obs;

/**
 * The server's debug switches, read once from system properties (true turns a switch on).
 */
public class DebugSettings
{
	/** trace taking the user locks in server.log: com.ixdaria.obs.debug.userlock */
	public static final boolean debugUserLock = Boolean.getBoolean("com.ixdaria.obs.debug.userlock");

	/**
	 * give users that the debug AddBackupSet creates the e-mail address of the first group of the
	 * server section: com.ixdaria.obs.debug.groupemail
	 */
	public static final boolean debugGroupEmail = Boolean.getBoolean("com.ixdaria.obs.debug.groupemail");

	/** trace the debug Purge in server.log: com.ixdaria.obs.debug.purge */
	public static final boolean debugPurge = Boolean.getBoolean("com.ixdaria.obs.debug.purge");

	/** log the messages of the clients' failed requests in server.log: com.ixdaria.obs.debug.exception */
	public static final boolean logExceptionDetails = Boolean.getBoolean("com.ixdaria.obs.debug.exception");

	/** log each backup file a client asks for in server.log: com.ixdaria.obs.debug.backup */
	public static final boolean logBackupDetails = Boolean.getBoolean("com.ixdaria.obs.debug.backup");

	/** trace the restore requests in server.log: com.ixdaria.obs.debug.restore */
	public static final boolean debugRestore = Boolean.getBoolean("com.ixdaria.obs.debug.restore");
}

/*
 * Fills a monthly license usage report with one record per user, either computed live from the
 * backup set manager's users or read back from a local snapshot database named "linfo" in the
 * system home. writeUsageReport picks the source: the snapshot is used only when its data file
 * exists, no lock file exists, and its last-update marker falls in the current month. refreshUsage
 * deletes the snapshot files and stores the records of a supplied request together with a marker
 * record whose name is LAST_UPDATE_PREFIX followed by the current time in milliseconds. Saving,
 * reading back and the validity check each run inside synchronized(LOCK); deleteUsageSnapshot and
 * getLastUpdateTime take no lock of their own.
 */
package com.ixdaria.obs;

import com.ixdaria.obs.www.Util;

import com.ixdaria.afc.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public class MonthlyLicenseUsage
{
	/**
	 * Shared monitor that serializes saving, reading back and validating the snapshot database.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Records are counted as they are added, so the checksum equals the number of records this
	 * call put in the report. Failures for single users are gathered as text; a failure while
	 * listing users is only logged, and the report still gets its errors and checksum.
	 */
	public static void writeQuotaUsage(LicenseUsageReport lid) {
		Calendar c = Calendar.getInstance();
		String dtYear = Integer.toString(c.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so one is added; March gives "3" before PeriodFormatter
		// turns the year-month text into the period.
		String dtMonth = Integer.toString(c.get(Calendar.MONTH) + 1);

		String time = PeriodFormatter.format(dtYear + "-" + dtMonth);
		String errs = "";
		int count = 0;

		lid.setPeriod(time);

		try {
			BackupSetManager bsmgr = ServerContext.getBackupSetManager();
			Iterator itUser = bsmgr.getUserNames(false).iterator();
			while (itUser.hasNext()) {
				UsageRecord user = new UsageRecord();
				String userName = (String) itUser.next();
				try {
					UserProfile dsu = bsmgr.getUser(userName, "");
					// Normal user
					MonthlyLicenseUsage.fillUserUsage(user, dsu, userName, time, false);
					lid.addUser(user);
					count++;

					// DAG
					String root = dsu.getRootName();
					// Location 0 is the normal user itself
					for (int dag = 1; dag < dsu.getLocationCount(); dag++) {
						UsageRecord dagUser = new UsageRecord();
						MonthlyLicenseUsage.fillUserUsage(dagUser, dsu, Util.appendDAGSeparator(userName, root, "*DAG" + dag), time, true);
						lid.addUser(dagUser);
						count++;
					}
				}
				catch (UserNotFoundException e) {
					// A vanished user is skipped without adding any error text.
					continue;
				}
				catch (Exception e) {
					// Messages from all users pile up in one string; records already added for
					// this user before the failure stay in the report and in count.
					String errMsg = " System Error: - Retrieve Quota Used Size failed for user '" + userName + "'. Error = '" + e.getMessage() + "'.";
					errs += errMsg;
				}
			}
		}
		catch (Exception e) {
			ServerContext.getLogger().logError(" System Error: - Retrieve Quota Used Size failed.", e, "", "");
		}

		// Non-empty error text is stored Base64-encoded from its default-charset bytes; empty text
		// is stored as is.
		if (TextUtil.isNotEmpty(errs))
			lid.setErrors(Base64Codec.encode(errs.getBytes()));
		else
			lid.setErrors(errs);
		lid.setChecksum(Integer.toString(count));
	}

	/**
	 * DAG records get fixed values, with only MSES set to "Y", sizes and quotas "0", while type,
	 * client type and registration date come from the owning profile; normal users get their real
	 * flags and sizes. Every record gets the same set of keys that fillEmptyUsage writes.
	 */
	private static void fillUserUsage(UsageRecord user, UserProfile dsu, String userName, String time, boolean isDag)
	{
		user.put("name", userName);
		user.put("type", dsu.getType());

		// Get the used day
		try
		{
			UsageDayManager dbm = new UsageDayManager();
			user.put("dayUsed", Integer.toString(dbm.getUsedDays(dsu, time).size()));
		}
		catch (Throwable t)
		{
			// Any failure counting used days, including errors, is reported as zero days rather
			// than dropping the record.
			user.put("dayUsed", "0");
		}

		// DAG does not have dataSize, retainSize and 
		// will return N for all tool except MSES
		if (isDag) { 
			user.put("dataSize", "0");
			user.put("retainSize", "0");
			user.put("MSES", "Y");
			user.put("SQLS", "N");
			user.put("ODBS", "N");
			user.put("MySQLDBS", "N");
			user.put("LOTUSDOMINO", "N");
			user.put("LOTUSNOTES", "N");
			user.put("DeltaBlock", "N");
			user.put("ShadowCopy", "N");

			Date exp = dsu.getRegistrationDate();
			// A missing registration date is reported as today's date in yyyy-MM-dd form.
			if (exp != null) {
				user.put("RegistrationDate", com.ixdaria.afc.util.DateUtil.format(exp, "yyyy-MM-dd"));
			} else {
				user.put("RegistrationDate", com.ixdaria.afc.util.DateUtil.format(new Date(), "yyyy-MM-dd"));
			}

			user.put("ExchangeMailbox", "N");
			user.put("ExchangeMailboxQuota", "0");
			user.put("ClientType", dsu.getClientType());
			user.put("obmJVMRoyalty", "N");
    		user.put("DeltaMerge", "N");

    		user.put("MsVm", "N");
    		user.put("MsVmQuota", "0");
    		user.put("VMware", "N");
    		user.put("VMwareQuota", "0");
		}
		else {
			// Negative sizes are clamped, so a stored -1 is reported as "0".
			user.put("dataSize", String.valueOf((dsu.getDataSize() < 0) ? 0 : dsu.getDataSize()));
			user.put("retainSize", String.valueOf((dsu.getRetainSize() < 0) ? 0 : dsu.getRetainSize()));

			if (dsu.isExchangeServerEnabled())
				user.put("MSES", "Y");
			else
				user.put("MSES", "N");

			if (dsu.isSqlServerEnabled())
				user.put("SQLS", "Y");
			else
				user.put("SQLS", "N");

			if (dsu.isOdbsEnabled())
				user.put("ODBS", "Y");
			else
				user.put("ODBS", "N");
			if (dsu.isMySqlEnabled())
				user.put("MySQLDBS", "Y");
			else
				user.put("MySQLDBS", "N");

			if (dsu.isLotusDominoEnabled())
				user.put("LOTUSDOMINO", "Y");
			else
				user.put("LOTUSDOMINO", "N");
			
			if (dsu.isLotusNotesEnabled())
				user.put("LOTUSNOTES", "Y");
			else
				user.put("LOTUSNOTES", "N");


			if (dsu.isDeltaBlockEnabled())
				user.put("DeltaBlock", "Y");
			else
				user.put("DeltaBlock", "N");

			if (dsu.isShadowCopyEnabled())
				user.put("ShadowCopy", "Y");
			else
				user.put("ShadowCopy", "N");

			Date exp = dsu.getRegistrationDate();
			if (exp != null)
				user.put("RegistrationDate", com.ixdaria.afc.util.DateUtil.format(exp, "yyyy-MM-dd"));
			else
				user.put("RegistrationDate", com.ixdaria.afc.util.DateUtil.format(new Date(), "yyyy-MM-dd"));

			if (dsu.isExchangeMailboxEnabled())
				user.put("ExchangeMailbox", "Y");
			else
				user.put("ExchangeMailbox", "N");

			// Quotas are written as raw long values without the clamping applied to sizes.
			user.put("ExchangeMailboxQuota", Long.toString(dsu.getExchangeMailboxQuota()));

			user.put("ClientType", dsu.getClientType());

			if (dsu.isObmJvmRoyaltyEnabled())
				user.put("obmJVMRoyalty", "Y");
			else
				user.put("obmJVMRoyalty", "N");

			if (dsu.isDeltaMergeEnabled())
				user.put("DeltaMerge", "Y");
			else
				user.put("DeltaMerge", "N");

			if (dsu.isMsVmEnabled())
				user.put("MsVm", "Y");
			else
				user.put("MsVm", "N");

			user.put("MsVmQuota", Long.toString(dsu.getMsVmQuota()));

			if (dsu.isVMwareEnabled())
				user.put("VMware", "Y");
			else
				user.put("VMware", "N");

			user.put("VMwareQuota", Long.toString(dsu.getVMwareQuota()));
		}
	}

	/**
	 * Each call opens a new handle on the "linfo" database with DatabaseKey keys and UsageRecord
	 * values; the caller owns it and must close it, as every caller here does in a finally block.
	 */
	public static LocalDatabase openUsageDatabase() {
		LocalDatabase lidb = new LocalDatabase(ServerContext.getDatabaseEnvironment(), ServerContext.getSystemHome(), "linfo", DatabaseKey.class, UsageRecord.class, false, true,
				 		 "rw", 128, 16, (short)32, 12, (byte)0x07, 2, 1);
		return lidb;
	}

	/**
	 * The list holds LicenseUsageReport objects; every record is stored under the Base64 form of
	 * its "name" value, or of "" when it has none. Because addUserToDatabase never replaces an
	 * existing key, the first record with a given name wins and later duplicates are ignored.
	 */
	public static void saveUsersToDatabase(LinkedList list)
	{
		synchronized (LOCK) {

			LocalDatabase usageDb = null;
			try {

				usageDb = openUsageDatabase();
				// Add the last update
				UsageRecord lastUpdate = new UsageRecord();
				// The marker's name carries the timestamp, but it is stored under the bare prefix
				// as key so getLastUpdateTime can fetch it directly; if a marker is already
				// present, the older one is kept.
				MonthlyLicenseUsage.fillEmptyUsage(lastUpdate, ServerContext.LAST_UPDATE_PREFIX + Long.toString(System.currentTimeMillis()));
				MonthlyLicenseUsage.addUserToDatabase(ServerContext.LAST_UPDATE_PREFIX, lastUpdate, usageDb);
	
				// Add the users
				for (Iterator itList = list.iterator(); itList.hasNext();) {
	
					LicenseUsageReport lid = (LicenseUsageReport) itList.next();
					LinkedList usages = lid.getUsers();
					for (Iterator itUsage = usages.iterator(); itUsage.hasNext();) {
	
						UsageRecord user = (UsageRecord)itUsage.next();
						String userName = "";
	
						// Find the username
						LinkedList items = user.getItems();
						for (Iterator itItem = items.iterator(); itItem.hasNext();) {
	
							UsageItem item = (UsageItem)itItem.next();
							String id = item.getKey();
							String value = item.getValue();
	
							if ("name".equals(id)) {
								userName = value;
								break;
							}
						}
	
						MonthlyLicenseUsage.addUserToDatabase(userName, user, usageDb);
					}
				}
			}
			finally {
				// Close all opened file
				if (usageDb != null) usageDb.close();
			}
		}
	}

	/**
	 * The key is the Base64 form of the name's default-charset bytes; an existing entry is never
	 * overwritten, only logged when debugging is on.
	 */
	private static void addUserToDatabase(String userName, UsageRecord user, LocalDatabase usageDb)
	{

		DatabaseKey key = new DatabaseKey(Base64Codec.encode(userName.getBytes()));
		// Add to bdb if not exists
		if (!usageDb.containsKey(key)) {
			usageDb.put(key, user);
			if (DebugFlags.LICENSE_USAGE)
				ServerContext.getLogger().logMessage("[Debug:MonthlyLicenseUsage] [QuotaUsage.addUser2Bdb] Added '" + userName + "' to '" + usageDb.getPath() + "'", "", "");
		}
		else
		if (DebugFlags.LICENSE_USAGE)
			ServerContext.getLogger().logMessage("[Debug:MonthlyLicenseUsage] [QuotaUsage.addUser2Bdb] User '" + userName + "' already exists '" + usageDb.getPath() + "'", "", "");
	}

	/**
	 * Every stored record except the marker is added to the report, and the checksum counts those
	 * records. errs is never appended here, so the errors field is always set to the empty string;
	 * the period is the current month, which the validity check requires to match the snapshot.
	 */
	private static void writeUsersFromDatabase(LicenseUsageReport lid)
	{

		synchronized(LOCK) {
	
			Calendar c = Calendar.getInstance();
			String dtYear = Integer.toString(c.get(Calendar.YEAR));
			String dtMonth = Integer.toString(c.get(Calendar.MONTH) + 1);
			
			String time = PeriodFormatter.format(dtYear + "-" + dtMonth);
			String errs = "";
			int count = 0;
			
			lid.setPeriod(time);
			
			LocalDatabase usageDb = null;
			try {
				
				usageDb = openUsageDatabase();
				for (Iterator itUser = usageDb.valueIterator(); itUser.hasNext();) {
	
					UsageRecord user = (UsageRecord)itUser.next();
	
					// Check if it is the last update
					boolean isLastUpdate = false;
					LinkedList items = user.getItems();
					for (Iterator itItem = items.iterator(); itItem.hasNext();) {
	
						UsageItem item = (UsageItem)itItem.next();
						String id = item.getKey();
						String value = item.getValue();
	
						if ("name".equals(id)) {
							// Any record whose name starts with the prefix counts as the marker
							// and is left out of both the report and the count.
							if (value.startsWith(ServerContext.LAST_UPDATE_PREFIX))
								isLastUpdate = true;	
							if (DebugFlags.LICENSE_USAGE)
								ServerContext.getLogger().logMessage("[Debug:MonthlyLicenseUsage] [QuotaUsage.getUsersFromBdb] Get '" + value + "' from '" + usageDb.getPath() + "'", "", "");
							break;
						}
					}
	
					// Add the user to result if it is not the last update
					if (!isLastUpdate) {
						lid.addUser(user);
						count++;
					}
				}
			}
			finally {
				if (usageDb != null)
					usageDb.close();
			}
			
			// Add the error id found
			if (TextUtil.isNotEmpty(errs))
				lid.setErrors(Base64Codec.encode(errs.getBytes()));
			else
				lid.setErrors(errs);
				
			// Add the checksum
			lid.setChecksum(Integer.toString(count));
		}
	}

	/**
	 * The data file must exist, no lock file may exist, and the marker must be non-empty and in
	 * the current month. An IOException is logged and forces a rebuild, but a
	 * NumberFormatException from a non-numeric marker is not caught here and reaches the caller.
	 */
	public static boolean isUsageSnapshotValid() {

		synchronized(LOCK) {

			File usageBdb = new File(ServerContext.getSystemHome(), "linfo.bdb");
			File usageBdbLock = new File(ServerContext.getSystemHome(), "linfo.bdb.lck");

			// Invalid if there is no files
			if (!com.ixdaria.afc.util.FileUtil.exists(usageBdb))
				return false;

			// Invalid if there is lock file
			if (com.ixdaria.afc.util.FileUtil.exists(usageBdbLock))
				return false;

			try {
				String lastUpdate = getLastUpdateTime();
				// Invalid if there is no information
				if (lastUpdate == null || "".equals(lastUpdate))
					return false;
	
				// Both times are formatted as yyyy-MM in the US locale, so a snapshot written on
				// the last day of a month no longer matches on the first day of the next month.
				String lastUpdateMonth = com.ixdaria.afc.util.DateUtil.formatLocalized(new Date(Long.parseLong(lastUpdate)), "yyyy-MM", Locale.US);
				String currentMonth = com.ixdaria.afc.util.DateUtil.formatLocalized(new Date(System.currentTimeMillis()), "yyyy-MM", Locale.US);
	
				// Invalid if the last update is not in the current month
				if (!currentMonth.equals(lastUpdateMonth))
					return false;
			}
			catch (IOException e) {
				e.printStackTrace();
				ServerContext.getLogger().logError(" System Error: - Validate Usage Snapshot failed.", e, "", "");
				// There is problem in getting last update information, force rebuild
				return false;
			}
			return true;
		}
	}

	/**
	 * Remove usage information including the datafiles and the lock file
	 */
	public static void deleteUsageSnapshot() {

		// Remove the datafiles
		File usageBdb = new File(ServerContext.getSystemHome(), "linfo.bdb");
		// Delete results are used only for debug logging; a missing file simply yields false.
		File usageBdbLock = new File(ServerContext.getSystemHome(), "linfo.bdb.lck");

		boolean bdbDeleted = com.ixdaria.afc.util.FileUtil.deleteFile(usageBdb);
		boolean bdbLockDeleted = com.ixdaria.afc.util.FileUtil.deleteFile(usageBdbLock);
		if (DebugFlags.LICENSE_USAGE) {
			if (bdbDeleted)
				ServerContext.getLogger().logMessage("[Debug:MonthlyLicenseUsage] [QuotaUsage.cleanUsageSnapshot] Deleted license usage snapshot '" + usageBdb.getAbsolutePath() + "'", "", "");
			if (bdbLockDeleted)
				ServerContext.getLogger().logMessage("[Debug:MonthlyLicenseUsage] [QuotaUsage.cleanUsageSnapshot] Deleted license usage snapshot '" + usageBdbLock.getAbsolutePath() + "'", "", "");
		}
	}

	/**
	 * Saving after the delete recreates the database with a fresh marker for the current time, so
	 * the snapshot counts as valid for the rest of this month.
	 */
	public static void refreshUsage(LicenseUsageRequest app)
	{
		// Remove the previous usage snapshot
		deleteUsageSnapshot();
		
		// Save the user usage info provided by app
		MonthlyLicenseUsage.saveUsersToDatabase(app.getUsage().getReportList());
	}

	/**
	 * Returns true only when the report was filled from the snapshot; any exception from the check
	 * or the read falls back to a live computation and returns false, and writeQuotaUsage handles
	 * its own errors.
	 */
	public static boolean writeUsageReport(LicenseUsageReport myLicenseId) {
		boolean isUsage = false;
		try
		{
			isUsage = isUsageSnapshotValid();
			if (isUsage)
				MonthlyLicenseUsage.writeUsersFromDatabase(myLicenseId);
			else
				MonthlyLicenseUsage.writeQuotaUsage(myLicenseId);
		}
		catch (Exception e)
		{
			isUsage = false;
			MonthlyLicenseUsage.writeQuotaUsage(myLicenseId);
		}
		return isUsage;
	}


	/**
	 * The marker is looked up under the Base64 form of the bare prefix and the text after the
	 * prefix in its name is returned; a name of the prefix followed by 12345 yields "12345". When
	 * there is no marker, or its name lacks the prefix, the result is "".
	 */
	public static String getLastUpdateTime() {

		String lastUpdate = "";
		LocalDatabase usageDb = null;
		try {
	
			usageDb = openUsageDatabase();
			DatabaseKey hashKey = new DatabaseKey(Base64Codec.encode(ServerContext.LAST_UPDATE_PREFIX.getBytes()));
			Object obj = usageDb.get(hashKey);
	
			// Find the last update time
			if (obj == null) {
				// Returning here still runs the finally block, so the handle is closed, and the
				// debug log below is skipped.
				return lastUpdate;
			} else {
				UsageRecord user = (UsageRecord) obj;
	
				// Check if it is the last update
				LinkedList items = user.getItems();
				for (Iterator itItem = items.iterator(); itItem.hasNext();) {
	
					UsageItem item = (UsageItem)itItem.next();
					String id = item.getKey();
					String value = item.getValue();
	
					// Get the value when Last Update is found
					if ("name".equals(id)) {
						if (value.startsWith(ServerContext.LAST_UPDATE_PREFIX))
							lastUpdate = value.substring(ServerContext.LAST_UPDATE_PREFIX.length(), value.length());
						break;
					}
				}
			}
		}
		finally {
			if (usageDb != null) {
				usageDb.close();
			}
		}

		if (DebugFlags.LICENSE_USAGE)
			ServerContext.getLogger().logMessage("[Debug:MonthlyLicenseUsage] [QuotaUsage.getLastUpdateFromBdb] Last update of license usage snapshot in '" +
				     usageDb.getPath() + "' is '" + com.ixdaria.afc.util.DateUtil.format(new Date(Long.parseLong(lastUpdate)), "yyyy-MM-dd-HH-mm-ss") + " (" + lastUpdate + ")'", "", "");

		return lastUpdate;
	}

	/**
	 * The marker record gets the same keys as a real usage record, all empty except "name", so it
	 * has the same shape as a user record.
	 */
	private static void fillEmptyUsage(UsageRecord user, String userName)
	{

		user.put("name", userName);
		user.put("type", "");
		user.put("dayUsed", "");

		user.put("dataSize", "");
		user.put("retainSize", "");
		user.put("MSES", "");
		user.put("SQLS", "");
		user.put("ODBS", "");
		user.put("MySQLDBS", "");
		user.put("LOTUSDOMINO", "");
		user.put("LOTUSNOTES", "");
		user.put("DeltaBlock", "");
		user.put("ShadowCopy", "");
		user.put("RegistrationDate", "");
		user.put("ExchangeMailbox", "");
		user.put("ExchangeMailboxQuota", "");
		user.put("ClientType", "");
		user.put("obmJVMRoyalty", "");

		user.put("DeltaMerge", "");

		user.put("MsVm", "");
		user.put("MsVmQuota", "");
		user.put("VMware", "");
		user.put("VMwareQuota", "");
	}

}

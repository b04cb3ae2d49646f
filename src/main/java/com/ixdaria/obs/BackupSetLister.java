package com.ixdaria.obs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Lists a user's backup sets and the jobs in their job logs.
 */
public class BackupSetLister
{
	/** The ids of the user's backup sets, in the profile's order. */
	public String[] listBackupSets(ObsUser user)
	{
		return listBackupSets(user, false);
	}

	/** With logged, the ids of the backup sets that have a job log, sets since removed from the profile too, in id order. */
	public String[] listBackupSets(ObsUser user, boolean logged)
	{
		if (logged)
		{
			String[] ids = LogReader.jobLists(user).list();
			ids = ids == null ? new String[0] : ids;
			Arrays.sort(ids);
			return ids;
		}
		String[] ids = new String[user.getBackupSets().size()];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = ((BackupSetItem) user.getBackupSets().get(i)).getId();
		}
		return ids;
	}

	/** The ids of the CDP jobs, or of the other jobs, of a backup set, oldest first; null when the set has no job log. */
	public String[] listJobIds(ObsUser user, String backupSetId, boolean cdp) throws IOException
	{
		if (!new File(LogReader.jobLists(user), backupSetId).isFile())
		{
			return null;
		}
		List ids = new ArrayList();
		LogReader reader = new LogReader(user, backupSetId, false);
		try
		{
			for (Iterator i = reader.iterator(); i.hasNext();)
			{
				LogEntry job = (LogEntry) i.next();
				if (job.isCdp() == cdp && !job.isIgnored())
				{
					ids.add(job.getDateTime());
				}
			}
		}
		finally
		{
			reader.close();
		}
		return (String[]) ids.toArray(new String[ids.size()]);
	}
}

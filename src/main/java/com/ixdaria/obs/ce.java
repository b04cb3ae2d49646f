package com.ixdaria.obs;

import com.ixdaria.obs.www.user.bean.EditBackupSetForm$RetentionBean;

import java.util.ArrayList;

/**
 * Completes the backup-set editor's beans from the backup set.
 */
public class ce
{
	/** Adds the names of the set's retention settings to the retention bean, and returns it. */
	public static EditBackupSetForm$RetentionBean PQ(EditBackupSetForm$RetentionBean bean, od backupSet)
	{
		ArrayList names = new ArrayList();
		for (Object setting : backupSet.pg().Ff())
		{
			names.add(((ja) setting).Co());
		}
		bean.setSettings(names);
		return bean;
	}
}

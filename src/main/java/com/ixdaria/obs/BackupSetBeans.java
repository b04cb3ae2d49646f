package com.ixdaria.obs;

import com.ixdaria.obs.www.user.bean.EditBackupSetForm;

import java.util.ArrayList;

/**
 * Completes the backup-set editor's beans from the backup set.
 */
public class BackupSetBeans
{
	/** Adds the names of the set's retention settings to the retention bean, and returns it. */
	public static EditBackupSetForm.RetentionBean fillRetentionBean(EditBackupSetForm.RetentionBean bean, BackupSetItem backupSet)
	{
		ArrayList names = new ArrayList();
		for (Object setting : backupSet.getRetentionPolicy().getSettings())
		{
			names.add(((RetentionSetting) setting).getName());
		}
		bean.setSettings(names);
		return bean;
	}
}

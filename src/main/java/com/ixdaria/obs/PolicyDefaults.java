package com.ixdaria.obs;

import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.www.user.bean.ShowBackupReportForm.BackupJobListBeanHourMinuteSecond;
import com.ixdaria.obs.www.user.bean.ShowBackupReportForm.BackupSetListBean;

import java.util.Comparator;

/**
 * The orders that policy lists, backup sets and backup jobs are kept in.
 */
public class PolicyDefaults
{
	/** users by login name */
	public static final Comparator USER_LIST_MODE = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return ((User) o1).getLoginName().compareTo(((User) o2).getLoginName());
		}
	};

	/** Orders backup sets (BackupSetItem, or the report page's BackupSetListBean) by name, then id. */
	public static final Comparator BACKUP_SET_COMPARATOR = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			int c = name(a).compareToIgnoreCase(name(b));
			return c != 0 ? c : id(a).compareTo(id(b));
		}

		private String name(Object set)
		{
			return set instanceof BackupSetItem ? ((BackupSetItem) set).getName() : ((BackupSetListBean) set).getName();
		}

		private String id(Object set)
		{
			return set instanceof BackupSetItem ? ((BackupSetItem) set).getId() : ((BackupSetListBean) set).getId();
		}
	};

	/** Orders the report page's jobs of a day by time, the day's CDP job (00-00-00-cdp) after a job started at midnight. */
	public static final Comparator BACKUP_TIME_COMPARATOR = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			return ((BackupJobListBeanHourMinuteSecond) a).getId().compareTo(((BackupJobListBeanHourMinuteSecond) b).getId());
		}
	};
}

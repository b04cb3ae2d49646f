package com.ixdaria.obs.www.user.bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The backup report page: the chosen backup set, day and time of a job with the lists to choose
 * from, the job's times, status and file totals, and the user's storage. updateBackupSet and
 * updateYearMonthDay say that this request changed the set or the day.
 */
@Getter
@Setter
public class ShowBackupReportForm extends ActionForm
{
	private String localeName;
	private int logKeepingDays;
	private String backupSetID;
	private String backupJob;
	private String backupJobYearMonthDay;
	private String backupJobHourMinuteSecond;
	private boolean updateBackupSet;
	private boolean updateYearMonthDay;
	private List backupSetList = new ArrayList();
	private Collection backupJobListYearMonthDay = new ArrayList();
	private Collection backupJobListHourMinuteSecond = new ArrayList();
	private String status;
	private String startTime;
	private String endTime;
	private long endTimeInMillSecond;
	private boolean cdp;
	private boolean cdpRunning;
	private int finalStatus;
	private long newFileCount;
	private String newFileSize;
	private long updateFileCount;
	private String updateFileSize;
	private long updatePmtFileCount;
	private String updatePmtFileSize;
	private long moveFileCount;
	private String moveFileSize;
	private long deleteFileCount;
	private String deleteFileSize;
	private long copyFileCount;
	private String copyFileSize;
	private String backupDataSize;
	private String retainDataSize;
	private String backupDataUncompressed;
	private String retainDataUncompressed;
	private String backupQuota;
	private String totalUploadSize;
	private String remainQuota;

	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		updateBackupSet = false;
		updateYearMonthDay = false;
	}

	public boolean getUpdateBackupSet()
	{
		return updateBackupSet;
	}

	public boolean getUpdateYearMonthDay()
	{
		return updateYearMonthDay;
	}

	/** the backup sets (BackupSetListBean) as they stand in the list set */
	public Object[] getBackupSetList()
	{
		return backupSetList.toArray();
	}

	public static class BackupSetListBean
	{
		private final String id;
		private final String name;

		public BackupSetListBean(String id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public String getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}
	}

	/** a day with jobs: its id yyyy-MM-dd and its label in the server's date format */
	public static class BackupJobListBeanYearMonthDay
	{
		private final String id;
		private final String label;

		public BackupJobListBeanYearMonthDay(String id, String label)
		{
			this.id = id;
			this.label = label;
		}

		public String getId()
		{
			return id;
		}

		public String getLabel()
		{
			return label;
		}
	}

	/**
	 * A job of the chosen day: its time HH-mm-ss, shown HH:mm:ss; or the day's CDP job, id
	 * 00-00-00-cdp, shown CDP in every language, so the page's request is not needed for it.
	 */
	public static class BackupJobListBeanHourMinuteSecond
	{
		private final String id;
		private final boolean cdp;

		public BackupJobListBeanHourMinuteSecond(String id, boolean cdp, HttpServletRequest request)
		{
			this.id = id;
			this.cdp = cdp;
		}

		public String getId()
		{
			return id;
		}

		public boolean getCdp()
		{
			return cdp;
		}

		public String getLabel()
		{
			return cdp ? "CDP" : id.replace('-', ':');
		}
	}
}

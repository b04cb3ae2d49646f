package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The backup-set editor's form: the settings of one backup set of the profile edited, as
 * EditBackupSetHelper copies them from it.
 */
@Getter
@Setter
public class EditBackupSetForm extends SerializableActionForm
{
	/** the chosen backup set and the sets to choose from (SelectOptionBean) */
	private ArrayList backupSetList = new ArrayList();
	private String backupSetID = "";
	private String backupSetName = "";
	private String backupSetType = "";
	private String scheduleHost = "";
	private int transferSize;
	private boolean followLink;
	private String adminUserName = "";
	private String adminPassword = "";
	private String workingDir = "";
	private boolean enableDeleteTempFile;
	private String oracleSID = "";
	private int tnsPort;
	private String oracleHost = "";
	private int logRetentionDays;
	private String notesIniPath = "";
	private boolean backupSystemState;
	private String lanDomain = "";
	private String lanUsername = "";
	private String lanPassword = "";

	/** in-file delta; the minimum file size in MB */
	private boolean enabledDeltaBlock;
	private long minDeltaFileSize;
	private int deltaBlockSize;
	private int maxDeltaNo;
	private int maxDeltaRatio;

	private ExtraLocalBackupBean extraLocalBackup = new ExtraLocalBackupBean();
	private boolean enableShadowCopy;
	private boolean enableOfflineBackup;
	private int backupIntervalDay;
	private int backupIntervalHour;
	private int offlineNotifyDay;
	private boolean enableLogoutBackup;
	private String logoutType = "";

	/** the lists hold the beans of the same name; each new... bean is the page's row to add one */
	private ArrayList selectedSrcs = new ArrayList();
	private SourceBean newSelectedSrc = new SourceBean();
	private ArrayList deselectedSrcs = new ArrayList();
	private SourceBean newDeselectedSrc = new SourceBean();
	private ArrayList daySchedules = new ArrayList();
	private ArrayList weekSchedules = new ArrayList();
	private ArrayList monthSchedules = new ArrayList();
	private ArrayList customSchedules = new ArrayList();
	private ArrayList sharings = new ArrayList();
	private SharingBean newSharing = new SharingBean();
	private ArrayList filters = new ArrayList();
	private IntegrityCheckBean integrityCheck = new IntegrityCheckBean();
	private ArchiveBean archive = new ArchiveBean();
	private FastBackupBean fastBackup = new FastBackupBean();
	private ArrayList preCmds = new ArrayList();
	private CommandBean newPreCmd = new CommandBean();
	private ArrayList postCmds = new ArrayList();
	private CommandBean newPostCmd = new CommandBean();
	private ArrayList allowedIPs = new ArrayList();
	private AllowedIPBean newAllowedIP = new AllowedIPBean();
	private RetentionBean retention = new RetentionBean();
	private String retentionOption = "";

	/** in-file delta types by weekday and month; a day or month is ticked when it has one */
	private String incDeltaDefault = "";
	private boolean sun;
	private boolean mon;
	private boolean tue;
	private boolean wed;
	private boolean thu;
	private boolean fri;
	private boolean sat;
	private String sunType = "";
	private String monType = "";
	private String tueType = "";
	private String wedType = "";
	private String thuType = "";
	private String friType = "";
	private String satType = "";
	private boolean jan;
	private boolean feb;
	private boolean mar;
	private boolean apr;
	private boolean may;
	private boolean jun;
	private boolean jul;
	private boolean aug;
	private boolean sep;
	private boolean oct;
	private boolean nov;
	private boolean dec;
	private String janType = "";
	private String febType = "";
	private String marType = "";
	private String aprType = "";
	private String mayType = "";
	private String junType = "";
	private String julType = "";
	private String augType = "";
	private String sepType = "";
	private String octType = "";
	private String novType = "";
	private String decType = "";
	private String dayString = "";
	private String dateOption = "";
	private String weekString = "";
	private String dayOfWeekString = "";

	/** CDP */
	private boolean uploadPermission;
	private boolean enabledCdp;
	private int cdpTimeMarkInterval;
	private int cdpMinUpdateInterval;
	private String cdpSelectedSourceChoice = "";
	private boolean excludeSystemFiles;
	private ArrayList cdpSelectedSrcs = new ArrayList();
	private SourceBean newCdpSelectedSrc = new SourceBean();
	private ArrayList cdpFilters = new ArrayList();
	private String lastRunVersion = "";

	/** the login name of the profile edited, Codec-encoded, which the actions check against the session's */
	private String userName = "";

	/** whether the profile edited is a default settings user's */
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	private boolean isDefaultBSet;

	public boolean getIsDefaultBSet()
	{
		return isDefaultBSet;
	}

	public void setIsDefaultBSet(boolean isDefaultBSet)
	{
		this.isDefaultBSet = isDefaultBSet;
	}

	/**
	 * Backup-set editor: an address range the set may be backed up from.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class AllowedIPBean extends SerializableActionForm
	{
		private String id = "";
		private String startIP = "";
		private String endIP = "";
	}

	/**
	 * Backup-set editor: the archive setting.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class ArchiveBean extends SerializableActionForm
	{
		private boolean enabled;
		private String type = "";
		private String day = "";
		private String time = "";
	}

	/**
	 * Backup-set editor: a pre- or post-backup command.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class CommandBean extends SerializableActionForm
	{
		private String id = "";
		private String name = "";
		private String command = "";
		private String workingDir = "";
	}

	/**
	 * Backup-set editor: a custom schedule on a date.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class CustomScheduleBean extends SerializableActionForm
	{
		private int hour;
		private int minute;
		private int duration;
		private String id = "";
		private String name = "";
		private String backupType = "";
		private String date = "";
	}

	/**
	 * Backup-set editor: a daily schedule.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class DayScheduleBean extends SerializableActionForm
	{
		private int hour;
		private int minute;
		private int duration;
		private String id = "";
		private String name = "";
		private String backupType = "";
		private int destNo;
		private boolean executeIfDestUnavailable;
	}

    public static class EncryptingKeyBean extends SerializableActionForm {
      public EncryptingKeyBean() {
        this("RESERVED", "AES", "ECB", 256, "");
      }
      public EncryptingKeyBean(String keyType, String algorithm, String mode, int length, String key) {
        this.keyType = keyType;
        this.algorithm = algorithm;
        this.cipherMode = mode;
        this.keyLength = length;
        this.encryptingKey = key;
      }

      private String keyType;
      private String algorithm;
      private String cipherMode;
      private int keyLength;
      private String encryptingKey;

      public String getKeyType()   {
        return (this.keyType);
      }

      public void setKeyType(String keyType) {
        this.keyType = keyType;
      }

      public String getAlgorithm() {
        return (this.algorithm);
      }
      public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
      }

      public String getMode() {
        return (this.cipherMode);
      }
      public void setMode(String mode) {
        this.cipherMode = mode;
      }

      public int getLength() {
        return (this.keyLength);
      }
      public void setLength(int length) {
        this.keyLength = length;
      }

      public String getEncryptingKey() {
        return (this.encryptingKey);
      }
      public void setEncryptingKey(String encryptingKey) {
        this.encryptingKey = encryptingKey;
      }
    }

	/**
	 * Backup-set editor: the extra local backup.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class ExtraLocalBackupBean extends SerializableActionForm
	{
		private boolean enabled;
		private boolean zip;
		private String backupTo = "";
		private boolean skipOffsiteBackup;
		private boolean setLocalCopyPermission;
		private String permissionUser = "";
		private String permissionGroup = "";
		private String permissionMode = "";
	}

	/**
	 * Backup-set editor: the fast backup setting.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class FastBackupBean extends SerializableActionForm
	{
		private boolean enabled;
		private String type = "";
	}

	/**
	 * Backup-set editor: a filter or CDP filter.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class FilterBean extends SerializableActionForm
	{
		private String id = "";
		private String name = "";
		private String topDir = "";
		private String type = "";
		private boolean include;
		private boolean only;
		private boolean applyToDir;
		private boolean applyToFile;
		private ArrayList patterns = new ArrayList();
	}

	/**
	 * Backup-set editor: the integrity check.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class IntegrityCheckBean extends SerializableActionForm
	{
		private boolean enabled;
		private String startTime = "";
		private String lastDay = "";
		private String timeGap = "";
	}

	/**
	 * Backup-set editor: a monthly schedule: the day of month, or the occurrence (week) and criteria (day of week).
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class MonthScheduleBean extends SerializableActionForm
	{
		private int hour;
		private int minute;
		private int duration;
		private String id = "";
		private String name = "";
		private String backupType = "";
		private int day;
		private String weekOfMonth = "";
		private String dayOfWeek = "";
	}

	/**
	 * Backup-set editor: the retention policy: unit, period and the names of its retention settings.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	public static class RetentionBean extends SerializableActionForm
	{
		private String unit = "";
		private String period = "";
		private ArrayList settings = new ArrayList();

		public RetentionBean(String unit, String period)
		{
			this.unit = unit;
			this.period = period;
		}
	}

	/**
	 * Backup-set editor: a share of the backup set; the password is the owner's, given to add one.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	public static class SharingBean extends SerializableActionForm
	{
		private String id = "";
		private String owner = "";
		private String directory = "";
		private String userIDs = "";
		private String password = "";

		public SharingBean(String id, String owner, String directory, String userIDs)
		{
			this.id = id;
			this.owner = owner;
			this.directory = directory;
			this.userIDs = userIDs;
		}
	}

	/**
	 * Backup-set editor: a selected, deselected or CDP source path.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class SourceBean extends SerializableActionForm
	{
		private String src = "";
	}

	/**
	 * Backup-set editor: a weekly schedule.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class WeekScheduleBean extends SerializableActionForm
	{
		private int hour;
		private int minute;
		private int duration;
		private String id = "";
		private String name = "";
		private String backupType = "";
		private boolean sun;
		private boolean mon;
		private boolean tue;
		private boolean wed;
		private boolean thu;
		private boolean fri;
		private boolean sat;
		private int destNo;
		private boolean executeIfDestUnavailable;
	}
}

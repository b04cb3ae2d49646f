package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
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

	private EditBackupSetForm$ExtraLocalBackupBean extraLocalBackup = new EditBackupSetForm$ExtraLocalBackupBean();
	private boolean enableShadowCopy;
	private boolean enableOfflineBackup;
	private int backupIntervalDay;
	private int backupIntervalHour;
	private int offlineNotifyDay;
	private boolean enableLogoutBackup;
	private String logoutType = "";

	/** the lists hold the beans of the same name; each new... bean is the page's row to add one */
	private ArrayList selectedSrcs = new ArrayList();
	private EditBackupSetForm$SourceBean newSelectedSrc = new EditBackupSetForm$SourceBean();
	private ArrayList deselectedSrcs = new ArrayList();
	private EditBackupSetForm$SourceBean newDeselectedSrc = new EditBackupSetForm$SourceBean();
	private ArrayList daySchedules = new ArrayList();
	private ArrayList weekSchedules = new ArrayList();
	private ArrayList monthSchedules = new ArrayList();
	private ArrayList customSchedules = new ArrayList();
	private ArrayList sharings = new ArrayList();
	private EditBackupSetForm$SharingBean newSharing = new EditBackupSetForm$SharingBean();
	private ArrayList filters = new ArrayList();
	private EditBackupSetForm$IntegrityCheckBean integrityCheck = new EditBackupSetForm$IntegrityCheckBean();
	private EditBackupSetForm$ArchiveBean archive = new EditBackupSetForm$ArchiveBean();
	private EditBackupSetForm$FastBackupBean fastBackup = new EditBackupSetForm$FastBackupBean();
	private ArrayList preCmds = new ArrayList();
	private EditBackupSetForm$CommandBean newPreCmd = new EditBackupSetForm$CommandBean();
	private ArrayList postCmds = new ArrayList();
	private EditBackupSetForm$CommandBean newPostCmd = new EditBackupSetForm$CommandBean();
	private ArrayList allowedIPs = new ArrayList();
	private EditBackupSetForm$AllowedIPBean newAllowedIP = new EditBackupSetForm$AllowedIPBean();
	private EditBackupSetForm$RetentionBean retention = new EditBackupSetForm$RetentionBean();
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
	private EditBackupSetForm$SourceBean newCdpSelectedSrc = new EditBackupSetForm$SourceBean();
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
}

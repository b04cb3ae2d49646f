package com.ixdaria.obs;

import com.ixdaria.afc.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A backup set of a profile, kept in profile.xml as the BackupSet element that GetBackupSet writes:
 * its settings as attributes, its sources, schedules, filters, commands and other parts as child
 * elements. The lists are never null.
 */
public class BackupSetItem extends ProfileElement
{
	/** the child elements kept as lists, by tag */
	private static final String[] LISTS = {"SelectedSource", "DeseletedSource", "DailySchedule", "WeeklySchedule",
			"MonthSchedule", "CustomSchedule", "Filter", "PreBackupCommand", "PostBackupCommand", "AllowedIP", "Sharing",
			"CdpSelectedSource", "CdpFilter", "GlobalFilter", "CdpGlobalFilter"};

	private final Map<String, ArrayList> lists = new LinkedHashMap<String, ArrayList>();
	private RetentionPolicy retention = new RetentionPolicy();
	private ExtraLocalBackup extraLocalBackup = new ExtraLocalBackup();
	private DeltaWeeklySchedule deltaWeek = new DeltaWeeklySchedule();
	private DeltaMonthlySchedule deltaMonth = new DeltaMonthlySchedule();
	private IntegrityCheck integrityCheck = new IntegrityCheck();
	private Archive archive = new Archive();
	private FastBackup fastBackup = new FastBackup();

	{
		for (String tag : LISTS)
		{
			lists.put(tag, new ArrayList());
		}
	}

	/** A new set: its settings empty, 0 or N, in the order GetBackupSet writes them. */
	public BackupSetItem()
	{
		defaults("ID= Name= TransferBlockSize=0 FollowSymbolicLink=N Type= AdminUsername= AdminPassword= WorkingDir= "
				+ "OracleSID= Port=0 Host= LogRetentionDays=0 NotesINI= BackupSystemState=N LanDomain= LanUsername= "
				+ "LanPassword= LastBackupRun=0 LastBackupAccess=0 EnableInFileDelta=N MinDeltaFileSize=0 DeltaBlockSize=0 "
				+ "MaxNumOfDelta=0 MaxDeltaRatio=0 EnableShadowCopy=N EnableOfflineBackup=N EnableLogoutBackup=N FullBackup=N "
				+ "LastBackupCompleted=N BackupIntervalDay=0 BackupIntervalHour=0 LogoutType= OfflineNotificiationDay=0 "
				+ "DeleteTempFile=N SqlServer= DefaultDeltaType= TotalUncompressedDataSize=0 NumberOfFiles=0 TotalBackupSetSize=0 "
				+ "TotalBSetRetainUncompress=0 TotalBSetRetainFileNo=0 TotalBsetRetainFileSize=0 ScheduleHost=");
	}

	BackupSetItem(Element element)
	{
		this();
		read(element);
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!(node instanceof Element))
			{
				continue;
			}
			Element child = (Element) node;
			String tag = child.getTagName();
			if (tag.equals("RetentionPolicy")) retention = new RetentionPolicy(child);
			else if (tag.equals("ExtraLocalBackup")) extraLocalBackup = new ExtraLocalBackup(child);
			else if (tag.equals("DeltaWeeklySchedule")) deltaWeek = new DeltaWeeklySchedule(child);
			else if (tag.equals("DeltaMonthlySchedule")) deltaMonth = new DeltaMonthlySchedule(child);
			else if (tag.equals("IntegrityCheck")) integrityCheck = new IntegrityCheck(child);
			else if (tag.equals("Archive")) archive = new Archive(child);
			else if (tag.equals("FastBackup")) fastBackup = new FastBackup(child);
			// GetBackupSet writes a WeeklySchedule with an empty ID when the set has none.
			else if (lists.containsKey(tag) && !(tag.equals("WeeklySchedule") && child.getAttribute("ID").length() == 0))
			{
				lists.get(tag).add(item(child));
			}
		}
	}

	private static Object item(Element element)
	{
		String tag = element.getTagName();
		if (tag.equals("DailySchedule")) return new DailySchedule(element);
		if (tag.equals("WeeklySchedule")) return new WeeklySchedule(element);
		if (tag.equals("MonthSchedule")) return new MonthlySchedule(element);
		if (tag.equals("CustomSchedule")) return new CustomSchedule(element);
		if (tag.endsWith("GlobalFilter")) return new GlobalFilter(element);
		if (tag.endsWith("Filter")) return new BackupSetFilter(element);
		if (tag.endsWith("Command")) return new BackupCommand(element);
		if (tag.equals("AllowedIP")) return new AllowedIp(element);
		if (tag.equals("Sharing")) return new Share(element);
		return element.getTextContent();
	}

	Map<String, String> children()
	{
		Map<String, String> xml = new LinkedHashMap<String, String>();
		for (String tag : LISTS)
		{
			put(xml, tag, lists.get(tag));
		}
		put(xml, "RetentionPolicy", Arrays.asList(retention));
		put(xml, "ExtraLocalBackup", Arrays.asList(extraLocalBackup));
		put(xml, "DeltaWeeklySchedule", Arrays.asList(deltaWeek));
		put(xml, "DeltaMonthlySchedule", Arrays.asList(deltaMonth));
		put(xml, "IntegrityCheck", Arrays.asList(integrityCheck));
		put(xml, "Archive", Arrays.asList(archive));
		put(xml, "FastBackup", Arrays.asList(fastBackup));
		return xml;
	}

	/** Adds the change lines from the set as it was: "Attribute: old -> new", "ChildTag: old XML -> new XML". */
	void collectChanges(BackupSetItem before, ArrayList changes)
	{
		diff(before.attributes, attributes, changes);
		diff(before.children(), children(), changes);
	}

	/** ID */
	public String getId()
	{
		return get("ID");
	}

	public void setId(String id)
	{
		set("ID", id);
	}

	/** Name */
	public String getName()
	{
		return get("Name");
	}

	public void setName(String name)
	{
		set("Name", name);
	}

	/** Type, e.g. FILE */
	public String getType()
	{
		return get("Type");
	}

	/** TransferBlockSize */
	public int getTransferBlockSize()
	{
		return getInt("TransferBlockSize");
	}

	/** FollowSymbolicLink */
	public boolean isFollowSymbolicLink()
	{
		return is("FollowSymbolicLink");
	}

	/** AdminUsername */
	public String getAdminUsername()
	{
		return get("AdminUsername");
	}

	/** AdminPassword, kept scrambled (StringUtil.scramblePwd) */
	public String getAdminPassword()
	{
		return StringUtil.scramblePwd(get("AdminPassword"));
	}

	/** WorkingDir */
	public String getWorkingDir()
	{
		return get("WorkingDir");
	}

	/** OracleSID */
	public String getOracleSid()
	{
		return get("OracleSID");
	}

	/** Port (Oracle TNS) */
	public int getPort()
	{
		return getInt("Port");
	}

	/** Host (Oracle) */
	public String getHost()
	{
		return get("Host");
	}

	/** LogRetentionDays */
	public int getLogRetentionDays()
	{
		return getInt("LogRetentionDays");
	}

	/** NotesINI */
	public String getNotesIni()
	{
		return get("NotesINI");
	}

	/** BackupSystemState */
	public boolean isBackupSystemState()
	{
		return is("BackupSystemState");
	}

	/** LanDomain */
	public String getLanDomain()
	{
		return get("LanDomain");
	}

	/** LanUsername */
	public String getLanUsername()
	{
		return get("LanUsername");
	}

	/** LanPassword, kept scrambled (StringUtil.scramblePwd) */
	public String getLanPassword()
	{
		return StringUtil.scramblePwd(get("LanPassword"));
	}

	/** LastBackupRun */
	public long getLastBackupRun()
	{
		return getLong("LastBackupRun");
	}

	/** LastBackupAccess */
	public long getLastBackupAccess()
	{
		return getLong("LastBackupAccess");
	}

	/** EnableInFileDelta */
	public boolean isInFileDeltaEnabled()
	{
		return is("EnableInFileDelta");
	}

	/** MinDeltaFileSize in bytes */
	public long getMinDeltaFileSize()
	{
		return getLong("MinDeltaFileSize");
	}

	/** DeltaBlockSize */
	public int getDeltaBlockSize()
	{
		return getInt("DeltaBlockSize");
	}

	/** MaxNumOfDelta */
	public int getMaxNumOfDelta()
	{
		return getInt("MaxNumOfDelta");
	}

	/** MaxDeltaRatio */
	public int getMaxDeltaRatio()
	{
		return getInt("MaxDeltaRatio");
	}

	/** EnableShadowCopy */
	public boolean isShadowCopyEnabled()
	{
		return is("EnableShadowCopy");
	}

	/** EnableOfflineBackup */
	public boolean isOfflineBackupEnabled()
	{
		return is("EnableOfflineBackup");
	}

	/** EnableLogoutBackup */
	public boolean isLogoutBackupEnabled()
	{
		return is("EnableLogoutBackup");
	}

	/** FullBackup */
	public boolean isFullBackup()
	{
		return is("FullBackup");
	}

	/** LastBackupCompleted */
	public boolean isLastBackupCompleted()
	{
		return is("LastBackupCompleted");
	}

	/** Marks every activity on the backup set as completed. */
	public void markCompleted()
	{
		set("LastBackupCompleted", "Y");
	}

	/** BackupIntervalDay */
	public int getBackupIntervalDay()
	{
		return getInt("BackupIntervalDay");
	}

	/** BackupIntervalHour */
	public int getBackupIntervalHour()
	{
		return getInt("BackupIntervalHour");
	}

	/** LogoutType */
	public String getLogoutType()
	{
		return get("LogoutType");
	}

	/** OfflineNotificiationDay */
	public int getOfflineNotificationDay()
	{
		return getInt("OfflineNotificiationDay");
	}

	/** DeleteTempFile */
	public boolean isDeleteTempFile()
	{
		return is("DeleteTempFile");
	}

	/** SqlServer */
	public String getSqlServer()
	{
		return get("SqlServer");
	}

	/** DefaultDeltaType */
	public String getDefaultDeltaType()
	{
		return get("DefaultDeltaType");
	}

	/** TotalUncompressedDataSize */
	public long getTotalUncompressedDataSize()
	{
		return getLong("TotalUncompressedDataSize");
	}

	/** NumberOfFiles */
	public long getNumberOfFiles()
	{
		return getLong("NumberOfFiles");
	}

	/** TotalBackupSetSize */
	public long getTotalBackupSetSize()
	{
		return getLong("TotalBackupSetSize");
	}

	/** TotalBSetRetainUncompress */
	public long getTotalRetainUncompressedSize()
	{
		return getLong("TotalBSetRetainUncompress");
	}

	/** TotalBSetRetainFileNo */
	public long getTotalRetainFileCount()
	{
		return getLong("TotalBSetRetainFileNo");
	}

	/** TotalBsetRetainFileSize */
	public long getTotalRetainFileSize()
	{
		return getLong("TotalBsetRetainFileSize");
	}

	// The set's usage counters; negative numbers lower them.

	/** NumberOfFiles */
	public void addDataCount(long count)
	{
		add("NumberOfFiles", count);
	}

	/** TotalBackupSetSize */
	public void addDataSize(long size)
	{
		add("TotalBackupSetSize", size);
	}

	/** TotalUncompressedDataSize */
	public void addDataOriginalSize(long size)
	{
		add("TotalUncompressedDataSize", size);
	}

	/** TotalBSetRetainFileNo */
	public void addRetentionCount(long count)
	{
		add("TotalBSetRetainFileNo", count);
	}

	/** TotalBsetRetainFileSize */
	public void addRetentionSize(long size)
	{
		add("TotalBsetRetainFileSize", size);
	}

	/** TotalBSetRetainUncompress */
	public void addRetentionOriginalSize(long size)
	{
		add("TotalBSetRetainUncompress", size);
	}

	private void add(String counter, long value)
	{
		set(counter, Long.toString(getLong(counter) + value));
	}

	/** ScheduleHost */
	public String getScheduleHost()
	{
		return get("ScheduleHost");
	}

	/** UploadPermission */
	public boolean hasUploadPermission()
	{
		return is("UploadPermission");
	}

	/** EnableCdp */
	public boolean isCdpEnabled()
	{
		return is("EnableCdp");
	}

	/** CdpTimeMarkInterval */
	public int getCdpTimeMarkInterval()
	{
		return getInt("CdpTimeMarkInterval");
	}

	/** CdpMinUpdateInterval */
	public int getCdpMinUpdateInterval()
	{
		return getInt("CdpMinUpdateInterval");
	}

	/** CdpSourceChoice, e.g. custom-source */
	public String getCdpSourceChoice()
	{
		return get("CdpSourceChoice");
	}

	/** ExcludeSystemFiles */
	public boolean isExcludeSystemFiles()
	{
		return is("ExcludeSystemFiles");
	}

	/** LastRunVersion */
	public String getLastRunVersion()
	{
		return get("LastRunVersion");
	}

	/** selected sources (String) */
	public ArrayList getSelectedSources()
	{
		return lists.get("SelectedSource");
	}

	/** deselected sources (String) */
	public ArrayList getDeselectedSources()
	{
		return lists.get("DeseletedSource");
	}

	/** daily schedules (DailySchedule) */
	public ArrayList getDailySchedules()
	{
		return lists.get("DailySchedule");
	}

	/** weekly schedules (WeeklySchedule) */
	public ArrayList getWeeklySchedules()
	{
		return lists.get("WeeklySchedule");
	}

	/** monthly schedules (MonthlySchedule) */
	public ArrayList getMonthlySchedules()
	{
		return lists.get("MonthSchedule");
	}

	/** custom schedules (CustomSchedule) */
	public ArrayList getCustomSchedules()
	{
		return lists.get("CustomSchedule");
	}

	/** filters (BackupSetFilter) */
	public ArrayList getFilters()
	{
		return lists.get("Filter");
	}

	/** pre-backup commands (BackupCommand) */
	public ArrayList getPreBackupCommands()
	{
		return lists.get("PreBackupCommand");
	}

	/** post-backup commands (BackupCommand) */
	public ArrayList getPostBackupCommands()
	{
		return lists.get("PostBackupCommand");
	}

	/** allowed IP ranges (AllowedIp) */
	public ArrayList getAllowedIps()
	{
		return lists.get("AllowedIP");
	}

	/** sharing (Share) */
	public ArrayList getShares()
	{
		return lists.get("Sharing");
	}

	/** CDP selected sources (String) */
	public ArrayList getCdpSelectedSources()
	{
		return lists.get("CdpSelectedSource");
	}

	/** CDP filters (BackupSetFilter) */
	public ArrayList getCdpFilters()
	{
		return lists.get("CdpFilter");
	}

	/** retention policy */
	public RetentionPolicy getRetentionPolicy()
	{
		return retention;
	}

	/** extra local backup */
	public ExtraLocalBackup getExtraLocalBackup()
	{
		return extraLocalBackup;
	}

	/** in-file delta types by weekday */
	public DeltaWeeklySchedule getDeltaWeeklySchedule()
	{
		return deltaWeek;
	}

	/** in-file delta types by month */
	public DeltaMonthlySchedule getDeltaMonthlySchedule()
	{
		return deltaMonth;
	}

	/** integrity check */
	public IntegrityCheck getIntegrityCheck()
	{
		return integrityCheck;
	}

	/** archive */
	public Archive getArchive()
	{
		return archive;
	}

	/** fast backup */
	public FastBackup getFastBackup()
	{
		return fastBackup;
	}

	// The default backup sets the clients are given (obc handlers).

	/** A new set of that name, its settings at their defaults. */
	public BackupSetItem(String name)
	{
		this();
		setName(name);
	}

	public void setType(String type)
	{
		set("Type", type);
	}

	/** the operating system the set is for: windows, mac, linux, netware; "" for any */
	public String getOs()
	{
		return get("OS");
	}

	public void setOs(String os)
	{
		set("OS", os);
	}

	/** Sets the settings a template gives, "Name=value Name=value ..." (DefaultBackupSetPolicy.getDefaultSettings). */
	public void setSettings(String settings)
	{
		defaults(settings);
	}

	// The global filters, held by the backup sets of the default settings users (GlobalFilter).

	public ArrayList<GlobalFilter> getGlobalFilters()
	{
		return lists.get("GlobalFilter");
	}

	public ArrayList<GlobalFilter> getCdpGlobalFilters()
	{
		return lists.get("CdpGlobalFilter");
	}

	/** the global filter with the id, or null */
	public GlobalFilter getGlobalFilter(String id)
	{
		return find(getGlobalFilters(), id);
	}

	/** the CDP global filter with the id, or null */
	public GlobalFilter getCdpGlobalFilter(String id)
	{
		return find(getCdpGlobalFilters(), id);
	}

	private static GlobalFilter find(ArrayList<GlobalFilter> filters, String id)
	{
		for (GlobalFilter filter : filters)
		{
			if (filter.getId().equals(id))
			{
				return filter;
			}
		}
		return null;
	}

	/** how a restore's matching pattern compares names (MatchingOption): MatchScope, CASE for case-sensitive */
	public String getMatchScope()
	{
		return get("MatchScope");
	}

	/** a restore lists the system state's entries (SpecialFileHelper) whatever is selected: BackupSystemState */
	public boolean alwaysIncludesSpecialFiles()
	{
		return isBackupSystemState();
	}
}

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
public class od extends ProfileElement
{
	/** the child elements kept as lists, by tag */
	private static final String[] LISTS = {"SelectedSource", "DeseletedSource", "DailySchedule", "WeeklySchedule",
			"MonthSchedule", "CustomSchedule", "Filter", "PreBackupCommand", "PostBackupCommand", "AllowedIP", "Sharing",
			"CdpSelectedSource", "CdpFilter", "GlobalFilter", "CdpGlobalFilter"};

	private final Map<String, ArrayList> lists = new LinkedHashMap<String, ArrayList>();
	private jd retention = new jd();
	private bd extraLocalBackup = new bd();
	private ea deltaWeek = new ea();
	private la deltaMonth = new la();
	private vd integrityCheck = new vd();
	private ta archive = new ta();
	private pa fastBackup = new pa();

	{
		for (String tag : LISTS)
		{
			lists.put(tag, new ArrayList());
		}
	}

	/** A new set: its settings empty, 0 or N, in the order GetBackupSet writes them. */
	public od()
	{
		defaults("ID= Name= TransferBlockSize=0 FollowSymbolicLink=N Type= AdminUsername= AdminPassword= WorkingDir= "
				+ "OracleSID= Port=0 Host= LogRetentionDays=0 NotesINI= BackupSystemState=N LanDomain= LanUsername= "
				+ "LanPassword= LastBackupRun=0 LastBackupAccess=0 EnableInFileDelta=N MinDeltaFileSize=0 DeltaBlockSize=0 "
				+ "MaxNumOfDelta=0 MaxDeltaRatio=0 EnableShadowCopy=N EnableOfflineBackup=N EnableLogoutBackup=N FullBackup=N "
				+ "LastBackupCompleted=N BackupIntervalDay=0 BackupIntervalHour=0 LogoutType= OfflineNotificiationDay=0 "
				+ "DeleteTempFile=N SqlServer= DefaultDeltaType= TotalUncompressedDataSize=0 NumberOfFiles=0 TotalBackupSetSize=0 "
				+ "TotalBSetRetainUncompress=0 TotalBSetRetainFileNo=0 TotalBsetRetainFileSize=0 ScheduleHost=");
	}

	od(Element element)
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
			if (tag.equals("RetentionPolicy")) retention = new jd(child);
			else if (tag.equals("ExtraLocalBackup")) extraLocalBackup = new bd(child);
			else if (tag.equals("DeltaWeeklySchedule")) deltaWeek = new ea(child);
			else if (tag.equals("DeltaMonthlySchedule")) deltaMonth = new la(child);
			else if (tag.equals("IntegrityCheck")) integrityCheck = new vd(child);
			else if (tag.equals("Archive")) archive = new ta(child);
			else if (tag.equals("FastBackup")) fastBackup = new pa(child);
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
		if (tag.equals("DailySchedule")) return new ca(element);
		if (tag.equals("WeeklySchedule")) return new rd(element);
		if (tag.equals("MonthSchedule")) return new z(element);
		if (tag.equals("CustomSchedule")) return new xa(element);
		if (tag.endsWith("GlobalFilter")) return new GlobalFilter(element);
		if (tag.endsWith("Filter")) return new id(element);
		if (tag.endsWith("Command")) return new ed(element);
		if (tag.equals("AllowedIP")) return new td(element);
		if (tag.equals("Sharing")) return new dn(element);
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
	void collectChanges(od before, ArrayList changes)
	{
		diff(before.attributes, attributes, changes);
		diff(before.children(), children(), changes);
	}

	/** ID */
	public String Jf()
	{
		return get("ID");
	}

	public void Hf(String id)
	{
		set("ID", id);
	}

	/** Name */
	public String Mf()
	{
		return get("Name");
	}

	public void Kf(String name)
	{
		set("Name", name);
	}

	/** Type, e.g. FILE */
	public String rg()
	{
		return get("Type");
	}

	/** TransferBlockSize */
	public int Qf()
	{
		return getInt("TransferBlockSize");
	}

	/** FollowSymbolicLink */
	public boolean Sf()
	{
		return is("FollowSymbolicLink");
	}

	/** AdminUsername */
	public String tg()
	{
		return get("AdminUsername");
	}

	/** AdminPassword, kept scrambled (StringUtil.scramblePwd) */
	public String wg()
	{
		return StringUtil.scramblePwd(get("AdminPassword"));
	}

	/** WorkingDir */
	public String yg()
	{
		return get("WorkingDir");
	}

	/** OracleSID */
	public String Pg()
	{
		return get("OracleSID");
	}

	/** Port (Oracle TNS) */
	public int Ag()
	{
		return getInt("Port");
	}

	/** Host (Oracle) */
	public String Vg()
	{
		return get("Host");
	}

	/** LogRetentionDays */
	public int Lg()
	{
		return getInt("LogRetentionDays");
	}

	/** NotesINI */
	public String Cg()
	{
		return get("NotesINI");
	}

	/** BackupSystemState */
	public boolean Eg()
	{
		return is("BackupSystemState");
	}

	/** LanDomain */
	public String hg()
	{
		return get("LanDomain");
	}

	/** LanUsername */
	public String kg()
	{
		return get("LanUsername");
	}

	/** LanPassword, kept scrambled (StringUtil.scramblePwd) */
	public String og()
	{
		return StringUtil.scramblePwd(get("LanPassword"));
	}

	/** LastBackupRun */
	public long bg()
	{
		return getLong("LastBackupRun");
	}

	/** LastBackupAccess */
	public long eg()
	{
		return getLong("LastBackupAccess");
	}

	/** EnableInFileDelta */
	public boolean kh()
	{
		return is("EnableInFileDelta");
	}

	/** MinDeltaFileSize in bytes */
	public long hh()
	{
		return getLong("MinDeltaFileSize");
	}

	/** DeltaBlockSize */
	public int oh()
	{
		return getInt("DeltaBlockSize");
	}

	/** MaxNumOfDelta */
	public int rh()
	{
		return getInt("MaxNumOfDelta");
	}

	/** MaxDeltaRatio */
	public int th()
	{
		return getInt("MaxDeltaRatio");
	}

	/** EnableShadowCopy */
	public boolean wh()
	{
		return is("EnableShadowCopy");
	}

	/** EnableOfflineBackup */
	public boolean Gh()
	{
		return is("EnableOfflineBackup");
	}

	/** EnableLogoutBackup */
	public boolean yh()
	{
		return is("EnableLogoutBackup");
	}

	/** FullBackup */
	public boolean zh()
	{
		return is("FullBackup");
	}

	/** LastBackupCompleted */
	public boolean Eh()
	{
		return is("LastBackupCompleted");
	}

	/** Marks every activity on the backup set as completed. */
	public void ij()
	{
		set("LastBackupCompleted", "Y");
	}

	/** BackupIntervalDay */
	public int Dh()
	{
		return getInt("BackupIntervalDay");
	}

	/** BackupIntervalHour */
	public int Nh()
	{
		return getInt("BackupIntervalHour");
	}

	/** LogoutType */
	public String Ih()
	{
		return get("LogoutType");
	}

	/** OfflineNotificiationDay */
	public int Bh()
	{
		return getInt("OfflineNotificiationDay");
	}

	/** DeleteTempFile */
	public boolean Jh()
	{
		return is("DeleteTempFile");
	}

	/** SqlServer */
	public String Kh()
	{
		return get("SqlServer");
	}

	/** DefaultDeltaType */
	public String Th()
	{
		return get("DefaultDeltaType");
	}

	/** TotalUncompressedDataSize */
	public long Wh()
	{
		return getLong("TotalUncompressedDataSize");
	}

	/** NumberOfFiles */
	public long pj()
	{
		return getLong("NumberOfFiles");
	}

	/** TotalBackupSetSize */
	public long vj()
	{
		return getLong("TotalBackupSetSize");
	}

	/** TotalBSetRetainUncompress */
	public long ej()
	{
		return getLong("TotalBSetRetainUncompress");
	}

	/** TotalBSetRetainFileNo */
	public long hj()
	{
		return getLong("TotalBSetRetainFileNo");
	}

	/** TotalBsetRetainFileSize */
	public long mj()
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
	public String Nj()
	{
		return get("ScheduleHost");
	}

	/** UploadPermission */
	public boolean Lj()
	{
		return is("UploadPermission");
	}

	/** EnableCdp */
	public boolean Oj()
	{
		return is("EnableCdp");
	}

	/** CdpTimeMarkInterval */
	public int Rj()
	{
		return getInt("CdpTimeMarkInterval");
	}

	/** CdpMinUpdateInterval */
	public int Tj()
	{
		return getInt("CdpMinUpdateInterval");
	}

	/** CdpSourceChoice, e.g. custom-source */
	public String dk()
	{
		return get("CdpSourceChoice");
	}

	/** ExcludeSystemFiles */
	public boolean nk()
	{
		return is("ExcludeSystemFiles");
	}

	/** LastRunVersion */
	public String vk()
	{
		return get("LastRunVersion");
	}

	/** selected sources (String) */
	public ArrayList Tf()
	{
		return lists.get("SelectedSource");
	}

	/** deselected sources (String) */
	public ArrayList Uf()
	{
		return lists.get("DeseletedSource");
	}

	/** daily schedules (ca) */
	public ArrayList vg()
	{
		return lists.get("DailySchedule");
	}

	/** weekly schedules (rd) */
	public ArrayList ig()
	{
		return lists.get("WeeklySchedule");
	}

	/** monthly schedules (z) */
	public ArrayList lg()
	{
		return lists.get("MonthSchedule");
	}

	/** custom schedules (xa) */
	public ArrayList Gg()
	{
		return lists.get("CustomSchedule");
	}

	/** filters (id) */
	public ArrayList Wf()
	{
		return lists.get("Filter");
	}

	/** pre-backup commands (ed) */
	public ArrayList Wg()
	{
		return lists.get("PreBackupCommand");
	}

	/** post-backup commands (ed) */
	public ArrayList Xg()
	{
		return lists.get("PostBackupCommand");
	}

	/** allowed IP ranges (td) */
	public ArrayList Rg()
	{
		return lists.get("AllowedIP");
	}

	/** sharing (dn) */
	public ArrayList ag()
	{
		return lists.get("Sharing");
	}

	/** CDP selected sources (String) */
	public ArrayList Uj()
	{
		return lists.get("CdpSelectedSource");
	}

	/** CDP filters (id) */
	public ArrayList Zj()
	{
		return lists.get("CdpFilter");
	}

	/** retention policy */
	public jd pg()
	{
		return retention;
	}

	/** extra local backup */
	public bd Tg()
	{
		return extraLocalBackup;
	}

	/** in-file delta types by weekday */
	public ea Oh()
	{
		return deltaWeek;
	}

	/** in-file delta types by month */
	public la Rh()
	{
		return deltaMonth;
	}

	/** integrity check */
	public vd Sg()
	{
		return integrityCheck;
	}

	/** archive */
	public ta ng()
	{
		return archive;
	}

	/** fast backup */
	public pa dg()
	{
		return fastBackup;
	}

	// The default backup sets the clients are given (obc handlers).

	/** A new set of that name, its settings at their defaults. */
	public od(String name)
	{
		this();
		Kf(name);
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
			if (filter.ac().equals(id))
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
		return Eg();
	}
}

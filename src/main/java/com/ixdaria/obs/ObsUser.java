package com.ixdaria.obs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A backup user's profile, kept in the file profile.xml in the user's home directory
 * (<user-home root>/<login>): <ROOT><USER attribute="value" ...><CONTACT NAME="" EMAIL=""/>...</USER>, then
 * the backup sets (BackupSetItem) as <BackupSet .../> elements, </ROOT>.
 */
public class ObsUser
{
	public static final String PROFILE_FILE = "profile.xml";

	/** the USER element's attributes, in the order they were first set */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private ArrayList contacts = new ArrayList();
	private ArrayList backupSets = new ArrayList();
	/** the time of the profile file when this object was read or written, 0 if neither */
	private long loaded;

	public ObsUser()
	{
	}

	/** Loads the profile kept in the given user home directory; an IOException is thrown undeclared. */
	@SneakyThrows
	public ObsUser(File userHome)
	{
		loaded = new File(userHome, PROFILE_FILE).lastModified();
		InputStream in = new FileInputStream(new File(userHome, PROFILE_FILE));
		try
		{
			parse(in);
		}
		finally
		{
			in.close();
		}
	}

	/** Parses a profile. */
	public void parse(InputStream in)
	{
		try
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			Element user = (Element) root.getElementsByTagName("USER").item(0);
			for (int i = 0; i < user.getAttributes().getLength(); i++)
			{
				attributes.put(user.getAttributes().item(i).getNodeName(), user.getAttributes().item(i).getNodeValue());
			}
			NodeList list = user.getElementsByTagName("CONTACT");
			for (int i = 0; i < list.getLength(); i++)
			{
				Element contact = (Element) list.item(i);
				contacts.add(new Contact(contact.getAttribute("NAME"), contact.getAttribute("EMAIL")));
			}
			list = root.getElementsByTagName("BackupSet");
			for (int i = 0; i < list.getLength(); i++)
			{
				backupSets.add(new BackupSetItem((Element) list.item(i)));
			}
		}
		catch (Exception e)
		{
			throw new RequestException("[Error] Invalid profile: " + e.getMessage());
		}
	}

	/**
	 * The profile's XML as profile.xml holds it; replace gives USER attributes other values (null
	 * leaves one out).
	 */
	public String toXml(Map<String, String> replace)
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ROOT><USER");
		Map<String, String> values = new LinkedHashMap<String, String>(attributes);
		values.putAll(replace);
		for (Map.Entry<String, String> attribute : values.entrySet())
		{
			if (attribute.getValue() != null)
				xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
		}
		xml.append('>');
		for (Object o : contacts)
		{
			Contact contact = (Contact) o;
			xml.append("<CONTACT NAME=\"").append(escape(contact.getName())).append("\" EMAIL=\"").append(escape(contact.getEmail())).append("\"/>");
		}
		xml.append("</USER>");
		for (Object set : backupSets)
		{
			((BackupSetItem) set).write(xml, "BackupSet");
		}
		xml.append("</ROOT>\n");
		return xml.toString();
	}

	/** Writes the profile into profile.xml in the user's home directory; an IOException is thrown undeclared. */
	@SneakyThrows
	public void save()
	{
		String xml = toXml(new HashMap<String, String>());
		File file = new File(getUserHome(), PROFILE_FILE);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try
		{
			out.write(xml.toString().getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
		loaded = file.lastModified();
	}

	/** The value escaped for an XML attribute; null is written as empty. */
	public static String escape(String value)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : (value == null ? "" : value).toCharArray())
		{
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				case '\n': sb.append("&#10;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	String get(String name)
	{
		String value = attributes.get(name);
		return value == null ? "" : value;
	}

	/** Sets an attribute; a change of value is added to the change lines as "NAME: old -> new". */
	void set(String name, String value, ArrayList changes)
	{
		String old = attributes.put(name, value);
		if (changes != null && !value.equals(old))
		{
			changes.add(name + ": " + (old == null ? "" : old) + " -> " + value);
		}
	}

	private long getLong(String name)
	{
		return get(name).length() == 0 ? 0 : Long.parseLong(get(name));
	}

	private boolean is(String name)
	{
		return "Y".equals(get(name));
	}

	public String getLoginName()
	{
		return get("LOGIN_NAME");
	}

	/** the user's home directory, <user-home root>/<login> */
	public String getUserHome()
	{
		return get("HOME");
	}

	/** the system user the user belongs to */
	public String getOwner()
	{
		return ServerContext.getSystemUserManager().getOwnerLoginName(getLoginName());
	}

	public String getPassword()
	{
		return get("PASSWORD");
	}

	public String getEmail()
	{
		return get("EMAIL");
	}

	/** alias */
	public String getAlias()
	{
		return get("ALIAS");
	}

	/** user type: PAID or TRIAL */
	public String getType()
	{
		return get("TYPE");
	}

	/** client type: OBM or ACB */
	public String getClientType()
	{
		return get("CLIENT_TYPE");
	}

	/** status */
	public String getStatus()
	{
		return get("STATUS");
	}

	/** quota in bytes */
	public long getQuota()
	{
		return getLong("QUOTA");
	}

	/** time zone */
	public String getTimeZone()
	{
		return get("TIMEZONE");
	}

	/** language */
	public String getLanguage()
	{
		return get("LANGUAGE");
	}

	/** number of backed-up data files */
	public long getDataFileCount()
	{
		return getLong("DATA_FILE");
	}

	/** size of backed-up data */
	public long getDataSize()
	{
		return getLong("DATA_SIZE");
	}

	/** number of retained files */
	public long getRetainFileCount()
	{
		return getLong("RETAIN_FILE");
	}

	/** size of retained data */
	public long getRetainSize()
	{
		return getLong("RETAIN_SIZE");
	}

	/** uncompressed size of backed-up data */
	public long getDataUncompressed()
	{
		return getLong("UNCOMPRESSED_SIZE");
	}

	/** uncompressed size of retained data */
	public long getRetainDataUncompressed()
	{
		return getLong("RETAIN_UNCOMPRESSED_SIZE");
	}

	/** the size of all data uploaded, the sum of the days' upload sizes in the storage statistics (BackupSetManager.readStorageStat) */
	@SneakyThrows
	public long getTotalUploadSize()
	{
		long total = 0;
		for (long[] day : BackupSetManager.readStorageStat(this, "").values())
		{
			total += day[4];
		}
		return total;
	}

	/** Adds to the usage counters of backed-up data, negative numbers to lower them: stored size, files, uncompressed size. */
	public void addDataUsage(long size, long count, long originalSize)
	{
		add("DATA_SIZE", size);
		add("DATA_FILE", count);
		add("UNCOMPRESSED_SIZE", originalSize);
	}

	/** Adds to the usage counters of retained data, as addDataUsage does. */
	public void addRetentionUsage(long size, long count, long originalSize)
	{
		add("RETAIN_SIZE", size);
		add("RETAIN_FILE", count);
		add("RETAIN_UNCOMPRESSED_SIZE", originalSize);
	}

	/** Adds to the usage counters: uncompressed sizes and files of backed-up and of retained data, then their stored sizes. */
	public void updateStorageUsage(long dataSize, long dataCount, long retentionSize, long retentionCount, long compressedDataSize,
			long compressedRetentionSize)
	{
		addDataUsage(compressedDataSize, dataCount, dataSize);
		addRetentionUsage(compressedRetentionSize, retentionCount, retentionSize);
	}

	private void add(String counter, long value)
	{
		set(counter, Long.toString(getLong(counter) + value), null);
	}

	/** MS SQL module */
	public boolean isMsSqlEnabled()
	{
		return is("ENABLE_MSSQL");
	}

	/** MS Exchange module */
	public boolean isMsExchangeEnabled()
	{
		return is("ENABLE_MSEXCHANGE");
	}

	/** Exchange mailbox module */
	public boolean isExchangeMailboxEnabled()
	{
		return is("ENABLE_EXCHANGE_MAILBOX");
	}

	/** Oracle module */
	public boolean isOracleEnabled()
	{
		return is("ENABLE_ORACLE");
	}

	/** Lotus Notes module */
	public boolean isLotusNotesEnabled()
	{
		return is("ENABLE_LOTUS_NOTES");
	}

	/** Lotus Domino module */
	public boolean isLotusDominoEnabled()
	{
		return is("ENABLE_LOTUS_DOMINO");
	}

	/** MySQL module */
	public boolean isMySqlEnabled()
	{
		return is("ENABLE_MYSQL");
	}

	/** in-file delta */
	public boolean isInFileDeltaEnabled()
	{
		return is("ENABLE_IN_FILE_DELTA");
	}

	/** shadow copy */
	public boolean isShadowCopyEnabled()
	{
		return is("ENABLE_SHADOW_COPY");
	}

	/** Exchange mailbox quota */
	public long getExchangeMailboxQuota()
	{
		return getLong("EXCHANGE_MAILBOX_QUOTA");
	}

	/** bandwidth limit */
	public long getBandwidth()
	{
		return getLong("BANDWIDTH");
	}

	/** notes */
	public String getNotes()
	{
		return get("NOTES");
	}

	/** registration date */
	public String getRegistrationDate()
	{
		return get("REGISTRATION_DATE");
	}

	/** contacts (Contact) */
	public ArrayList getContacts()
	{
		return contacts;
	}

	/** Removes the contact with this id, its position in the list (0 first); another id removes none. */
	public void removeContact(String id)
	{
		for (int i = 0; i < contacts.size(); i++)
		{
			if (Integer.toString(i).equals(id))
			{
				contacts.remove(i);
			}
		}
	}

	public void setContacts(ArrayList contacts)
	{
		this.contacts = contacts;
	}

	/** the backup sets (BackupSetItem) */
	public ArrayList getBackupSets()
	{
		return backupSets;
	}

	public void setBackupSets(ArrayList backupSets)
	{
		this.backupSets = backupSets;
	}

	/** The backup set with the id, or null. */
	public BackupSetItem getBackupSet(String id)
	{
		for (Object set : backupSets)
		{
			if (((BackupSetItem) set).getId().equals(id))
			{
				return (BackupSetItem) set;
			}
		}
		return null;
	}

	/** The backup set with the name, or null. */
	public BackupSetItem getBackupSetByName(String name)
	{
		for (Object set : backupSets)
		{
			if (((BackupSetItem) set).getName().equals(name))
			{
				return (BackupSetItem) set;
			}
		}
		return null;
	}

	/** Removes the backup set with the id. */
	public void removeBackupSet(String id)
	{
		for (Iterator i = backupSets.iterator(); i.hasNext();)
		{
			if (((BackupSetItem) i.next()).getId().equals(id))
			{
				i.remove();
				return;
			}
		}
	}

	/** Puts the backup set into the profile in place of the one with its id. */
	public void putBackupSet(BackupSetItem backupSet)
	{
		for (int i = 0; i < backupSets.size(); i++)
		{
			if (((BackupSetItem) backupSets.get(i)).getId().equals(backupSet.getId()))
			{
				backupSets.set(i, backupSet);
			}
		}
	}

	/** Whether the profile file changed since this object was read or written, so it needs reloading. */
	public boolean isReloadRequired()
	{
		return loaded != 0 && new File(getUserHome(), PROFILE_FILE).lastModified() != loaded;
	}

	/** Marks the profile changed by the server; the store keeps no copy in memory, so it is written at once. */
	public void setChanged(boolean changed)
	{
		if (changed)
		{
			save();
		}
	}

	/**
	 * Adds the change lines from the old profile to this one: "NAME: old -> new" for USER attributes
	 * and contacts, "BACKUP_SET: name (id) -> " for a removed set, "BACKUP_SET:  -> name (id)" for an
	 * added one, and the changed settings of the others.
	 */
	public void collectChanges(ObsUser old, ArrayList changes)
	{
		ProfileElement.diff(old.attributes, attributes, changes);
		ProfileElement.diff(Collections.singletonMap("CONTACTS", old.contactList()), Collections.singletonMap("CONTACTS", contactList()), changes);
		for (Object set : old.backupSets)
		{
			if (getBackupSet(((BackupSetItem) set).getId()) == null)
			{
				changes.add("BACKUP_SET: " + ((BackupSetItem) set).getName() + " (" + ((BackupSetItem) set).getId() + ") -> ");
			}
		}
		for (Object set : backupSets)
		{
			BackupSetItem before = old.getBackupSet(((BackupSetItem) set).getId());
			if (before == null)
			{
				changes.add("BACKUP_SET:  -> " + ((BackupSetItem) set).getName() + " (" + ((BackupSetItem) set).getId() + ")");
			}
			else
			{
				((BackupSetItem) set).collectChanges(before, changes);
			}
		}
	}

	private String contactList()
	{
		StringBuilder list = new StringBuilder();
		for (Object contact : contacts)
		{
			list.append(list.length() == 0 ? "" : ", ").append(((Contact) contact).getName()).append(" <").append(((Contact) contact).getEmail()).append('>');
		}
		return list.toString();
	}

	// The profile as the backup clients read and change it (obc handlers).

	public String getSessionId()
	{
		return get("SESSION_ID");
	}

	public void setSessionId(String sessionId)
	{
		set("SESSION_ID", sessionId, null);
	}

	/** the key of the session a client took over, kept as StringUtil.hashPwd of its id */
	public void setSessionKey(String sessionKey)
	{
		set("SESSION_KEY", sessionKey, null);
	}

	/** whether clients may log on with the same session id more than once: CONCURRENT_LOGIN (Y/N) */
	public boolean isConcurrentLogin()
	{
		return is("CONCURRENT_LOGIN");
	}

	/** whether the user is shown advertisements: AD_ENABLED (Y/N) */
	public boolean isAdEnabled()
	{
		return is("AD_ENABLED");
	}

	/** whether the client may keep a description: DESCRIPTION_ALLOWED (Y/N) */
	public boolean isDescriptionAllowed()
	{
		return is("DESCRIPTION_ALLOWED");
	}

	public void setDescription(String description)
	{
		set("DESCRIPTION", description, null);
	}

	/** the client's permission settings as it sends them */
	public String getPermission()
	{
		return get("PERMISSION");
	}

	public void setPermission(String permission)
	{
		set("PERMISSION", permission, null);
	}

	/** the login name */
	public void setName(String loginName)
	{
		set("LOGIN_NAME", loginName, null);
	}

	/** the version of the server the profile comes from */
	public void setVersion(String version)
	{
		set("VERSION", version, null);
	}

	public void setStatus(String status)
	{
		set("STATUS", status, null);
	}

	public void setAlias(String alias)
	{
		set("ALIAS", alias, null);
	}

	public void setEmail(String email)
	{
		set("EMAIL", email, null);
	}

	public void setLanguage(String language)
	{
		set("LANGUAGE", language, null);
	}

	public void setTimeZone(String timeZone)
	{
		set("TIMEZONE", timeZone, null);
	}

	public void setNotes(String notes)
	{
		set("NOTES", notes, null);
	}

	/** Counts a failed logon (LOGON_FAILURES); gives the failures in a row. */
	public int addLogonFailure()
	{
		int failures = (int) getLong("LOGON_FAILURES") + 1;
		set("LOGON_FAILURES", Integer.toString(failures), null);
		return failures;
	}

	void clearLogonFailures()
	{
		set("LOGON_FAILURES", "0", null);
	}

	/**
	 * Drops what the object holds of the profile and its policies (null: unset), so that it counts
	 * as changed on disk (isReloadRequired()) and is read anew.
	 */
	public void applyCollection(Collection policies)
	{
		loaded = -1;
	}

	/**
	 * Puts the backup sets of the OS in place of the profile's: each takes the place of the set
	 * with its id or is added. With replace, the profile's sets of that OS (whose OS is it, or
	 * none) that are not among them are removed.
	 */
	public void setBackupSetList(ArrayList sets, boolean replace, String os)
	{
		Collection<String> ids = new ArrayList<String>();
		for (Object set : sets)
		{
			ids.add(((BackupSetItem) set).getId());
		}
		for (Iterator i = backupSets.iterator(); replace && i.hasNext();)
		{
			BackupSetItem set = (BackupSetItem) i.next();
			if ((set.getOs().length() == 0 || set.getOs().equals(os)) && !ids.contains(set.getId()))
			{
				i.remove();
			}
		}
		for (Object set : sets)
		{
			if (getBackupSet(((BackupSetItem) set).getId()) == null)
			{
				backupSets.add(set);
			}
			putBackupSet((BackupSetItem) set);
		}
	}
}

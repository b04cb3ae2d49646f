package com.ixdaria.obs.obc52;

import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.ObsUser;

import java.io.ByteArrayInputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * The profile as a 5.2 client reads and sends it: profile.xml's form (<ROOT><USER ...><CONTACT
 * .../></USER><BackupSet ...>...</ROOT>) without PASSWORD and SESSION_KEY, its SESSION_ID the
 * one the client is to use. A client reads ALIAS, EMAIL (where its notifications go), LANGUAGE,
 * TIMEZONE, the contacts and the backup sets back from it.
 */
public class XmlProfile52
{
	protected final ObsUser user;
	private String sessionId;

	/** the profile of a user, to be written */
	public XmlProfile52(ObsUser user)
	{
		this.user = user;
		sessionId = user.getSessionId();
	}

	/** a profile a client sent */
	@SneakyThrows
	public XmlProfile52(String xml)
	{
		user = new ObsUser();
		user.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		sessionId = user.getSessionId();
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	/** Makes the profile the user's, whatever login name it carries. */
	public void setUserKey(String userKey)
	{
		user.setName(userKey);
	}

	public String getName()
	{
		return user.getLoginName();
	}

	public String getAlias()
	{
		return user.getAlias();
	}

	public String getEmail()
	{
		return user.getEmail();
	}

	public String getLanguage()
	{
		return user.getLanguage();
	}

	public String getTimeZone()
	{
		return user.getTimeZone();
	}

	public ArrayList getContacts()
	{
		return user.getContacts();
	}

	/** the backup sets of the OS: those whose OS is it, or none */
	public ArrayList getBackupSets(String os)
	{
		ArrayList sets = new ArrayList();
		for (Object set : user.getBackupSets())
		{
			if (((BackupSetItem) set).getOs().length() == 0 || ((BackupSetItem) set).getOs().equals(os))
			{
				sets.add(set);
			}
		}
		return sets;
	}

	public void write(Writer writer)
	{
		write(writer, user);
	}

	/** Writes the user's profile with this profile's session id. */
	@SneakyThrows
	public void write(Writer writer, ObsUser user)
	{
		Map<String, String> replace = new HashMap<String, String>();
		replace.put("PASSWORD", null);
		replace.put("SESSION_KEY", null);
		replace.put("SESSION_ID", sessionId);
		writer.write(user.toXml(replace));
	}
}

package com.ixdaria.obs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A backup user's profile, kept in the file profile.xml in the user's home directory
 * (<user-home root>/<login>): <ROOT><USER attribute="value" ...><CONTACT NAME="" EMAIL=""/>...</USER></ROOT>.
 */
public class ObsUser
{
	public static final String PROFILE_FILE = "profile.xml";

	/** the USER element's attributes, in the order they were first set */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private ArrayList contacts = new ArrayList();

	public ObsUser()
	{
	}

	/** Loads the profile kept in the given user home directory. */
	public ObsUser(File userHome) throws IOException
	{
		InputStream in = new FileInputStream(new File(userHome, PROFILE_FILE));
		try
		{
			de(in);
		}
		finally
		{
			in.close();
		}
	}

	/** Parses a profile. */
	public void de(InputStream in)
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
				contacts.add(new fd(contact.getAttribute("NAME"), contact.getAttribute("EMAIL")));
			}
		}
		catch (Exception e)
		{
			throw new RequestException("[Error] Invalid profile: " + e.getMessage());
		}
	}

	/** Writes the profile into profile.xml in the user's home directory. */
	public void save() throws IOException
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ROOT><USER");
		for (Map.Entry<String, String> attribute : attributes.entrySet())
		{
			xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
		}
		xml.append('>');
		for (Object o : contacts)
		{
			fd contact = (fd) o;
			xml.append("<CONTACT NAME=\"").append(escape(contact.Xc())).append("\" EMAIL=\"").append(escape(contact.Yc())).append("\"/>");
		}
		xml.append("</USER></ROOT>\n");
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

	String getPassword()
	{
		return get("PASSWORD");
	}

	String getEmail()
	{
		return get("EMAIL");
	}

	/** alias */
	public String tn()
	{
		return get("ALIAS");
	}

	/** user type: PAID or TRIAL */
	public String vi()
	{
		return get("TYPE");
	}

	/** client type: OBM or ACB */
	public String Ui()
	{
		return get("CLIENT_TYPE");
	}

	/** status */
	public String di()
	{
		return get("STATUS");
	}

	/** quota in bytes */
	public long xn()
	{
		return getLong("QUOTA");
	}

	/** time zone */
	public String iv()
	{
		return get("TIMEZONE");
	}

	/** language */
	public String Zv()
	{
		return get("LANGUAGE");
	}

	/** number of backed-up data files */
	public long Jn()
	{
		return getLong("DATA_FILE");
	}

	/** size of backed-up data */
	public long Gn()
	{
		return getLong("DATA_SIZE");
	}

	/** number of retained files */
	public long Qn()
	{
		return getLong("RETAIN_FILE");
	}

	/** size of retained data */
	public long Mn()
	{
		return getLong("RETAIN_SIZE");
	}

	/** MS SQL module */
	public boolean ev()
	{
		return is("ENABLE_MSSQL");
	}

	/** MS Exchange module */
	public boolean jv()
	{
		return is("ENABLE_MSEXCHANGE");
	}

	/** Exchange mailbox module */
	public boolean rv()
	{
		return is("ENABLE_EXCHANGE_MAILBOX");
	}

	/** Oracle module */
	public boolean zv()
	{
		return is("ENABLE_ORACLE");
	}

	/** Lotus Notes module */
	public boolean Bv()
	{
		return is("ENABLE_LOTUS_NOTES");
	}

	/** Lotus Domino module */
	public boolean Nv()
	{
		return is("ENABLE_LOTUS_DOMINO");
	}

	/** MySQL module */
	public boolean uv()
	{
		return is("ENABLE_MYSQL");
	}

	/** in-file delta */
	public boolean Gv()
	{
		return is("ENABLE_IN_FILE_DELTA");
	}

	/** shadow copy */
	public boolean Ci()
	{
		return is("ENABLE_SHADOW_COPY");
	}

	/** Exchange mailbox quota */
	public long Si()
	{
		return getLong("EXCHANGE_MAILBOX_QUOTA");
	}

	/** bandwidth limit */
	public long Li()
	{
		return getLong("BANDWIDTH");
	}

	/** notes */
	public String Fi()
	{
		return get("NOTES");
	}

	/** registration date */
	public String En()
	{
		return get("REGISTRATION_DATE");
	}

	/** contacts (fd) */
	public ArrayList ei()
	{
		return contacts;
	}

	void setContacts(ArrayList contacts)
	{
		this.contacts = contacts;
	}
}

package com.ixdaria.obs;

import com.ixdaria.afc.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * The registry of the server's managers and settings. As the web application's listener it
 * starts the server from the system home, the directory named by the system property obs.home,
 * creating that home from the shipped configuration on first start.
 */
public class ServerContext implements ServletContextListener
{
	public static final File SERVER_HOME = new File(System.getProperty("obs.home", "target/obs-home")).getAbsoluteFile();

	private static final ObsFirstSection serverSection = new ObsFirstSection();
	private static final ObsUserHomeSection userHomeSection = new ObsUserHomeSection();
	private static final ObsThirdSection userDefaultSection = new ObsThirdSection();
	private static final ObsFourthSection settingSection = new ObsFourthSection();

	public void contextInitialized(ServletContextEvent event)
	{
		try
		{
			start();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("[ServerContext] Unable to start from " + SERVER_HOME, e);
		}
	}

	public void contextDestroyed(ServletContextEvent event)
	{
	}

	static synchronized void start() throws Exception
	{
		File obsXml = new File(new File(SERVER_HOME, "conf"), "obs.xml");
		if (!obsXml.exists())
		{
			obsXml.getParentFile().mkdirs();
			new File(SERVER_HOME, "logs").mkdirs();
			new File(SERVER_HOME, "download").mkdirs();
			String defaults = new String(readResource("/conf/obs.xml"), "UTF-8");
			writeFile(obsXml, StringUtil.StringReplace(defaults, "${obs.home}", SERVER_HOME.getPath()).getBytes("UTF-8"));
		}
		loadObsXml(obsXml);
		for (String home : userHomeSection.getUserHomes())
		{
			new File(home).mkdirs();
		}
	}

	/** Loads the four sections of obs.xml by position, as the command-line tools do. */
	private static void loadObsXml(File obsXml) throws Exception
	{
		Node section = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(obsXml).getDocumentElement().getFirstChild();
		serverSection.load(section);
		section = section.getNextSibling();
		userHomeSection.load(section);
		section = section.getNextSibling();
		userDefaultSection.load(section);
		settingSection.load(section.getNextSibling());
	}

	private static byte[] readResource(String name) throws IOException
	{
		InputStream in = ServerContext.class.getResourceAsStream(name);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	private static void writeFile(File file, byte[] data) throws IOException
	{
		OutputStream out = new FileOutputStream(file);
		try
		{
			out.write(data);
		}
		finally
		{
			out.close();
		}
	}

	public static File getSystemHome()
	{
		return SERVER_HOME;
	}

	private static final BackupFileService backupFileService = new BackupFileService(userHomeSection);

	public static BackupFileService getBackupFileService()
	{
		return backupFileService;
	}
}

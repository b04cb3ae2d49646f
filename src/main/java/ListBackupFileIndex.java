import com.ixdaria.afc.bfs.IndexKey;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obs.IndexDatabase;
import com.ixdaria.obs.ConfigException;
import com.ixdaria.obs.ObsThirdSection;
import com.ixdaria.obs.ObsFourthSection;
import com.ixdaria.obs.ObsFirstSection;
import com.ixdaria.obs.ObsUserHomeSection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ListBackupFileIndex
{
	private static ObsFirstSection firstSection = new ObsFirstSection();
	private static ObsUserHomeSection secondSection = new ObsUserHomeSection();
	private static ObsThirdSection thirdSection = new ObsThirdSection();
	private static ObsFourthSection fourthSection = new ObsFourthSection();
	private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	static
	{
		documentBuilderFactory.setValidating(false);
		documentBuilderFactory.setIgnoringComments(true);
		documentBuilderFactory.setIgnoringElementContentWhitespace(true);
		try
		{
			// keep external entities and DTDs out of the parsed configuration
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e)
		{
			// the parser does not support these features; keep its defaults
		}
	}

	public static void main(String[] args)
	{
		String obs_xml_path = args[0];
		File f = new File(obs_xml_path);
		if(!f.getName().equals("obs.xml"))
		{
			System.out.println(obs_xml_path + " is not obs.xml");
			return;
		}
		if(!(new File(obs_xml_path)).exists())
		{
			System.out.println("File " + obs_xml_path + " does not exist.");
			return;
		}

		String login = args[1];
		String backup_set_id = args[2];
		String checking_env = args[3];
		String start_path = args[4];
		String is_force = args[5];
		boolean f_is_force = false;
		if("Y".equals(is_force)) f_is_force = true;
		String tree_level = args[6];
		int f_tree_level =0;
		try
		{
			f_tree_level = Integer.parseInt(tree_level);
		}
		catch(Exception e)
		{
			System.out.println("Invalid level");
			return;
		}
		
		try
		{
			loadObsXml(obs_xml_path);
		}
		catch (Exception e)
		{
			System.out.println("Failed to read " + obs_xml_path);
			e.printStackTrace();
			return;
		}

		String client_dir = null;
		File user_home_dir = null;
		File file_dir = null;
		File backup_set_dir = null;

		IndexDatabase index = null;
		
		Collection<String> dir_list = secondSection.getUserHomes();
		for(String d : dir_list)
		{
			client_dir = d;
			user_home_dir = new File(client_dir, login);
			// Check user home directory is exist or not
			if(!user_home_dir.exists())
			{
				System.out.println("<!-- User home " + user_home_dir.getAbsolutePath() + " does not exist. -->");
				continue;
			}
			file_dir = new File(user_home_dir, "files");
			// Check files directory is exist or not
			if(!file_dir.exists())
			{
				continue;
			}
			backup_set_dir = new File(file_dir, backup_set_id);
			// Check backup set directory is exist or not
			if(!backup_set_dir.exists())
			{
				System.out.println("<!-- Backup set directory " + backup_set_dir.getAbsolutePath() + " does not exist. -->");
				continue;
			}

			try
			{
				if(checking_env.equals("Current"))
				{
					index = IndexDatabase.open(backup_set_dir, "index", IndexKey.class, com.ixdaria.afc.bfs.BackupFile.class, false);
				}
				else
				{
					index = IndexDatabase.open(backup_set_dir, "r-index", IndexKey.class, com.ixdaria.afc.bfs.BackupFile.class, false);
				}

				printKeyLegend();

				System.out.println("<ROOT>");
				
				try
				{
					listIndexTree(index, checking_env, start_path, f_is_force, 0, f_tree_level);
				}
				finally
				{
					index.close();
					System.out.println("</ROOT>");	
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private static void listIndexTree(IndexDatabase index, String checking_env, String folder_path, boolean f_is_force, int level, int f_tree_level)
	{
		try
		{
			char[] BASE_CHARS = {'\u0000'};
			char[] LIMIT_CHARS = {'\uFFFF'};
			String directory = folder_path;

			if(directory == null)
			{
				directory = "";
			}
			else if(directory.length() > 0)
			{
				char sC = FileUtil.getFileSeparator(directory);
				if(directory.charAt(directory.length() - 1) != sC)
				{
					directory = directory + sC;
				}
			}

			com.ixdaria.afc.bfs.BackupFile baseFolder = com.ixdaria.afc.bfs.BackupFile.createBase(directory + new String(BASE_CHARS), "T");
			com.ixdaria.afc.bfs.BackupFile limitFolder = com.ixdaria.afc.bfs.BackupFile.createLimit(directory + new String(LIMIT_CHARS), "T");

			Iterator dirRootEntries = index.range(new IndexKey(checking_env, baseFolder), new IndexKey(checking_env, limitFolder), true);

			baseFolder = com.ixdaria.afc.bfs.BackupFile.createBase(directory + new String(BASE_CHARS), "F");
			limitFolder = com.ixdaria.afc.bfs.BackupFile.createLimit(directory + new String(LIMIT_CHARS), "F");

			Iterator fileRootEntries = index.range(new IndexKey(checking_env, baseFolder), new IndexKey(checking_env, limitFolder), true);

			while(dirRootEntries.hasNext())
			{
				com.ixdaria.afc.bfs.BackupFile entry = (com.ixdaria.afc.bfs.BackupFile)dirRootEntries.next();
				printBackupFile(entry, f_is_force, level);
				if(f_tree_level > level || f_tree_level == -1)
				{
					listIndexTree(index, checking_env, entry.getFullPath(), f_is_force, level + 1, f_tree_level);
				}
				for (int i = 0; i < level; i++)
				{
					System.out.print("  ");
				}
				System.out.println("</D>");
			}
			//print out the child file.
			while(fileRootEntries.hasNext())
			{
				com.ixdaria.afc.bfs.BackupFile entry = (com.ixdaria.afc.bfs.BackupFile)fileRootEntries.next();
				printBackupFile(entry, f_is_force, level);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static Document parseXml(InputStream xmlStream) throws IOException, ParserConfigurationException, SAXException
	{
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		db.setErrorHandler(new ListBackupFileIndexErrorHandler());
		return db.parse(xmlStream);
	}

	public static void loadObsXml(String obs_xml_path) throws ConfigException, IOException
	{
		InputStream input_stream = null;
		try
		{
			input_stream = new FileInputStream(obs_xml_path);
			Document document = parseXml(input_stream);

			Element element = document.getDocumentElement();
			element.normalize();

			Node node_section = element.getFirstChild();
			firstSection.load(node_section);
			node_section = node_section.getNextSibling();
			secondSection.load(node_section);
			node_section = node_section.getNextSibling();
			thirdSection.load(node_section);
		}
		catch (SAXException e)
		{
			throw new ConfigException(e.getMessage());
		}
		catch (ParserConfigurationException e)
		{
			throw new ConfigException(e.getMessage());
		}
		finally
		{
			if (input_stream != null)
			{
				input_stream.close();
			}
		}
	}

	private static void printBackupFile(com.ixdaria.afc.bfs.BackupFile f, boolean f_is_force, int level) throws IOException
	{
		ByteArrayOutputStream bao = null;
		String content = "";

		// string the level in front of the file name
		for (int i = 0; i < level; i++)
		{
			System.out.print("  ");
		}

		bao = new ByteArrayOutputStream();
		try
		{
			f.writeXml(bao, f_is_force, false);
			content = new String(bao.toByteArray(), "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// print the content
			System.out.println(content);

			if (bao != null)
			{
				bao.close();
			}
		}
	}

	private static void printKeyLegend()
	{
		System.out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		System.out.println("<!-- Keys: ");
		System.out.println("CLP: Client Path");
		System.out.println("NAM: File name");
		System.out.println("TYP: Type of backup file");
		System.out.println("BKJ: Backup by job");
		System.out.println("HAS: Hashed directory name");
		System.out.println("LAM: Last Modified time");
		System.out.println("CRC: Checksum");
		System.out.println("CPT: Crypto");
		System.out.println("CPD: Is completed");
		System.out.println("VER: Client version");
		System.out.println("SIZ: Compressed size");
		System.out.println("OFS: Original file size");
		System.out.println("NDM: Number of delta made");
		System.out.println("DBS: Delta Block Size");
		System.out.println("FBJ: Full Backup Job");
		System.out.println("MID: Mail ID");
		System.out.println("MFM: Mail from");
		System.out.println("MTO: Mail to");
		System.out.println("MSJ: Mail subject");
		System.out.println("MRD: Mail received date");
		System.out.println("MSD: Mail sent date");
		System.out.println("PMN: File Permission");
		System.out.println("EXT: Extended type");
		System.out.println("AOS: Actual original file size");
		System.out.println("ECK: Encryption key");
		System.out.println("LFC: Time of last BFS file check");
		System.out.println("LIC: Time of last integrity check");
		System.out.println("BST: Time of last backup");
		System.out.println("IBJ: In backup job");
		System.out.println("CDP: Backup by CDP");
		System.out.println("LCC: Time of last CRC check");
		System.out.println("TAR: Target of link backup file");
		System.out.println("RL: Reverse link of backup file");
		System.out.println("EA: Exist after of backup file");
		System.out.println("NBJ: Next by job of backup file (delta or link to delta only)");
		System.out.println(" -->");
	}
}

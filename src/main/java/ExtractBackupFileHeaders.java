/*
 * Reads a configuration file that must be named obs.xml, then for each configured user home looks
 * for the directory <home>/<login>/files/<backup set>/<environment>/<job>. It prints every backup
 * file found there as XML on standard output. main calls loadObsXml first, because the static
 * section objects it fills supply the list of user homes. For each home that holds the job,
 * printKeyLegend writes a declaration and key legend, then dumpDirectoryFiles prints one
 * printBackupFile line per entry inside <ROOT>. Errors after loading are printed as stack traces,
 * and the remaining files and homes are still processed.
 */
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ExtractBackupFileHeaders
{
	/**
	 * Filled in document order by loadObsXml and shared by the static methods; only secondSection
	 * is read afterwards, for its user home directories.
	 */
	private static ObsFirstSection firstSection = new ObsFirstSection();
	private static ObsUserHomeSection secondSection = new ObsUserHomeSection();
	private static ObsThirdSection thirdSection = new ObsThirdSection();
	private static ObsFourthSection fourthSection = new ObsFourthSection();
	/**
	 * Configured once by the static block below; parseXml takes a fresh DocumentBuilder from it on
	 * each call.
	 */
	private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	static
	{
		documentBuilderFactory.setValidating(false);
		documentBuilderFactory.setIgnoringComments(true);
		documentBuilderFactory.setIgnoringElementContentWhitespace(true);
		// All three features share one try, so if the parser rejects one, the features after it
		// are left unset.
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
		// Expects six arguments: the obs.xml path, login, backup set id, environment, job id and
		// force flag. With fewer, an args access throws ArrayIndexOutOfBoundsException.
		String obs_xml_path = args[0];
		File f = new File(obs_xml_path);
		// Only the last path element is compared, and case counts: /opt/conf/obs.xml passes, while
		// obs.xml.bak or OBS.XML is rejected before existence is checked.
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
		String job_ID = args[4];
		String is_force = args[5];
		boolean f_is_force = false;
		// Only the exact string Y turns forcing on; y, yes or an empty value leave it false.
		if("Y".equals(is_force)) f_is_force = true;
		
		try
		{
			// Must succeed before the loop below, because getUserHomes reads what this call stored
			// in the static sections.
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
		File env_dir = null;
		File job_dir = null;

		Collection<String> dir_list = secondSection.getUserHomes();

		boolean is_user_exist = false;
		boolean is_dir_exist = false;

		// The first missing directory on the chain skips the home. For example, home /srv/h, login
		// u1, set 100, environment Current and job J1 need /srv/h/u1/files/100/Current/J1 to
		// exist.
		for(String d : dir_list)
		{
			client_dir = d;

			user_home_dir = new File(client_dir, login);
			is_user_exist = user_home_dir.exists();
			if(!is_user_exist)
			{
				continue;
			}
			file_dir = new File(user_home_dir, "files");
			is_dir_exist = file_dir.exists();
			if(!is_dir_exist)
			{
				continue;
			}
			backup_set_dir = new File(file_dir, backup_set_id);
			is_dir_exist = backup_set_dir.exists();
			if(!is_dir_exist)
			{
				continue;
			}
			env_dir = new File(backup_set_dir, checking_env);
			job_dir = new File(env_dir, job_ID);
			if(!job_dir.exists())
			{
				continue;
			}

			try
			{
				// Runs once per matching home, so two homes holding the same job produce two
				// complete documents, each with its own declaration and <ROOT>.
				printKeyLegend();

				System.out.println("<ROOT>");
				
				try
				{
					dumpDirectoryFiles(job_dir, f_is_force);
				}
				finally
				{
					// Printing this in finally keeps <ROOT> balanced even when the dump throws.
					System.out.println("</ROOT>");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private static void dumpDirectoryFiles(File job_dir, boolean f_is_force)
	{
		try
		{
			// listFiles returns null when job_dir cannot be listed; the length access then throws,
			// and the outer catch ends this dump.
			File[] dir_files = job_dir.listFiles();
			com.ixdaria.afc.bfs.BackupFile obs_file = null;
			for(int i=0; i<dir_files.length; i++)
			{
				String fname = dir_files[i].getName();
				if(fname.equals("retention.xml") || fname.endsWith(".att")) continue;

				try
				{
					// A failure while opening or printing one entry is caught here, so the rest of
					// the directory is still listed at level 0.
					obs_file = new com.ixdaria.afc.bfs.BackupFile(dir_files[i], null);
					printBackupFile(obs_file, f_is_force, 0);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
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
		db.setErrorHandler(new ExtractBackupFileHeadersErrorHandler());
		return db.parse(xmlStream);
	}

	/**
	 * Parses the file, rewraps SAX and parser configuration errors as ConfigException keeping only
	 * the message, and closes the stream in every case.
	 */
	public static void loadObsXml(String obs_xml_path) throws ConfigException, IOException
	{
		InputStream input_stream = null;
		try
		{
			input_stream = new FileInputStream(obs_xml_path);
			Document document = parseXml(input_stream);

			Element element = document.getDocumentElement();
			element.normalize();

			// The first four children of the root are taken as the four sections, in that order. A
			// missing child makes getNextSibling return null, and the next call on it throws.
			Node node_section = element.getFirstChild();
			firstSection.load(node_section);
			node_section = node_section.getNextSibling();
			secondSection.load(node_section);
			node_section = node_section.getNextSibling();
			thirdSection.load(node_section);
			node_section = node_section.getNextSibling();
			fourthSection.load(node_section);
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

	/**
	 * Indents two spaces per level, renders the file's XML into a buffer and decodes it as UTF-8.
	 * The print sits in finally, so if writeXml fails an empty line follows the indent. This tool
	 * passes true as the last writeXml argument.
	 */
	private static void printBackupFile(com.ixdaria.afc.bfs.BackupFile f, boolean f_is_force, int level) throws IOException
	{
		ByteArrayOutputStream bao = null;
		String content = "";

		// string the level in front of the file name
		for (int i = 0; i < level; i++)
		{
			System.out.print("  ");
		}

		try
		{
			bao = new ByteArrayOutputStream();
			f.writeXml(bao, f_is_force, true);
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
		// The XML declaration must lead the output, so main calls this before printing <ROOT>. The
		// key codes sit inside a comment and add no elements.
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

/*
 * Builds one user's backup store directly through BackupFileSystem before all tests, then calls
 * the restore endpoints over HTTP and checks the list XML, streamed file bodies, error replies and
 * the records in users/rest1/restore.txt. put writes each file version with its job, type and
 * size; user prefixes the credentials and restore job id to a request's parameters; text gunzips
 * list replies; and entries boils a list down to a compact string to compare. The tests share the
 * store, setId and the one restore.txt, which each restore appends to.
 */
package com.ixdaria.obs.www.restore;

import static com.ixdaria.obs.TestServer.api;
import static com.ixdaria.obs.TestServer.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileSystem;
import com.ixdaria.afc.bfs.BackupSet;
import com.ixdaria.obs.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The restore clients' requests over HTTP on a store made through the store's own classes. */
class RestoreTest
{
	/**
	 * Three job names whose day fields read 01, 02 and 03; entries reduces each job to that field.
	 */
	static final String J1 = "2024-01-01-10-00-00", J2 = "2024-01-02-10-00-00", J3 = "2024-01-03-10-00-00";
	static final String OBR = "/restore/obr/", OBM = "/restore/obm55/StartRestore.do";
	/**
	 * Set by makeStore and used by every test.
	 */
	static String setId;

	static void put(BackupSet set, String job, String path, String type, String data, String... more) throws Exception
	{
		// Every version is filed under the Current snapshot. SIZ is the UTF-8 byte count, so "full
		// é data\n" gives 13, because é takes two bytes.
		BackupFile file = new BackupFile(path, type).set("BKJ", job).set("IBJ", "Current").set("SIZ", "" + data.getBytes("UTF-8").length);
		// more is read as name/value pairs; an odd trailing element is ignored.
		for (int i = 0; i + 1 < more.length; i += 2)
		{
			file.set(more[i], more[i + 1]);
		}
		set.putFile(file, data.getBytes("UTF-8"));
	}

	static String[] user(String... more)
	{
		// Credentials rest1/pw and restore job R1 come first, then the caller's pairs;
		// user("BSET", x) gives 8 elements.
		String[] all = new String[more.length + 6];
		System.arraycopy(new String[] {"LOGIN", "rest1", "PWD", "pw", "RJOB", "R1"}, 0, all, 0, 6);
		System.arraycopy(more, 0, all, 6, more.length);
		return all;
	}

	/** the reply, unpacked when it is gzip */
	static String text(TestServer.Reply reply) throws Exception
	{
		// Always gunzips: a body that is not gzip makes the GZIPInputStream constructor throw.
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(reply.bytes));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
		{
			out.write(b);
		}
		return out.toString("UTF-8");
	}

	/** each entry of a list: its tag, name, type and job's day, then after > the day of the version it rests on */
	static String entries(String list)
	{
		StringBuilder s = new StringBuilder();
		// Matches each element with attributes, capturing its tag, its attribute text and any text
		// up to the next tag. A self-closing slash stays in the attribute text, and the attribute
		// pattern skips it.
		for (Matcher e = Pattern.compile("<(\\w+)( [^>]*)>([^<]*)").matcher(list); e.find();)
		{
			java.util.Map<String, String> a = new java.util.HashMap<String, String>();
			for (Matcher m = Pattern.compile(" (\\w+)=\"([^\"]*)\"").matcher(e.group(2)); m.find();)
			{
				// Job-shaped values are cut down to their day field, so J3 becomes 03; other
				// values such as Dummy pass through unchanged.
				a.put(m.group(1), m.group(2).replaceAll("\\d{4}-\\d\\d-(\\d\\d)-.*", "$1"));
			}
			// An entry with NAM gives tag, name, then type and day run together, such as "F a.txt
			// D03", plus ">01" when NEXT_BKJ is present. An entry without NAM gives tag plus text,
			// such as the ERROR path.
			s.append(e.group(1)).append(a.containsKey("NAM") ? " " + a.get("NAM") + " " + a.get("TYP") + a.get("BKJ") : e.group(3))
				.append(a.containsKey("NEXT_BKJ") ? ">" + a.get("NEXT_BKJ") : "").append(';');
		}
		return s.toString();
	}

	@BeforeAll
	static void makeStore() throws Exception
	{
		assertEquals("<OK/>", api("AddUser", "LoginName", "rest1", "Password", "pw", "UserHome", "", "Email", "r@example.com"));
		Matcher m = Pattern.compile("ID=\"(\\d+)\"").matcher(api("AddBackupSet", "LoginName", "rest1"));
		assertTrue(m.find());
		setId = m.group(1);
		BackupFileSystem bfs = new BackupFileSystem(null, false);
		// Opened read-write under users/rest1 with the id the server assigned, so the server's
		// restore pages read these files.
		BackupSet set = bfs.openBackupSet(new File(TestServer.HOME, "users/rest1").getPath(), setId, "BackupSet-1", "rw", "rest1");
		put(set, J1, "/", "T", "");
		put(set, J1, "/data", "T", "");
		put(set, J1, "/data/sub", "T", "");
		// T marks directories and F full files.
		put(set, J1, "/data/sub/d.txt", "F", "dd");
		put(set, J1, "/data/a.txt", "F", "full \u00e9 data\n");
		// a.txt gets an incremental in J2 and a differential in J3, both naming J1 in FBJ.
		put(set, J2, "/data/a.txt", "I", "inc", "FBJ", J1);
		put(set, J3, "/data/a.txt", "D", "diff", "FBJ", J1);
		// c.txt is a differential whose TAR is /data/a.txt; the obr list reports it as
		// NOT_IN_SEQUENCE.
		put(set, J3, "/data/c.txt", "D", "link", "FBJ", J1, "TAR", "/data/a.txt");
		// old.txt carries EA of J3; it shows in the J2 point-in-time list and not in the Current
		// lists.
		put(set, J1, "/data/old.txt", "F", "gone", "EA", J3);
		// lone.txt names J1 as FBJ, but no full version of it is ever put.
		put(set, J3, "/lone.txt", "D", "x", "FBJ", J1);
		// Closed before any request so the server sees the complete store.
		bfs.closeBackupSet(set);
	}

	@Test
	void obrListsStreamsAndEndsARestore() throws Exception
	{
		String list = text(call(OBR + "StartRestore.do", user("BSET", "BackupSet-1", "RFROM", "/data", "ver", "2.2")));
		assertTrue(list.startsWith("<ROOT><F BSET=\"" + setId + "\" CLP=\"/data/sub\" NAM=\"d.txt\""), list);
		// Below RFROM, the differential of a.txt comes first with >01 pointing at its full
		// version, which follows with >03.
		assertEquals("F d.txt F01;D sub T01;F a.txt D03>01;F a.txt F01>03;ERROR/data/c.txt (" + J3 + ");", entries(list));
		assertTrue(list.contains("<ERROR CODE=\"NOT_IN_SEQUENCE\">/data/c.txt (" + J3 + ")</ERROR></ROOT>"), list);

		// File bodies start with a two-character status: 00 then the data, while errors start with
		// 01.
		TestServer.Reply file = call(OBR + "RestoreFile.do", user("BSET", setId, "BJOB", "Current", "PATH", "/data/a.txt", "DJOB", J1));
		assertEquals("00full \u00e9 data\n", file.text());
		assertEquals("00diff", call(OBR + "RestoreFile.do", user("BSET", setId, "BJOB", "Current", "PATH", "/data/a.txt", "TYPE", "D")).text());
		assertEquals("<OK/>", call(OBR + "EndRestore.do", user()).text());
		String records = new String(Files.readAllBytes(new File(TestServer.HOME, "users/rest1/restore.txt").toPath()), "UTF-8");
		// The total of 17 is the two streams summed: 13 bytes of the full file plus 4 of "diff".
		assertTrue(records.contains("\tstart\tR1\t127.0.0.1\tBackupSet-1\n")
				&& records.matches("(?s).*\tend\tR1\t127.0.0.1\n\\d+\ttotal\tR1\t127.0.0.1\t17\n"), records);
		assertTrue(Pattern.compile("\tfile\tR1\t127.0.0.1\t" + setId + "\t/data/a.txt\ta.txt\t\\d+\t\\d+\t13\t13\n\\d+\tbytes\tR1\t127.0.0.1\t13\n")
				.matcher(records).find(), records);
	}

	@Test
	void obm55ListsSelectionsMatchingAndPointInTime() throws Exception
	{
		// Selections pack path, scope, job and type into one value: S1 picks everything in
		// Current, and D1 leaves out /data/sub, so neither sub nor d.txt is listed.
		String[] all = user("BSET", setId, "ver", "0.5", "S1", "ALLCurrentT", "D1", "/data/subALLCurrentT");
		assertEquals("D / T01;D data T01;F a.txt D03>01;F a.txt F01>Dummy;F c.txt D03>01;F a.txt F01>Dummy;F lone.txt D03;", entries(text(call(OBM, all))));
		// A single file selected by path plus its job gives just that entry.
		assertEquals("F d.txt F01;", entries(text(call(OBM, user("BSET", setId, "S1", "/data/sub/d.txt" + J1 + "CurrentF")))));
		// The pattern C* matches c.txt, and the list adds the full a.txt it rests on along with
		// the parent folders.
		String matching = text(call(OBM, user("BSET", setId, "S1", "ALLCurrentT", "useMatching", "F", "matchPattern", "C*", "matchType", "EXACT")));
		assertEquals("D / T01;D data T01;F c.txt D03>01;F a.txt F01>Dummy;", entries(matching));
		// With BJOB at J2, the incremental of a.txt is listed, old.txt is still present and
		// nothing from J3 appears.
		String pit = text(call(OBM, user("BSET", setId, "BJOB", J2, "S1", "/dataALLCurrentT")));
		assertEquals("D data T01;D sub T01;F d.txt F01;F a.txt I02>01;F a.txt F01>Dummy;F old.txt F01;", entries(pit));
		// a differential whose full file is not in the store: alone, an entry as the others
		String lone = text(call(OBM, user("BSET", setId, "S1", "/lone.txt" + J3 + "CurrentD")));
		// The lone differential is listed as a plain entry with no IBJ attribute.
		assertTrue(lone.startsWith("<ROOT><F BSET=\"" + setId + "\" CLP=\"/\" NAM=\"lone.txt\"") && !lone.contains("IBJ"), lone);
	}

	@Test
	void obrListsForTheWebConsolesUser() throws Exception
	{
		assertEquals(302, call("/user/logon.do", "loginName", "rest1", "password", "pw").status);
		// Without LOGIN, the console session's user is used; with nothing selected, the list is
		// empty.
		assertEquals("<ROOT></ROOT>", text(call(OBR + "StartRestore.do", "RJOB", "W1")));
		String records = new String(Files.readAllBytes(new File(TestServer.HOME, "users/rest1/restore.txt").toPath()), "UTF-8");
		// A session restore records an empty set-name field.
		assertTrue(records.contains("\tstart\tW1\t127.0.0.1\t\n"), records);
		// the explorer's selection: the first file of /data in Current
		String page = call("/user/showBackupFile.do", "backupSetID", setId, "path", "/data").text();
		assertTrue(page.contains("files[0].selected"), page);
		String selected = text(call(OBR + "StartRestore.do", "RJOB", "W2", "files[0].selected", "on"));
		assertTrue(selected.matches("<ROOT><F BSET=\"" + setId + "\" CLP=\"/data\" NAM=\"a.txt\" [^>]*/></ROOT>"), selected);
		// the job view: a ticked folder gives what that job backed up below it
		call("/user/showBackupFile.do", "backupSetID", setId, "view", "3", "backupJob", J1, "path", "/");
		assertEquals("F d.txt F01;D sub T01;F a.txt F01;", entries(text(call(OBR + "StartRestore.do", "RJOB", "W3", "dirs[0].selected", "on"))));
	}

	@Test
	void refusalsAndEmptyParameters() throws Exception
	{
		Matcher m = Pattern.compile("ID=\"(\\d+)\"").matcher(api("AddBackupSet", "LoginName", "rest1"));
		assertTrue(m.find());
		assertEquals("<OK/>", TestServer.post("/api/UpdateBackupSet.do?SysUser=system&SysPwd=system&LoginName=rest1", "<BackupSet ID=\""
				+ m.group(1) + "\" Name=\"Far\" Type=\"FILE\"><AllowedIP ID=\"i1\" StartIP=\"192.0.2.1\" EndIP=\"192.0.2.9\"/></BackupSet>"));
		assertEquals("01<Err>[AbstractRestore] Restore from 127.0.0.1 is not allowed for backup set " + m.group(1) + "</Err>",
				call(OBR + "RestoreFile.do", user("BSET", m.group(1), "BJOB", "Current", "PATH", "/data/a.txt")).text());

		// The password is checked first, so a request carrying only LOGIN fails on it.
		assertEquals("01<Err>Password is empty</Err>", call(OBR + "RestoreFile.do", "LOGIN", "rest1").text());
		assertEquals("01<Err>Full path is empty</Err>", call(OBR + "RestoreFile.do", user("BSET", setId, "BJOB", "Current")).text());
		// EndRestore replies carry no 00/01 prefix and are not gzip.
		assertEquals("<Err>Restore Job is empty</Err>", call(OBR + "EndRestore.do", "LOGIN", "rest1", "PWD", "pw").text());
		assertEquals("<Err>[Error] Invalid login name or password.</Err>", call(OBR + "EndRestore.do", "LOGIN", "rest1", "PWD", "no", "RJOB", "R2").text());
		assertEquals("<root><ErrorMessage>Missing BackupSetName Parameter</ErrorMessage></root>", text(call(OBR + "StartRestore.do", user())));
		assertEquals("<ROOT><root><ErrorMessage>BackupSet nope not found</ErrorMessage></root>", text(call(OBR + "StartRestore.do", user("BSET", "nope", "RFROM", ""))));
		// The obm55 list wraps its login error in ROOT.
		assertEquals("<ROOT><Err>[Error] Invalid login name or password.</Err></ROOT>", text(call(OBM, "LOGIN", "rest1", "PWD", "no", "BSET", setId)));
	}
}

package com.ixdaria.afc.util;

import com.ixdaria.ani.Platform;
import com.ixdaria.obs.UnixUtil;

import java.io.File;

/**
 * Static file and path helpers. Each native helper is optional, and every method that uses one
 * falls back to java.io.File while that helper is null.
 */
public class FileUtil {

	private static final boolean DEBUG =
			"true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.FileUtil.debug"));

	// 10.2 and later, by number (10.10 is later than 10.2)
	protected static boolean IS_MAC_FORK_OS = Platform.IS_MAC && !System.getProperty("os.version").matches("(\\d|10\\.[01])(\\..*)?");

	private static UnixUtil nixUtil = null;
	private static WindowsUtil winUtil = null;
	private static MacUtil macUtil = null;

	/**
	 * At most one helper is created, by the first branch that matches. Any Throwable, including
	 * UnsatisfiedLinkError from a missing library, is caught and leaves the helper null, so class
	 * initialization never fails here.
	 */
	static
	{
		if (Platform.IS_WINDOWS)
		{
			try
			{
				winUtil = new WindowsUtil();
			}
			catch (Throwable e)
			{
				if (DEBUG)
				{
					System.out.println("[info][FileUtil.init] Unable to load WindowsUtil.dll");
					e.printStackTrace();
				}
			}
		}
		else if (Platform.IS_NON_MAC_UNIX)
		{
			try
			{
				nixUtil = UnixUtil.getInstance();
			}
			catch (Throwable ule)
			{
				if (DEBUG)
				{
					System.out.println("[info][FileUtil.init] NixUtil.getInstance() failed");
					ule.printStackTrace();
				}
			}
		}
		else if (IS_MAC_FORK_OS)
		{
			try
			{
				macUtil = new MacUtil();
			}
			catch (Throwable e)
			{
				if (DEBUG)
				{
					System.out.println("[info][FileUtil.init] Unable to load MacUtil");
					e.printStackTrace();
				}
			}
		}

	}

	public static long deleteTree(String dir) {
		return deleteTree(new File(dir));
	}

	/**
	 * Returns the byte count summed from File.length() of what it visits. A null or missing path
	 * returns 0. The results of the individual deletes are ignored.
	 */
	public static long deleteTree(File dir) {
		long size = 0;
		if (dir == null || !dir.exists()) {
			return size;
		}
		else if (dir.isFile()) {
			long fileSize = dir.length();
			FileUtil.delete(dir);
			return fileSize;
		}
		else {
			// list() returns null on an I/O error, and the loop condition then treats the
			// directory as empty.
			String[] files = dir.list();
			for (int i = 0; files != null && i < files.length; i++) {
				File file = new File(dir, files[i]);
				// Recursing first empties the subdirectory so the delete below can remove it.
				if (file.isDirectory()) {
					size += deleteTree(file);
				}
				size += file.length();
				FileUtil.delete(file);
			}
			// This runs only after every child has been handled, because a non-empty directory
			// cannot be deleted.
			FileUtil.delete(dir);
		}
		return size;
	}

	/**
	 * Return the name of the file, given the full path name. If <i>path </i>
	 * starts with "/", then the directory separator is "/", else the directory
	 * separator is "\".
	 *
	 * @param path
	 *            contains the full path name of the file.
	 */
	public static String getFileName(String path) {
		final char SLASH = '/';

		// A path with no separator comes back whole, since lastIndexOf gives -1 and substring(0)
		// is the full string.
		if (path == null || path.length() == 0) {
			return null;
		}

		if (path.charAt(0) == SLASH) {
			return path.substring(path.lastIndexOf('/') + 1);
		}
		else {
			return path.substring(path.lastIndexOf('\\') + 1);
		}
	}

	/**
	 * Returns the parent directory of the file/directory given in <i>path</i>,
	 * or null if the file is the root directory. If the <i>path</i> starts with
	 * "/", then the function returns an absolute parent directory of the file,
	 * else if the <i>path</i> is just a filename, then the function returns
	 * null.
	 */
	public static String getParent(String path) {
		final char BACKSLASH = '\\';
		final char SLASH = '/';

		if (path == null || path.length() == 0) {
			return null;
		}

		// check if root level of the path is likely a DOS drive.
		if (path.length() > 2 && path.charAt(1) == ':' && path.charAt(2) == BACKSLASH) {
			// A bare drive root such as C:\ has no parent.
			if (path.endsWith(":" + BACKSLASH)) {
				return null;
			}
			else {
				int index = path.lastIndexOf(BACKSLASH);
				if (index == -1) {
					return null;
				}
				String parent = path.substring(0, index);

				// Keeps the drive root in its C:\ form: C:\abc gives C:, which becomes C:\.
				if (parent.length() == 2) {
					return parent + BACKSLASH;
				}
				else {
					return parent;
				}
			}
		}
		// Check if UNC like path
		else if (path.length() > 1 && path.charAt(0) == BACKSLASH && path.charAt(1) == BACKSLASH) {
			// A bare \\ has no parent. \\server gives \\, and \\server\share gives \\server.
			if (path.length() == 2) {
				return null;
			}
			int index = path.lastIndexOf(BACKSLASH);
			if (index == 1) {
				return "\\\\";
			}
			else {
				return path.substring(0, index);
			}
		}
		// Check if it is likely to be in 1st approach
		else if (path.charAt(0) == SLASH) {
			// A lone / is the root. /abc gives /, and /a/b gives /a.
			if (path.length() == 1) {
				return null;
			}

			int index = path.lastIndexOf(SLASH);
			if (index == 0) {
				return SLASH + "";
			}
			else {
				return path.substring(0, index);
			}
		}
		else {
			// For relative paths a backslash wins over a slash, so a\b/c gives a.
			int index = path.lastIndexOf(BACKSLASH);
			if (index != -1) {
				return path.substring(0, index);
			}
			else {
				index = path.lastIndexOf(SLASH);
				if (index != -1) {
					return path.substring(0, index);
				}
				else {
					return null;
				}
			}
		}
	}

	/**
	 * Return the name of the file or directory, given the full path name.
	 *
	 * @param path
	 *            contains the full path name of the file.
	 */
	public static String getName(String path) {
		final char SLASH = '/';

		if (path == null || path.length() == 0) {
			return null;
		}

		// check if root level of the path is likely a DOS drive or UNC type path
		if ( (path.length() > 2 && path.charAt(1) == ':' && path.charAt(2) == '\\') || path.startsWith("\\\\")) {
			// Drive and UNC paths split only on backslashes, so a trailing separator gives an
			// empty name: C:\abc\ gives "".
			return path.substring(path.lastIndexOf('\\') + 1);
		}
		// Check if it is likely to be in 1st approach
		else if (path.charAt(0) == SLASH) {
			return path.substring(path.lastIndexOf('/') + 1);
		}
		else {
			// A backslash wins over a slash here too, so a/b\c gives c. A path with no separator
			// is its own name.
			int index = path.lastIndexOf('\\');
			if (index != -1) {
				return path.substring(index + 1);
			}
			else {
				index = path.lastIndexOf('/');
				if (index != -1) {
					return path.substring(index + 1);
				}
				else {
					return path;
				}
			}
		}
	}

	/**
	 * Return the file separator used in the path. For windows platform, the
	 * file separator will be "\". But the path is in something else such as
	 * Unic path, the file separator may be different. The rule is like this:
	 * <br>
	 * 1. If path length is larger than 2 and path.charAt(1) == ':' and
	 * path.charAt(2) =='\\', the slash of "\\" will be returned. <br>
	 * 2. If path starts with "\\\\", the slash of "\\" will be returned.<br>
	 * 3. If path starts with "/", the slash of "/" will be returned.<br>
	 * 4. If path is empty or null, the slash of "\\" will be returned.<br>
	 * 5. If no slash can be found in the path, the slash of "\\" will be
	 * returned. <br>
	 * 6. If the path contains ":\" or ends with ":", the slash of "\\" will
	 * be returned.<br>
	 *
	 */
	public static char getFileSeparator(String path) {
		final char SLASH = '/';

		if (path == null || "".equals(path)) {
			return '\\';
		}

		// check if root level of the path is likely a DOS drive or UNC type
		// path
		if ( (path.length() > 2 && path.charAt(1) == ':' && path.charAt(2) == '\\') || path.startsWith("\\\\")) {
			return '\\';
		}
		else if (path.charAt(0) == SLASH) {
			return '/';
		}
		else {
			// This is checked before the plain backslash search, so x: or a path containing :\
			// maps to '\' even when it also holds slashes.
			if ( (path.indexOf(":" + "\\") != -1) || (path.endsWith(":"))) {
				return '\\';
			}
			else if (path.indexOf('\\') != -1) {
				return '\\';
			}
			else if (path.indexOf('/') != -1) {
				return '/';
			}
			else {
				return '\\';
			}
		}
	}

	/**
	 * <br>This method collapses adjacent combinations of <path sep>.<path sep>
	 * and <path sep>..<path sep> to the topmost parent path.<br>
	 * For example, C:\abc\def\..\ghi\. will become C:\abc\ghi\<br>
	 * <br>
	 * Windows, UNC and Linux path is acceptable.
	 *
	 * @param path
	 *            A path to collapse.
	 * @return The collapsed String. Null if the path is null.
	 */
	public static String collapsePath(String path) {
		if (path == null) {
			return null;
		}

		// One separator is chosen for the whole path, so in a mixed path only that kind is
		// collapsed.
		char fileSeparator = getFileSeparator(path);

		final String SEP = (new StringBuffer(1)).append(fileSeparator).toString();
		final String UP_ONE_LEVEL = (new StringBuffer(5)).append(fileSeparator).
			append("..").append(fileSeparator).toString();
		final String CURRENT_PATH = (new StringBuffer(5)).append(fileSeparator).
			append(".").append(fileSeparator).toString();

		int iPos1 = -1, iPos2 = -1;
		String sPart1, sPart2;
		String sNewPath = path;

		// Append a trailing "/" so that a final "/." or "/.." is collapsed too
		if (sNewPath.endsWith("/.") ||
		    sNewPath.endsWith("/.."))
		{
			sNewPath += "/";
		}

		// Append a trailing "\" so that a final "\." or "\.." is collapsed too
		if (sNewPath.endsWith("\\.") ||
		    sNewPath.endsWith("\\.."))
		{
			sNewPath += "\\";
		}

		// Each pass removes one \..\ together with the segment before it: C:\abc\def\..\ghi
		// becomes C:\abc\ghi. A .. with no earlier segment stops the loop and is kept.
		while ( (iPos2 = sNewPath.indexOf(UP_ONE_LEVEL)) != -1) {
			iPos1 = sNewPath.lastIndexOf(SEP, iPos2);
			if (iPos1 == -1) {
				break;
			}

			// The first lookup finds the separator at iPos2 itself. This one finds the start of
			// the segment to drop.
			iPos1 = sNewPath.lastIndexOf(SEP, iPos1 - 1);
			if (iPos1 == -1) {
				break;
			}

			sPart1 = sNewPath.substring(0, iPos1);
			// The +3 skips the leading separator and the "..", and keeps the trailing separator to
			// join onto sPart1.
			sPart2 = sNewPath.substring(iPos2 + 3);
			sNewPath = (new StringBuffer()).append(sPart1).append(sPart2).toString();
		}

		// Replace <path sep>.<path sep> with <path sep>
		while ( (iPos1 = sNewPath.indexOf(CURRENT_PATH)) != -1) {
			sNewPath = StringUtil.StringReplace(sNewPath, CURRENT_PATH, SEP);
		}

		return sNewPath;
	}

	/**
	 * Walks from the top down so no rename overwrites a file that has not moved yet. With
	 * maxRotation 3, log.2 replaces log.3, log.1 moves to log.2, then the live log becomes log.1.
	 */
	public static void rotateLog(File logFile, int maxRotation) {
		String logFileName = logFile.getPath();

		for (int i = maxRotation - 1; i >= 1; i--) {
			File fromFile = new File(logFileName + "." + (new Integer(i)).toString());
			File toFile = new File(logFileName + "." + (new Integer(i + 1)).toString());

			if (fromFile.exists()) {
				if (toFile.exists()) {
					// The target is removed first because renameTo onto an existing file can fail
					// on some platforms.
					toFile.delete();
				}
				fromFile.renameTo(toFile);
			}
		}

		logFile.renameTo(new File(logFileName + ".1"));
	}

	/**
	 * Paths ending in a backslash always keep the java.io.File answer. Otherwise, when that branch
	 * applies and the helper is loaded, the native answer replaces it.
	 */
	public static boolean exists(File fle)
	{
		boolean bRC = fle.exists();
		if (Platform.IS_WINDOWS &&
		    !fle.getAbsolutePath().endsWith("\\") &&
		    winUtil != null)
		{
			bRC = winUtil.exists(fle.getAbsolutePath());
		}
		return bRC;
	}

	public static boolean isDirectory(File fle)
	{
		if (!Platform.IS_WINDOWS)
		{
			return fle.isDirectory();
		}
		if (fle.getAbsolutePath().endsWith(":\\"))
		{
			return fle.isDirectory(); // use java.io.File for a local drive root
		}
		if (fle.getAbsolutePath().startsWith("\\\\") &&
		    StringUtil.split(fle.getAbsolutePath(),File.separator).length <= 4)
		{
			return true; // skip checking for \\localhost or \\localhost\C$
		}
		else if (winUtil != null)
		{
			return winUtil.isDir(fle.getAbsolutePath());
		}
		else
		{
			return fle.isDirectory();
		}
	}

	/**
	 * Anything that is not a directory counts as a file, including a path that does not exist.
	 */
	public static boolean isFile(File fle)
	{
		return !isDirectory(fle);
	}

	/**
	 * The Windows helper only ever sees existing files. The Mac helper sees any existing path.
	 * Everything else goes to File.delete.
	 */
	public static boolean delete(File fle)
	{
		if (exists(fle) && isFile(fle) && Platform.IS_WINDOWS &&
		    !fle.getAbsolutePath().endsWith("\\") &&
		    winUtil != null)
		{
			return winUtil.delete(fle.getAbsolutePath());
		}
		else if(exists(fle) && IS_MAC_FORK_OS && macUtil != null)
		{
			return MacUtil.delete(fle.getAbsolutePath());
		}
		return fle.delete();
	}
}

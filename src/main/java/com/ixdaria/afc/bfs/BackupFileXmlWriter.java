package com.ixdaria.afc.bfs;

import com.ixdaria.obs.ObsUser;

import java.io.ByteArrayOutputStream;
import java.io.Writer;

import lombok.SneakyThrows;

/**
 * The entries of a restore list (README "Restore"): the record's element as BackupFile.writeXml
 * writes it (D for a folder, F otherwise, closed) with the backup set's id in BSET first; a
 * version of a chain adds the version it rests on: NEXT_PATH, NEXT_TYP, NEXT_BKJ, NEXT_IBJ,
 * NEXT_SIZ. Without newJobDirectory IBJ is left out, without links TAR and RL.
 */
public class BackupFileXmlWriter
{
	public static void writeEntry(Writer w, String backupSetId, BackupFile file, boolean newJobDirectory, boolean links)
	{
		writeFileEntry(w, backupSetId, file, newJobDirectory, links, false, true);
	}

	/** force and close as BackupFile.writeXml takes them */
	@SneakyThrows
	public static void writeFileEntry(Writer w, String backupSetId, BackupFile file, boolean newJobDirectory, boolean links,
			boolean force, boolean close)
	{
		w.write(element(backupSetId, file, newJobDirectory, links, force, close, ""));
	}

	/** more: further attributes, as text */
	@SneakyThrows
	public static void writeVersionEntry(Writer w, String backupSetId, BackupFile file, BackupFile next, boolean newJobDirectory,
			boolean links, String more)
	{
		w.write(element(backupSetId, file, newJobDirectory, links, false, true, " NEXT_PATH=\"" + ObsUser.escape(next.getFullPath())
			+ "\" NEXT_TYP=\"" + next.getType() + "\" NEXT_BKJ=\"" + ObsUser.escape(next.getBackupByJob()) + "\" NEXT_IBJ=\""
			+ ObsUser.escape(next.getInBackupJob()) + "\" NEXT_SIZ=\"" + next.getFileSize() + "\"" + more));
	}

	@SneakyThrows
	private static String element(String backupSetId, BackupFile file, boolean newJobDirectory, boolean links, boolean force,
			boolean close, String more)
	{
		BackupFile entry = new BackupFile(file);
		if (!newJobDirectory)
		{
			entry.set("IBJ", "");
		}
		if (!links)
		{
			entry.set("TAR", "").set("RL", "");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entry.writeXml(out, force, close);
		String xml = out.toString("UTF-8");
		int end = xml.endsWith("/>") ? xml.length() - 2 : xml.length() - 1;
		return xml.substring(0, 2) + " BSET=\"" + ObsUser.escape(backupSetId) + "\"" + xml.substring(2, end) + more + xml.substring(end);
	}
}

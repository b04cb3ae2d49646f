package com.ixdaria.afc.bfs;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The results of a search of a backup set in the web console's file explorer, a folder or a file
 * each, which the user may select.
 */
public class BackupFileSearcher
{
	@Getter
	@Setter
	public static class SearchDirBean implements Serializable
	{
		private String fullPath;
		private String name;
		private boolean selected;

		public SearchDirBean(BackupFile folder)
		{
			fullPath = folder.getFullPath();
			name = folder.getName();
		}
	}

	/** A file's record: sizes in bytes, times in milliseconds, the mail values of a mail (MFM, MTO, MSJ, MRD, MSD). */
	@Getter
	@Setter
	public static class SearchFileBean implements Serializable
	{
		private String fullPath;
		private String name;
		private long rawSize;
		private long dateLastModified;
		private long rawOriginalSize;
		private String timezone = "";
		private String backupByJob;
		private String inBackupJob;
		private String type;
		private String fullBackupJob;
		private String from;
		private String to;
		private String subject;
		private String receivedDate;
		private String sentDate;
		private boolean deleted;
		private String displayType;
		private long rawActOriginalFileSize;
		private boolean selected;

		public SearchFileBean(BackupFile file)
		{
			fullPath = file.getFullPath();
			name = file.getName();
			rawSize = file.getFileSize();
			dateLastModified = file.getLastModified();
			rawOriginalSize = file.getOriginalFileSize();
			backupByJob = file.getBackupByJob();
			inBackupJob = file.getInBackupJob();
			type = displayType = file.get("TYP");
			fullBackupJob = file.getFullBackupJob();
			from = file.get("MFM");
			to = file.get("MTO");
			subject = file.get("MSJ");
			receivedDate = file.get("MRD");
			sentDate = file.get("MSD");
			rawActOriginalFileSize = file.getActualOriginalFileSize();
		}
	}
}

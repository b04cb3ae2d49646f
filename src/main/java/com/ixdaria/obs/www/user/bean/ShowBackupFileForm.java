package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

/**
 * The backed-up files page's form, kept in the session: the backup set and view shown (1 point in
 * time, 2 all files, 3 one backup job) and the folders and files listed with their selection.
 * Here only what the restore list (www.restore.obr.StartRestore) reads.
 */
public class ShowBackupFileForm extends SerializableActionForm
{
	private int view;
	private String backupSetID;
	private String pointInTimeJob;
	private String backupJob;
	private Object[] dirs;
	private Object[] files;

	public int getView()
	{
		return view;
	}

	public String getBackupSetID()
	{
		return backupSetID;
	}

	public String getPointInTimeJob()
	{
		return pointInTimeJob;
	}

	public String getBackupJob()
	{
		return backupJob;
	}

	/** the folders listed (DirBean) */
	public Object[] getDirs()
	{
		return dirs;
	}

	/** the files listed (FileBean) */
	public Object[] getFiles()
	{
		return files;
	}

	public static class DirBean implements java.io.Serializable
	{
		private boolean selected;
		private String fullPath;

		public boolean isSelected()
		{
			return selected;
		}

		public String getFullPath()
		{
			return fullPath;
		}
	}

	public static class FileBean implements java.io.Serializable
	{
		private boolean selected;
		private String fullPath;
		private String inBackupJob;
		private String backupByJob;
		private String type;

		public boolean isSelected()
		{
			return selected;
		}

		public String getFullPath()
		{
			return fullPath;
		}

		public String getInBackupJob()
		{
			return inBackupJob;
		}

		public String getBackupByJob()
		{
			return backupByJob;
		}

		public String getType()
		{
			return type;
		}
	}
}

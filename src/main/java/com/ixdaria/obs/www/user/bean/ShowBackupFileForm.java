package com.ixdaria.obs.www.user.bean;

import com.ixdaria.afc.bfs.BackupFileSearcher;
import com.ixdaria.obs.www.SerializableActionForm;

import java.io.Serializable;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.apache.struts.action.ActionMapping;

/**
 * The file explorer (session scope): the user's backup sets; in the chosen set (backupSetID, none:
 * the list of sets) its backup jobs, the view (1 the set at a point in time, pointInTimeJob a job or
 * Current; 2 every version; 3 one backup job, backupJob), the folder shown (path, "" for the top)
 * with its folders (dirs) and files, and the results of a search. The check boxes select the
 * entries that DeleteFile, UndeleteFile and the restore act on. error: a message for the page.
 */
@Getter
@Setter
public class ShowBackupFileForm extends SerializableActionForm
{
	private Object[] backupSets = new Object[0];
	private String backupSetID = "";
	private ArrayList backupJobs = new ArrayList();
	private int view = 1;
	private String pointInTimeJob = "Current";
	private String backupJob = "";
	private String path = "";
	private ArrayList dirsList = new ArrayList();
	private ArrayList filesList = new ArrayList();
	private String search = "";
	private ArrayList searchDirDisplayList = new ArrayList();
	private ArrayList searchFileDisplayList = new ArrayList();
	private String error;

	/** the folders shown (DirBean) */
	public Object[] getDirs()
	{
		return dirsList.toArray();
	}

	/** the files shown (FileBean) */
	public Object[] getFiles()
	{
		return filesList.toArray();
	}

	/** Clears the check boxes: a request sets those that are ticked. */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		for (Object bean : backupSets)
		{
			((Selectable) bean).setSelected(false);
		}
		for (Object bean : dirsList)
		{
			((Selectable) bean).setSelected(false);
		}
		for (Object bean : filesList)
		{
			((Selectable) bean).setSelected(false);
		}
		for (Object bean : searchDirDisplayList)
		{
			((BackupFileSearcher.SearchDirBean) bean).setSelected(false);
		}
		for (Object bean : searchFileDisplayList)
		{
			((BackupFileSearcher.SearchFileBean) bean).setSelected(false);
		}
	}

	/** An entry with a check box. */
	@Getter
	@Setter
	public static class Selectable implements Serializable
	{
		private boolean selected;
	}

	@Getter
	@AllArgsConstructor
	public static class BackupSetBean extends Selectable
	{
		private String id;
		private String name;
	}

	/** A folder; backupByJob: the job whose entries in it the job view acts on, else the job that backed it up. */
	@Getter
	@Setter
	@RequiredArgsConstructor
	public static class DirBean extends Selectable
	{
		private final String fullPath;
		private final String name;
		private String backupByJob;
	}

	/** A file's record, as BackupFileSearcher.SearchFileBean holds it; deleted: deleted in the web console; target: TAR. */
	@Getter
	@AllArgsConstructor
	public static class FileBean extends Selectable
	{
		private String fullPath;
		private String name;
		private long rawSize;
		private long dateLastModified;
		private long rawOriginalSize;
		private String timezone;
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
		private String target;
	}
}

package com.ixdaria.obs.www.user;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileSearcher;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.BackupFileService;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;
import com.ixdaria.obs.www.user.bean.ShowBackupFileForm;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The file explorer page: fills the form (session scope) with the logged-on user's backup sets and,
 * in the chosen set, its backup jobs and the folders and files of the folder shown in the chosen
 * view, read from the backup file store; the job view also shows the entries deleted in the web
 * console, and a search in the other views the entries whose name holds its text.
 */
public class ShowBackupFile extends StrutsAction
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		ObsUser user = (ObsUser) request.getSession().getAttribute("user");
		if (user == null) return forward(mapping, "user-logon", request, response);
		ShowBackupFileForm f = (ShowBackupFileForm) form;
		try
		{
			user = ServerContext.getBackupSetManager().getUser(user.getLoginName(), true);
			if (!Util.canAccess(request, ServerContext.getPolicyControlManager().getUser(user.getLoginName(), false), "OBS-FE-10001", "read"))
			{
				return forward(mapping, "userCannotAccess", request, response);
			}
			List sets = new ArrayList();
			for (Object set : user.getBackupSets())
			{
				sets.add(new ShowBackupFileForm.BackupSetBean(((BackupSetItem) set).getId(), ((BackupSetItem) set).getName()));
			}
			f.setBackupSets(sets.toArray());
			f.getDirsList().clear();
			f.getFilesList().clear();
			f.getSearchDirDisplayList().clear();
			f.getSearchFileDisplayList().clear();
			if (user.getBackupSet(f.getBackupSetID()) == null)
			{
				f.setBackupSetID("");
				return forward(mapping, "success", request, response);
			}
			BackupFileService store = ServerContext.getBackupFileService();
			String home = user.getUserHome(), id = f.getBackupSetID();
			f.setBackupJobs(new ArrayList(store.listJobs(home, id)));
			// DeleteFile sets the form's job to the BJobID it was given, null for none
			if (f.getBackupJob() == null || f.getView() == 3 && !f.getBackupJobs().contains(f.getBackupJob()))
			{
				f.setBackupJob(f.getView() != 3 || f.getBackupJobs().isEmpty() ? "" : (String) f.getBackupJobs().get(0));
			}
			String job = f.getView() == 1 ? f.getPointInTimeJob() : f.getBackupJob();
			add(f, store.listView(home, id, f.getView(), job, f.getPath(), null, false), false);
			if (f.getView() == 3)
			{
				add(f, store.listView(home, id, 3, job, f.getPath(), null, true), true);
			}
			else if (f.getSearch().length() > 0)
			{
				for (BackupFile file : store.listView(home, id, f.getView(), job, "", f.getSearch(), false))
				{
					if (file.isFolder())
						f.getSearchDirDisplayList().add(new BackupFileSearcher.SearchDirBean(file));
					else
						f.getSearchFileDisplayList().add(new BackupFileSearcher.SearchFileBean(file));
				}
			}
			return forward(mapping, "success", request, response);
		}
		catch (Exception e)
		{
			ServerContext.getLogger().logError("[ShowBackupFile]", e, AccessController.resolveUserId(user.getLoginName(), user.getOwner()), "");
			return forward(mapping, "failure", request, response);
		}
	}

	/** Adds the folders (one for each path; in the job view marked with its job) and the files to the form. */
	private static void add(ShowBackupFileForm f, List<BackupFile> files, boolean deleted)
	{
		List<String> paths = new ArrayList<String>();
		for (Object dir : f.getDirsList())
		{
			paths.add(((ShowBackupFileForm.DirBean) dir).getFullPath());
		}
		for (BackupFile file : files)
		{
			if (file.isFolder() && !paths.contains(file.getFullPath()))
			{
				ShowBackupFileForm.DirBean dir = new ShowBackupFileForm.DirBean(file.getFullPath(), file.getName());
				dir.setBackupByJob(f.getView() == 3 ? f.getBackupJob() : file.getBackupByJob());
				f.getDirsList().add(dir);
			}
			else if (!file.isFolder())
			{
				f.getFilesList().add(new ShowBackupFileForm.FileBean(file.getFullPath(), file.getName(), file.getFileSize(), file.getLastModified(),
						file.getOriginalFileSize(), "", file.getBackupByJob(), file.getInBackupJob(), file.get("TYP"), file.getFullBackupJob(), file.get("MFM"),
						file.get("MTO"), file.get("MSJ"), file.get("MRD"), file.get("MSD"), deleted, file.get("TYP"), file.getActualOriginalFileSize(),
						file.get("TAR")));
			}
		}
	}
}

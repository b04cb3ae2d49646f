/*
 * Struts action that deletes backed-up data for the logged-on user and updates the stored usage
 * counters. After the usual logon checks it copies the request's BJobID onto the form, takes the
 * per-user lock and reads the user again. deleteSelected then picks one of three scopes: whole
 * backup sets, one backup job, or chosen directories and files. Each scope deletes through
 * BackupFileService into a DeleteResult and adds that result's summary to the user's and the
 * backup set's counters. It also gathers names into a list that becomes the activity log entry.
 * The user is saved while still locked, and errors are shown on the failure page.
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.afc.bfs.BackupFileSearcher;
import com.ixdaria.afc.bfs.BfsException;
import com.ixdaria.afc.bfs.DeleteResult;
import com.ixdaria.afc.bfs.DeleteSummary;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.BackupFileService;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;
import com.ixdaria.obs.www.user.bean.ShowBackupFileForm;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteFile extends StrutsAction
{   
    /**
     * Request parameter naming the backup job; through the form, its value decides in
     * deleteSelected whether a whole job is deleted.
     */
    public static final String BJOBID_PARAM = "BJobID";
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        ObsUser requester = (ObsUser) session.getAttribute("user");
        String backupJob =  request.getParameter(BJOBID_PARAM); 
        if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
        {
            if (requester == null) return forward(mapping, "user-logon", request, response);
        }
        else
        {
            if (requester == null || session.getAttribute("system") == null)
            {
                return forward(mapping, "system-logon", request, response);
            }                
        }
        try
        {                
            ShowBackupFileForm bsForm = (ShowBackupFileForm) form;
            // The job id is stored on the form before deleteSelected runs, because the scope
            // choice reads it back from the form.
            bsForm.setBackupJob(backupJob);
            BackupSetManager bsMgr = ServerContext.getBackupSetManager();
            String userLoginName = requester.getLoginName();
            try {
                // wait for the lock without timeout
                if (ServerContext.getUserLockManager().lock(userLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName())){
                    if (DebugSettings.debugUserLock) {
                        String username = AccessController.resolveUserId(userLoginName, requester.getOwner());
                        ServerContext.getLogger().logInfo("[Debug:UserLock] DeleteFile. Thread="+Thread.currentThread().getName(), username, "");
                    }                      
                    // The user is read again inside the lock so that counter updates apply to
                    // current data.
                    ObsUser user = bsMgr.getUser(userLoginName, true);
                    deleteSelected(user, bsForm, Util.getRemoteAddr(request));
                    // Saving persists the changed usage counters, and it happens before unlock so
                    // no other locked request works on the user in between.
                    user.save();
                } else {
                    return forward(mapping, "failure", request, response);
                }
            }
            finally {
                ServerContext.getUserLockManager().unlock(userLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }                                                     
            return forward(mapping, "success", request, response);
        }catch(Exception e){  
            String username = AccessController.resolveUserId(requester.getLoginName(), requester.getOwner());
            ServerContext.getLogger().logError("[DeleteFile]", e, username, "");
            ActionErrors errors = new ActionErrors();
            // The exception message is shown as a global error on the "failure" page.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
            saveErrors(request, errors);
            return forward(mapping, "failure", request, response); 
        }
    }

    /**
     * With no backup set id, the selected backup sets are deleted. With a set id but no job id,
     * the selected dirs and files are deleted; with both, that job is deleted. For example, bsId
     * "" goes to deleteBackupSets whatever the job, while bsId "123" with job "" goes to
     * deleteDirsAndFiles. A log entry is written only when something was collected.
     */
    private void deleteSelected(ObsUser user, ShowBackupFileForm form, String ipaddress) throws IOException {            
        ArrayList nf = new ArrayList();
        String bsId = form.getBackupSetID();
        if (bsId == null || "".equals(bsId)) {
            deleteBackupSets(user, form, nf);
            if (nf.size() > 0) {
                // No single backup set applies here, so the plain activity log gets the list of
                // set names.
                ServerContext.getLogger().logActivity("DeleteFile", user.getLoginName(), ipaddress, nf);
            }
        } else {
            String bjobID = form.getBackupJob();
            if (bjobID == null || "".equals(bjobID)) {
                deleteDirsAndFiles(user, form, nf);
                if (nf.size() > 0) { 
                    ServerContext.getLogger().logBackupSetActivity("DeleteFile", user.getLoginName(), ipaddress, user.getBackupSet(bsId).getName(), nf);
                }
            } else {
                deleteBackupJob(user, bsId, form, nf);
                if (nf.size() > 0) { 
                    ServerContext.getLogger().logBackupSetActivity("DeleteFile", user.getLoginName(), ipaddress, user.getBackupSet(bsId).getName(), nf);
                }
            }                
        }
    } 

    /**
     * Deletes every backup set bean marked selected and credits its summary to both the user
     * totals and that set's own counters, then records the set's name. A null bean array deletes
     * nothing.
     */
    private void deleteBackupSets(ObsUser user, ShowBackupFileForm form, ArrayList nf) throws IOException {
        Object[] backupSets = form.getBackupSets();
        
        String userHome = user.getUserHome();        
        for (int i = 0; backupSets != null && i < backupSets.length; i++){
            ShowBackupFileForm.BackupSetBean bsBean = (ShowBackupFileForm.BackupSetBean) backupSets[i];
            if (bsBean.isSelected()) {
                String bsId = bsBean.getId();                                
                DeleteResult bm = new DeleteResult();
                // Each set gets its own DeleteResult, so summaries from different sets never mix.
                ServerContext.getBackupFileService().deleteBackupSet(userHome, bsId, bm);
                DeleteSummary ret = bm.getSummary();
                user.addDataUsage(ret.dataSize, ret.dataCount, ret.dataOriginalSize);
                user.addRetentionUsage(ret.retentionSize, ret.retentionCount, ret.retentionOriginalSize);
                BackupSetItem uBs = user.getBackupSet(bsId);
                uBs.addDataCount(ret.dataCount);
                uBs.addDataSize(ret.dataSize);
                uBs.addDataOriginalSize(ret.dataOriginalSize);
                uBs.addRetentionCount(ret.retentionCount);
                uBs.addRetentionSize(ret.retentionSize);
                uBs.addRetentionOriginalSize(ret.retentionOriginalSize);
                // The set item is looked up again after its data is deleted, to get the name for
                // the log.
                nf.add(user.getBackupSet(bsId).getName());
            }
        }
    }
            
    /**
     * Deletes one backup job and applies its summary to the user and the backup set without any
     * check on the counts. The job id goes into the log list before the summary is read.
     */
    private void deleteBackupJob(ObsUser user, String bsId, ShowBackupFileForm form, ArrayList nf) {
        DeleteResult bm = new DeleteResult();
        // Acts as an accumulator: the job's summary values are added onto it field by field and
        // then applied.
        DeleteSummary bj = new DeleteSummary();
        String userHome = user.getUserHome();            
        String bjobToDelete = form.getBackupJob();   
        ServerContext.getBackupFileService().deleteBackupJob(userHome, bsId, bjobToDelete, bm);
        nf.add(bjobToDelete);
        
        DeleteSummary myBJob = bm.getSummary();
        bj.dataCount += myBJob.dataCount;
        bj.dataSize += myBJob.dataSize;
        bj.retentionCount += myBJob.retentionCount;
        bj.retentionSize += myBJob.retentionSize;
        bj.dataOriginalSize += myBJob.dataOriginalSize;
        bj.retentionOriginalSize += myBJob.retentionOriginalSize;
        user.addDataUsage(bj.dataSize, bj.dataCount, bj.dataOriginalSize);
        user.addRetentionUsage(bj.retentionSize, bj.retentionCount, bj.retentionOriginalSize);
        
        BackupSetItem bs = user.getBackupSet(bsId);

        bs.addDataCount(bj.dataCount);
        bs.addDataSize(bj.dataSize);
        bs.addDataOriginalSize(bj.dataOriginalSize);
            
        bs.addRetentionCount(bj.retentionCount);
        bs.addRetentionSize(bj.retentionSize);
        bs.addRetentionOriginalSize(bj.retentionOriginalSize);
    }

    private void deleteDirsAndFiles(ObsUser user, ShowBackupFileForm form, ArrayList nf) {
        // Selected search results become dir and file beans marked selected and are added to the
        // form's dir and file lists, to be deleted along with entries picked from the browse view.
        ArrayList searchDirs = form.getSearchDirDisplayList();
        if (searchDirs.size() > 0) { 
            for (int i=0; i<searchDirs.size(); i++) { 
                BackupFileSearcher.SearchDirBean fbFile = (BackupFileSearcher.SearchDirBean) searchDirs.get(i);
                if (fbFile.isSelected()) {
                    ShowBackupFileForm.DirBean fb = new ShowBackupFileForm.DirBean( fbFile.getFullPath(), fbFile.getName());
                    fb.setSelected(true);
                    form.getDirsList().add(fb);
                }
            }
        }
        ArrayList searchFiles = form.getSearchFileDisplayList();
        if (searchFiles.size() > 0) { 
            for (int i=0; i<searchFiles.size(); i++) { 
                BackupFileSearcher.SearchFileBean fbFile = (BackupFileSearcher.SearchFileBean) searchFiles.get(i);
                if (fbFile.isSelected()) {
                    ShowBackupFileForm.FileBean fb = new ShowBackupFileForm.FileBean(fbFile.getFullPath(), fbFile.getName(), fbFile.getRawSize(), fbFile.getDateLastModified(), 
                                                                                     fbFile.getRawOriginalSize(), fbFile.getTimezone(), fbFile.getBackupByJob(), fbFile.getInBackupJob(), fbFile.getType(), 
                                                                                     fbFile.getFullBackupJob(), fbFile.getFrom(), fbFile.getTo(), fbFile.getSubject(), 
                                                                                     fbFile.getReceivedDate(), fbFile.getSentDate(),fbFile.isDeleted(), fbFile.getDisplayType(),
                                                                                     fbFile.getRawActOriginalFileSize(),
                                                                                     "");
                    fb.setSelected(true);
                    form.getFilesList().add(fb);
                }
            }
        }
            
        // One DeleteResult gathers every dir and file deletion below, so the request ends with a
        // single summary.
        DeleteResult bm = new DeleteResult();
        String userHome = user.getUserHome();            
        String bsId = form.getBackupSetID();

        BackupFileService bs = ServerContext.getBackupFileService();
        
        Object[] dirs = form.getDirs();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            ShowBackupFileForm.DirBean dirBean = (ShowBackupFileForm.DirBean) dirs[i];
            if (dirBean.isSelected()) {
                String dirToDelete = dirBean.getFullPath();                               
                // View 1 deletes the directory as of the form's point-in-time job, view 2 deletes
                // it across the set, and view 3 deletes it within the job that backed it up. Any
                // other view value skips directories.
                if (form.getView() == 1) {
                    // Directory deletions pass nf to the service, which records the removed
                    // entries itself.
                    bs.deleteDirAtPointInTime(userHome, bsId, dirToDelete, bm, form.getPointInTimeJob(), nf);
                } else if (form.getView() == 2) {
                    bs.deleteDir(userHome, bsId, dirToDelete, bm,nf);
                } else if (form.getView() == 3) {
                    bs.deleteDirInBackupJob(userHome, bsId, dirBean.getBackupByJob(), dirToDelete, bm, nf);
                }                
            }
        }
            
        Object[] files = form.getFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            ShowBackupFileForm.FileBean fileBean = (ShowBackupFileForm.FileBean) files[i];
            if (fileBean.isSelected()) {                    
                String onFileBkJob = fileBean.getBackupByJob();
                String fileToDelete = fileBean.getFullPath();
                String fileType = fileBean.getType();
                // A file carries both the job it is in and the job that backed it up, and both are
                // passed to the service.
                bs.deleteFile(userHome, bsId, fileBean.getInBackupJob(), fileToDelete, 
                                 fileType, bm, onFileBkJob);
                // File paths are added here by this method, while for directories the list is
                // handed to the service.
                nf.add(fileToDelete);
            }
        }
            
        DeleteSummary ret = bm.getSummary();
        // Counters are changed only when the summary count is below zero; a count of zero leaves
        // usage untouched. Data and retention are checked separately.
        if (ret.dataCount < 0) {
            user.addDataUsage(ret.dataSize, ret.dataCount, ret.dataOriginalSize);
            BackupSetItem uBs = user.getBackupSet(bsId);
            uBs.addDataCount(ret.dataCount);
            uBs.addDataSize(ret.dataSize);
            uBs.addDataOriginalSize(ret.dataOriginalSize);
        }
        if (ret.retentionCount < 0) {
            user.addRetentionUsage(ret.retentionSize, ret.retentionCount, ret.retentionOriginalSize);
            BackupSetItem uBs = user.getBackupSet(bsId);
            uBs.addRetentionCount(ret.retentionCount);
            uBs.addRetentionSize(ret.retentionSize);
            uBs.addRetentionOriginalSize(ret.retentionOriginalSize);
        }            

    }
}

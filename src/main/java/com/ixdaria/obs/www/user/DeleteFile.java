package com.ixdaria.obs.www.user;

import com.ixdaria.afc.bfs.BackupFileSearcher;
import com.ixdaria.afc.bfs.BfsException;
import com.ixdaria.afc.bfs.BfsStorageException;
import com.ixdaria.afc.bfs.DeleteResult;
import com.ixdaria.afc.bfs.DeleteSummary;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.BackupDataManager;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.BackupSetInfo;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;
import com.ixdaria.obs.www.user.bean.ShowBackupFileForm;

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
            bsForm.setBackupJob(backupJob);
            BackupSetManager bsMgr = ServerContext.getBackupSetManager();
            String userLoginName = requester.getLoginName();
            try {
                // -1L: wait for the lock without timeout
                if (ServerContext.getUserLockManager().lockUserWithTimeout(userLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", -1L, Thread.currentThread().getName())){
                    if (DebugSettings.debugUserLock) {
                        String username = ServerContext.getErrorFormatter().formatUser(userLoginName, requester.getOwner());
                        ServerContext.getSystemLogger().logMessage("[Debug:UserLock] DeleteFile. Thread="+Thread.currentThread().getName(), username, "");
                    }                      
                    ObsUser user = (ObsUser)bsMgr.loadUser(userLoginName, true, requester.getOwner());
                    deleteSelected(user, bsForm, Util.getRemoteAddr(request));
                    user.save();
                }
            }
            finally {
                ServerContext.getUserLockManager().unlockUser(userLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }                                                     
            return forward(mapping, "success", request, response);
        }catch(Exception e){  
            String username = ServerContext.getErrorFormatter().formatUser(requester.getLoginName(), requester.getOwner());
            ServerContext.getSystemLogger().logError(e, username, "");
            ActionErrors errors = new ActionErrors();
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
            saveErrors(request, errors);
            return forward(mapping, "failure", request, response); 
        }
    }

    private void deleteSelected(ObsUser user, ShowBackupFileForm form, String ipaddress) throws BfsException, BfsStorageException {            
        ArrayList nf = new ArrayList();
        String bsId = form.getBackupSetID();
        if (bsId == null || "".equals(bsId)) {
            deleteBackupSets(user, form, nf);
            if (nf.size() > 0) {
                ServerContext.getSystemLogger().logBackupSetActivity("DeleteFile", user.getLoginName(), ipaddress, nf, user.getOwner());
            }
        } else {
            String bjobID = form.getBackupJob();
            if (bjobID == null || "".equals(bjobID)) {
                deleteDirsAndFiles(user, form, nf);
                if (nf.size() > 0) { 
                    ServerContext.getSystemLogger().logFileActivity("DeleteFile", user.getLoginName(), ipaddress, user.getBackupSet(bsId).getName(), bjobID, nf, user.getOwner());
                }
            } else {
                deleteBackupJob(user, bsId, form, nf);
                if (nf.size() > 0) { 
                    ServerContext.getSystemLogger().logBackupJobActivity("DeleteFile", user.getLoginName(), ipaddress, user.getBackupSet(bsId).getName(), nf, user.getOwner());
                }
            }                
        }
    } 

    private void deleteBackupSets(ObsUser user, ShowBackupFileForm form, ArrayList nf) throws BfsException, BfsStorageException {
        Object[] backupSets = form.getBackupSets();
        
        String userLoginName = user.getUserHome();        
        for (int i = 0; backupSets != null && i < backupSets.length; i++){
            ShowBackupFileForm.BackupSetBean bsBean = (ShowBackupFileForm.BackupSetBean) backupSets[i];
            if (bsBean.isSelected()) {
                String bsId = bsBean.getId();                                
                ServerContext.getBackupDataManager().deleteBackupSet(userLoginName, bsId, "");
                nf.add(user.getBackupSet(bsId).getName());
            }
        }
    }
            
    private void deleteBackupJob(ObsUser user, String bsId, ShowBackupFileForm form, ArrayList nf) {
        DeleteResult bm = new DeleteResult();
        DeleteSummary bj = new DeleteSummary();
        form.getBackupJobs();
        String userLoginName = user.getUserHome();            
        String bjobToDelete = form.getBackupJob();   
        ServerContext.getBackupDataManager().deleteBackupJob(userLoginName, bsId, bjobToDelete, bm);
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
        
        BackupSetInfo bs = user.getBackupSet(bsId);

        bs.addDataCount(bj.dataCount);
        bs.addDataSize(bj.dataSize);
        bs.addDataOriginalSize(bj.dataOriginalSize);
            
        bs.addRetentionCount(bj.retentionCount);
        bs.addRetentionSize(bj.retentionSize);
        bs.addRetentionOriginalSize(bj.retentionOriginalSize);
    }

    private void deleteDirsAndFiles(ObsUser user, ShowBackupFileForm form, ArrayList nf) {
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
            
        DeleteResult bm = new DeleteResult();
        String userLoginName = user.getUserHome();            
        String bsId = form.getBackupSetID();

        BackupDataManager bs = ServerContext.getBackupDataManager();
        
        Object[] dirs = form.getDirs();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            ShowBackupFileForm.DirBean dirBean = (ShowBackupFileForm.DirBean) dirs[i];
            if (dirBean.isSelected()) {
                String dirToDelete = dirBean.getFullPath();                               
                if (form.getView() == 1) {
                    bs.deleteDirAtPointInTime(userLoginName, bsId, dirToDelete, bm, form.getPointInTimeJob(), nf);
                } else if (form.getView() == 2) {
                    bs.deleteDir(userLoginName, bsId, dirToDelete, bm,nf);
                } else if (form.getView() == 3) {
                    bs.deleteDirInBackupJob(userLoginName, bsId, form.getBackupJob(), dirToDelete, bm, nf);
                }                
            }
        }
            
        Object[] files = form.getFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            ShowBackupFileForm.FileBean fileBean = (ShowBackupFileForm.FileBean) files[i];
            if (fileBean.isSelected()) {                    
                String onFileBkJob = fileBean.getBackupByJob();
                String fileToDelete = fileBean.getFullPath();
                String fileDbName = fileBean.getType();
                bs.deleteFile(userLoginName, bsId, fileBean.getInBackupJob(), fileToDelete, 
                                 fileDbName, bm, onFileBkJob);
                nf.add(fileToDelete);
            }
        }
            
        DeleteSummary ret = bm.getSummary();
        if (ret.dataSize < 0) {
            user.addDataUsage(ret.dataSize, ret.dataCount, ret.dataOriginalSize);
            BackupSetInfo uBs = user.getBackupSet(bsId);
            uBs.addDataCount(ret.dataCount);
            uBs.addDataSize(ret.dataSize);
            uBs.addDataOriginalSize(ret.dataOriginalSize);
        } else if (ret.retentionSize < 0) {
            user.addRetentionUsage(ret.retentionSize, ret.retentionCount, ret.retentionOriginalSize);
            BackupSetInfo uBs = user.getBackupSet(bsId);
            uBs.addRetentionCount(ret.retentionCount);
            uBs.addRetentionSize(ret.retentionSize);
            uBs.addRetentionOriginalSize(ret.retentionOriginalSize);
        }            

    }
}

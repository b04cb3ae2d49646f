/*
 * Restores deleted files and directories that were selected in a backup-job view. The session
 * checks match the storage-statistics page, but no cookie is cleared. The action refuses locked or
 * suspended accounts, then takes a per-user lock keyed by the thread name. undeleteSelected then
 * checks the form's backup set, job and view before calling performUndelete. performUndelete runs
 * inside a named backup-set operation. It queues selected files and then directories under one
 * operation id, and adds the queue's totals to the backup set and to the user's usage. It logs
 * queued errors and saves the user. The operation end and the unlock run in finally blocks.
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.afc.bfs.UndeleteQueue;
import com.ixdaria.afc.bfs.UndeleteResult;
import com.ixdaria.afc.bfs.OperationId;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.UndeleteOperation;
import com.ixdaria.obs.BackupFileService;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.AccountSuspendedException;
import com.ixdaria.obs.UserLockedException;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.UserLockManager;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.www.Resource;
import com.ixdaria.obs.www.StrutsAction;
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

public class UndeleteFile extends StrutsAction
{
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
        HttpSession session = request.getSession();

        ObsUser requester = (ObsUser) session.getAttribute("user");
        if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
        {
          if (requester == null)
          {
              return forward(mapping, "user-logon", request, response);
          }
        }
        else
        {
          if (requester == null || session.getAttribute("system") == null)
          {
              return forward(mapping, "system-logon", request, response);
          }
        }


        ShowBackupFileForm bean = (ShowBackupFileForm) form;
        // Both session branches return early when requester is null, so it is non-null from here
        // on.
        String userName = requester.getLoginName();
        String owner = requester.getOwner();
        BackupSetManager bsm;
        try
        {
            bsm = ServerContext.getBackupSetManager();

            // Check if the user account is locked or suspended.
            // If so, don't perform any file undelete action, just
            // display the error msg to him.
            bsm.checkUser(userName, owner);

            // Lock the user.
            try
            {
                UserLockManager olm = ServerContext.getUserLockManager();
                // The lock owner is the current thread's name, so lock and unlock must run on the
                // same thread. If lock returns false, nothing is undeleted and the action forwards
                // to failure. The finally block calls unlock in both cases (without the lock it does
                // nothing).
                boolean isUserLocked = olm.lock(userName, Thread.currentThread().getName(), "[Debug:UserLock]",
                                             Thread.currentThread().getName());
                if (isUserLocked)
                {
                    // The lock is logged only when the debug flag is on; the undelete runs either
                    // way.
                    if (DebugSettings.debugUserLock)
                    {
                        ServerContext.getLogger().logInfo("[Debug:UserLock] UndeleteFile. Thread=" + Thread.currentThread().getName(),
                                            AccessController.resolveUserId(userName, requester.getOwner()), "");
                    }

                    // The user record is read only after the lock is held, so the record that
                    // performUndelete changes and saves is the one loaded under the lock.
                    ObsUser userInfo = bsm.getUser(userName, true);
                    undeleteSelected(userInfo, bean);
                }
                else
                {
                    return forward(mapping, "failure", request, response);
                }
            }
            finally
            {
                // This finally belongs to the inner try only. If checkUser throws, control never
                // reaches it, and unlock is not called.
                ServerContext.getUserLockManager().unlock(userName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }
        }
        catch(AccountSuspendedException susEx)
        {
            ServerContext.getLogger().logError("[UndeleteFile]", susEx, userName, owner);
            // Unlike the generic case, locked and suspended accounts get their message on the form
            // bean. The message joins two resource messages with ". ".
            bean.setError(Resource.getMessage(request, "jsp.js_variable.ActionRestricted") + ". " +  Resource.getMessage(request, "jsp.user.logon.jsp.SuspendedUser"));
            return forward(mapping, "failure", request, response);
        }
        catch(UserLockedException lockEx)
        {
            ServerContext.getLogger().logError("[UndeleteFile]", lockEx, userName, owner);
            bean.setError(Resource.getMessage(request, "jsp.js_variable.ActionRestricted") + ". " +  Resource.getMessage(request, "jsp.user.logon.jsp.LockedUser"));
            return forward(mapping, "failure", request, response);
        }
        catch(Exception e)
        {
          // Any other failure, including IOException from queueing, is reported as a global Struts
          // error that carries the exception message.
          ServerContext.getLogger().logError("[UndeleteFile]", e, AccessController.resolveUserId(requester.getLoginName(), requester.getOwner()), "");
          ActionErrors errors = new ActionErrors();
          errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
          saveErrors(request, errors);
          return forward(mapping, "failure", request, response);
        }

        return forward(mapping, "success", request, response);
    }


    private void undeleteSelected(ObsUser userInfo,
                                  ShowBackupFileForm bean) throws IOException
    {
        String backupsetId = bean.getBackupSetID();
        // With no backup set chosen, nothing is undeleted, yet execute still forwards to
        // "success".
        if (backupsetId == null || "".equals(backupsetId))
        {
            return;
        }

        String bjob = bean.getBackupJob();
        // An empty job or the job named "Current" also returns without undeleting anything.
        if (bjob == null || "".equals(bjob) || "Current".equals(bjob))
        {
            return;
        }

        // Only view 3 leads to an undelete; any other view returns silently.
        if (bean.getView() == 3)
        {
            performUndelete(userInfo, bean);
        }
    }

    /**
     * Undelete the selected files and directories.
     * @param userInfo ObsUser
     * @param bean ShowBackupFileForm
     */
    private void performUndelete(ObsUser userInfo,
                                 ShowBackupFileForm bean) throws IOException
    {
        try
        {
            // startOperation is inside the try, so endOperation runs with the same login, backup
            // set and name even if queueing or saving throws.
            ServerContext.getBackupSetOperationManager().startOperation(userInfo.getLoginName(),
                                            bean.getBackupSetID(),
                                            UndeleteOperation.class.getName(),
                                            "Undelete Operation");

            // One id is generated per request and shared by every file and directory entry placed
            // in this queue.
            String operationId = OperationId.generate();

            // Build queue on files to be undeleted
            UndeleteQueue queue = new UndeleteQueue();
            // Files are queued before directories; both use the same queue, so its result covers
            // both.
            queueFilesForUndelete(userInfo, bean, queue, operationId);

            // Build queue on directories to be undeleted
            queueDirsForUndelete(userInfo, bean, queue, operationId);

            BackupSetItem bsControlFile = userInfo.getBackupSet(bean.getBackupSetID());
            // Each total from the queue is added to the backup set. For example, dataFileCount 3
            // with dataSize 1200 and compressedDataSize 800 raises the data count by 3, the
            // original size by 1200 and the data size by 800.
            UndeleteResult res = queue.getResult();
            bsControlFile.addDataCount(res.dataFileCount);
            bsControlFile.addDataSize(res.compressedDataSize);
            bsControlFile.addDataOriginalSize(res.dataSize);
            bsControlFile.addRetentionCount(res.retentionFileCount);
            bsControlFile.addRetentionSize(res.compressedRetentionSize);
            bsControlFile.addRetentionOriginalSize(res.retentionSize);
            // The same six totals are also added to the user's storage usage, so the backup-set
            // and user figures move together.
            userInfo.updateStorageUsage(res.dataSize, res.dataFileCount, res.retentionSize, res.retentionFileCount, res.compressedDataSize, res.compressedRetentionSize);

            // Queued errors are only logged, not thrown, so a partly failed undelete still saves
            // the totals and forwards to "success".
            ArrayList errors = queue.getErrors();
            for (int i = 0; i < errors.size(); i++)
            {
                ServerContext.getLogger().logError("[UndeleteFile]", (Exception)errors.get(i),
                                                userInfo.getLoginName(), "");
            }

            // The user is saved only when everything above finished without throwing.
            userInfo.save();
        }
        finally
        {
            ServerContext.getBackupSetOperationManager().endOperation(userInfo.getLoginName(),
                                               bean.getBackupSetID(),
                                               "Undelete Operation");
        }
    }

    /**
     * Queue the files for undelete so that the files can be undelete in batch later.
     * @param userInfo   com.ixdaria.obs.ObsUser
     * @param bean       com.ixdaria.obs.www.user.bean.ShowBackupFileForm
     * @param queue      com.ixdaria.afc.bfs.UndeleteQueue
     */
    private void queueFilesForUndelete(ObsUser userInfo,
                                       ShowBackupFileForm bean,
                                       UndeleteQueue queue,
                                       String operationId) throws IOException
    {
        BackupFileService localbfsMgr = ServerContext.getBackupFileService();

        ShowBackupFileForm.FileBean file = null;
        String userHome = userInfo.getUserHome();
        String bsId = bean.getBackupSetID();
        String bJob = bean.getBackupJob();
        String fileName = null;

        Object[] files = bean.getFiles();
        // A null file array means no files were listed, so nothing is queued.
        if (files == null)
        {
            return;
        }

        // Skip a file whose path equals the one just queued
        String lastUsedSourcePath = "";
        // The loop runs from the last entry to the first. It skips a selected file only when its
        // path equals the file queued just before it. For example, selected paths [a, b, b] give
        // b, then a skipped-duplicate b, then a; [b, a, b] queues b twice.
        for (int i = files.length-1; i >= 0; i--)
        {
            file = (ShowBackupFileForm.FileBean)files[i];

            if (file.isSelected())
            {
                fileName = file.getFullPath();
                if (!lastUsedSourcePath.equals(fileName))
                {
                    // checkOperation runs before each file is queued, not once per request.
                    ServerContext.getBackupSetOperationManager().checkOperation(userInfo.getLoginName(),
                                                       bean.getBackupSetID(),
                                                       "Undelete Operation");
                    // Queue file to undelete queue
                    localbfsMgr.queueFileUndelete(userHome, bsId, bJob, fileName,
                                  file.getType(), file.getBackupByJob(),
                                  queue, operationId);

                    // The path is remembered only after a file is actually queued, so unselected
                    // entries do not reset the duplicate check.
                    lastUsedSourcePath = fileName;
                }
            }
        }
    }

    /**
     * Queue the directories for undelete so that the directories can be undeleted later.
     * @param userInfo ObsUser
     * @param bean ShowBackupFileForm
     * @param queue UndeleteQueue
     * @param operationId String
     * @throws java.io.IOException
     */
    private void queueDirsForUndelete(ObsUser userInfo,
                                      ShowBackupFileForm bean,
                                      UndeleteQueue queue,
                                      String operationId) throws IOException
    {
        BackupFileService localbfsMgr = ServerContext.getBackupFileService();

        ShowBackupFileForm.DirBean dir = null;
        String userHome = userInfo.getUserHome();
        String bsId = bean.getBackupSetID();
        String bJob = bean.getBackupJob();
        String dirName = null;

        Object[] dirs = bean.getDirs();
        // A null directory array means no directories were listed.
        if (dirs == null)
        {
            return;
        }

        // Directories are also walked from last to first, but unlike files they have no
        // duplicate-path check.
        for (int i = dirs.length-1; i >= 0; i--)
        {
            dir = (ShowBackupFileForm.DirBean)dirs[i];
            if (dir.isSelected())
            {
                ServerContext.getBackupSetOperationManager().checkOperation(userInfo.getLoginName(),
                                                   bean.getBackupSetID(),
                                                   "Undelete Operation");
                // Queue directory to undelete queue
                dirName = dir.getFullPath();

                // The directory call passes no type argument, unlike the file call.
                localbfsMgr.queueDirUndelete(userHome, bsId, bJob, dirName, dir.getBackupByJob(), queue, operationId);
            }
        }
    }
}

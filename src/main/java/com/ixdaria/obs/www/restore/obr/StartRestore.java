/*
 * Streams a gzip-compressed, UTF-8 list of backup files to restore, as a Struts action that
 * answers with no forward. A request is served for a caller who sends LOGIN and PWD and names a
 * backup set, a path and a point in time, or else for a session user whose form holds ticked
 * directories and files plus a view number choosing point-in-time, all-jobs or single-job listing.
 * Each route walks selected directories recursively and hands each entry to writeFile or, for
 * deltas, to writeDeltaFile, which gathers earlier backups of the same path and writes each one
 * paired with the next. Output sits between writeStartTag and writeEndTag, the restore is recorded
 * only after listing succeeds, and any failure ends the stream with an ErrorMessage element.
 */
package com.ixdaria.obs.www.restore.obr;

import com.ixdaria.afc.bfs.MatchingOption;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupSet;
import com.ixdaria.obs.BackupFileService;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ClosableIterator;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.www.restore.AbstractRestore;
import com.ixdaria.obs.www.user.bean.ShowBackupFileForm;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no fields of its own; every request's state travels through locals and method parameters.
 */
public class StartRestore extends AbstractRestore
{
    /**
     * Writes the whole answer straight to the response and returns null, so Struts forwards
     * nowhere; both the command-line and the session route return from inside the inner try once
     * their listing is done.
     */
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
        try
        {
            ShowBackupFileForm restoreForm = (ShowBackupFileForm) form;
            HttpSession userSession = request.getSession();
            ObsUser user = (ObsUser) userSession.getAttribute("user");
            BackupSetManager bsMgr = ServerContext.getBackupSetManager();
            boolean supportNewJobDirectory = false;
            String version = request.getParameter("ver");
            // Versions are compared as strings, character by character: "0.5" and "1.0" turn
            // supportNewJobDirectory on, "0.4" does not, and a null or empty version leaves it
            // false.
            if(version != null && !"".equals(version) && version.compareTo("0.5") >= 0)
            	supportNewJobDirectory = true;
            boolean isPrior2_2 = false;
            // True when the version string sorts before "2.2", such as "2.1" or "1.9"; a missing
            // version leaves it false.
            if(version != null && "2.2".compareTo(version) > 0)
            	isPrior2_2 = true;
           // These parameters used if not logged on from web
            String login = request.getParameter("LOGIN");
            String password = request.getParameter("PWD");
            String restoreJob = request.getParameter("RJOB");
            String remoteAddr = request.getRemoteAddr();

            if (DebugSettings.debugRestore)
                ServerContext.getLogger().logInfo("[Debug:StartRestore] Start debug obr");

            response.setContentType("application/octet-stream");

            // Everything written through output is compressed; the stream is only completed when
            // output is closed in the finally block below.
            GZIPOutputStream out = new GZIPOutputStream(response.getOutputStream());
            Writer output = new OutputStreamWriter(out, "UTF8");

            try
            {
            	String backupSet = "";
                // LOGIN and PWD together take precedence over any session user, so a logged-on
                // session is ignored when both are sent.
                if (login != null && password != null)
                {
                    String restoreFrom = request.getParameter("RFROM");
                    backupSet = request.getParameter("BSET");
                    String pointInTime = request.getParameter("PIT");

                    if (backupSet == null)
                        throw new Exception("Missing BackupSetName Parameter");

                    if (restoreFrom == null)
                    	throw new Exception("Missing RestoreFrom Parameter");

                    // Authentication runs before the start tag, so a rejected login yields only
                    // the ErrorMessage element.
                    ObsUser cmdLnUser = bsMgr.authenticate(login, password, remoteAddr);

                  	writeStartTag(output);
                    listUserSelectionCommand(cmdLnUser, backupSet, restoreFrom, pointInTime, output, supportNewJobDirectory, isPrior2_2);
                  	writeEndTag(output);

                    // Reached only if the listing threw nothing, so a failed restore is never
                    // recorded.
                    bsMgr.recordRestore(cmdLnUser, restoreJob, remoteAddr, backupSet);

                    return null;
                }

                if(user != null)
                {
                    // Reloads the session user from its stored login and password so the listing
                    // works on fresh backup set data rather than the copy cached in the session.
                    user = bsMgr.loadUser(user.getLoginName(), user.getPassword(), true, remoteAddr);

                  	writeStartTag(output);
                   	// A view other than 1, 2 or 3 writes just the start and end tags, yet the
                   	// restore is still recorded below.
                   	if (restoreForm.getView() == 1)
                   	{
                   		if (DebugSettings.debugRestore)
                   			ServerContext.getLogger().logInfo("[Debug:StartRestore] Web: Point In Time View");

                   		listUserSelectionPointInTime(user, restoreForm, output, supportNewJobDirectory, isPrior2_2);
                   	}
                   	else if (restoreForm.getView() == 2)
                   	{
                   		if (DebugSettings.debugRestore)
                   			ServerContext.getLogger().logInfo("[Debug:StartRestore] Web: Show All Files View");

                   		listUserSelectionAllJobs(user, restoreForm, output, supportNewJobDirectory, isPrior2_2);
                   	}
                   	else if (restoreForm.getView() == 3)
                   	{
                   		if (DebugSettings.debugRestore)
                   			ServerContext.getLogger().logInfo("[Debug:StartRestore] Web: Show All Files View");

                   		listUserSelection(user, restoreForm, output, supportNewJobDirectory, isPrior2_2);
                   	}
                   	writeEndTag(output);

                   	// On the session path the backup set is the one the form holds.
                   	bsMgr.recordRestore(user, restoreJob, remoteAddr, restoreForm.getBackupSetID());

                    return null;
                }

                // Neither credentials nor a session user: this lands in the catch below like any
                // other failure.
                throw new Exception("User session has expired!");
            }
            catch (Exception e)
            {
                ServerContext.getLogger().logError(e);

                ActionErrors errors = new ActionErrors();

                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));

                saveErrors(request, errors);

                // Flushes the writer before raw bytes go to the gzip stream so buffered text stays
                // ahead of the error element; anything already sent, such as the start tag,
                // remains before it.
                output.flush();
                out.write("<root><ErrorMessage>".getBytes());
                // The message bytes use the platform default charset, not the writer's UTF-8.
                if (e.getMessage() != null) out.write(e.getMessage().getBytes());
                out.write("</ErrorMessage></root>".getBytes());
            }
            finally
            {
            	// Closing the writer closes the gzip stream too, which writes its trailer; without
            	// it the client gets a truncated archive.
            	if (output != null) output.close();
            }

            return null;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it on execute
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T) t;
    }

    /**
     * Resolves the named backup set of the authenticated user, loads its index and lists
     * everything under fullPath at the requested point in time; an unknown set name throws
     * IOException.
     */
    private void listUserSelectionCommand(ObsUser user,
                                          String backupSetName,
                                          String fullPath,
                                          String pointInTimeJob,
                                          Writer output,
                                          boolean supportNewJobDirectory,
                                          boolean isPrior2_2)
            throws IOException
    {
        String userName = user.getLoginName();
        BackupSetItem bs = user.getBackupSetByName(backupSetName);

        if (bs == null)
            throw new IOException("BackupSet " + backupSetName + " not found");

        String backupSetID = bs.getId();

        BackupSet bsIndex = ServerContext.getBackupFileService().getBackupSetIndex(userName, backupSetID);

        // A null or empty point in time means the latest state, passed on as "Current".
        if (pointInTimeJob == null || "".equals(pointInTimeJob))
            pointInTimeJob = "Current";

        listUserSelectionPointInTime(user, bsIndex, userName, pointInTimeJob, fullPath, output, supportNewJobDirectory, isPrior2_2);
    }

    /**
     * Point-in-time view: selected directories are expanded recursively first, then each selected
     * file is written, so directory contents precede single files in the output.
     */
    private void listUserSelectionPointInTime(ObsUser user,
                                              ShowBackupFileForm restoreForm,
                                              Writer output,
                                              boolean supportNewJobDirectory,
                                              boolean isPrior2_2)
            throws IOException
    {
        String userName = user.getLoginName();
        String backupSetID = restoreForm.getBackupSetID();

        BackupSet bsIndex = ServerContext.getBackupFileService().getBackupSetIndex(userName, backupSetID);

        String pointInTimeJob = restoreForm.getPointInTimeJob();

        Object[] dirs = restoreForm.getDirs();

        for (int i = 0; dirs != null && i < dirs.length; i++)
        {
            ShowBackupFileForm.DirBean dirBean = (ShowBackupFileForm.DirBean) dirs[i];

            if (dirBean.isSelected())
            {
                String fullPath = dirBean.getFullPath();

                if (DebugSettings.debugRestore)
                    ServerContext.getLogger().logInfo("[Debug:StartRestore] PointInTime: Fullpath="+fullPath);

                listUserSelectionPointInTime(user, bsIndex, userName, pointInTimeJob, fullPath, output, supportNewJobDirectory, isPrior2_2);
            }
        }

        Object[] files = restoreForm.getFiles();

        for (int i = 0; files != null && i < files.length; i++)
        {
            ShowBackupFileForm.FileBean fileBean = (ShowBackupFileForm.FileBean) files[i];

            if (fileBean.isSelected())
            {
            	String fullpath = fileBean.getFullPath();
            	String inBackupJob = fileBean.getInBackupJob();
            	String backupByJob = fileBean.getBackupByJob();
            	String type = fileBean.getType();

            	// The file is looked up by all four of job, path, type and backup-by job; a miss
            	// throws and aborts the whole response rather than skipping the entry.
            	BackupFile file = bsIndex.findBackupFile(inBackupJob, fullpath, type, backupByJob);

                if (file == null)
                    throw new IOException("[StartRestore.listUserSelectionPointInTime]  Cannot backup file for " +
                    					  " Path ='" + fullpath + "'" +
                    					  " Job='" + inBackupJob + "'" +
                    					  " Type='" + type + "'" +
                    					  " BackupByJob='" + backupByJob + "'"
                    					  );

                if (file.isDelta())
                	writeDeltaFile(user, bsIndex, file, output, supportNewJobDirectory, isPrior2_2);
                else
                	writeFile(user, bsIndex, file, output, supportNewJobDirectory, isPrior2_2);
            }
        }
    }

    /**
     * Lists the entries under fullPath as they stood at backupSetPointInTime and writes each,
     * descending into subfolders.
     */
    private void listUserSelectionPointInTime(ObsUser user,
                                              BackupSet bsIndex,
                                              String userName,
                                              String backupSetPointInTime,
                                              String fullPath,
                                              Writer output,
                                              boolean supportNewJobDirectory,
                                              boolean isPrior2_2)
    {
        BackupFileService fim = ServerContext.getBackupFileService();

        ClosableIterator i = fim.listFilesPIT(user.getUserHome(), bsIndex.getId(),
                                                   backupSetPointInTime, fullPath, new MatchingOption(), userName);

        while (i.hasNext())
        {
            BackupFile file = (BackupFile) i.next();

            String fullpath = file.getFullPath();

            if (DebugSettings.debugRestore)
                ServerContext.getLogger().logInfo("[Debug:StartRestore] ListPointInTime: Fullpath="+fullpath);

            // A folder's children are written before the folder's own entry, so in a tree
            // a/b/c.txt the order is c.txt, b, then a's other entries.
            if (file.isFolder())
            {
            	listUserSelectionPointInTime(user, bsIndex, userName,
            								 backupSetPointInTime, fullpath, output, supportNewJobDirectory, isPrior2_2);

            	writeFile(user, bsIndex, file, output, supportNewJobDirectory, isPrior2_2);
            }
            else if (file.isDelta())
            	writeDeltaFile(user, bsIndex, file, output, supportNewJobDirectory, isPrior2_2);
            else
            	writeFile(user, bsIndex, file, output, supportNewJobDirectory, isPrior2_2);
        }
    }

    /**
     * Builds the list a delta needs: the delta first, then earlier non-deleted versions of the
     * same path from its directory, stopping at the first full backup or type "D" entry; the list
     * is then trimmed and written by writeBkpFileInfo.
     */
    protected void writeDeltaFile(ObsUser user,
                                  BackupSet bsIndex,
                                  BackupFile deltaFile,
                                  Writer               roOut,
                                  boolean 			supportNewJobDirectory,
                                  boolean		    isPrior2_2)
    {
        ArrayList bkpFiles = new ArrayList(50);

        bkpFiles.add(deltaFile);

        String fullPath = deltaFile.getFullPath();
        String deltaBackupByJob = deltaFile.getBackupByJob();

        BackupFileService fim = ServerContext.getBackupFileService();
        Collection files = fim.getBackupFiles(user.getLoginName(), bsIndex.getId(), deltaFile.getDirectory());
        // Which earlier version is met first, and so where the scan stops, depends on the order
        // cmpBkpFile gives.
        Collections.sort((List)files, cmpBkpFile);

        Iterator it = files.iterator();
        BackupFile file;
        while(it.hasNext())
        {
            file = (BackupFile)it.next();
            // Deleted versions and entries of other paths in the same directory are skipped.
            if(fullPath.equals(file.getFullPath()) && !file.isDeleted())
        	{
            	// collect the files backed up by jobs earlier than the delta's job
            	if(deltaBackupByJob.compareTo(file.getBackupByJob()) > 0)
            	{
	                if ("D".equals(file.getType()))
	                {
	                	bkpFiles.add(file);
	                	// getFullFile searches the whole directory listing for the path's first
	                	// full backup regardless of job or deleted flag; if none exists the type
	                	// "D" entry is kept alone.
	                	file = getFullFile(fullPath, files);
	                    if(file != null)
	                    	bkpFiles.add(file);
	                    break;
	                }
	                else if(file.isFullBackup())
	                {
	                	bkpFiles.add(file);
	                    break;
	                }
	                else
	            	{
	                	// Any other type is collected and the scan goes on toward an older
	                	// version.
	                	bkpFiles.add(file);
	            	}
            	}
        	}
        }

        // bkpFiles always holds at least the delta itself, which writeBkpFileInfo relies on.
        writeBkpFileInfo(user, bsIndex, roOut, bkpFiles, supportNewJobDirectory, isPrior2_2);
    }

    /**
     * Returns the first full backup of fullPath in the collection's current order, or null if
     * there is none.
     */
    private BackupFile getFullFile(String fullPath, Collection files)
    {
        Iterator it = files.iterator();
        BackupFile file;
        while(it.hasNext())
        {
            file = (BackupFile)it.next();
            if(fullPath.equals(file.getFullPath()) && file.isFullBackup())
                return file;
        }

        return null;
    }

    /**
     * Picks from bkpFiles, whose first element is the file being restored, the entries needed to
     * rebuild it and passes them to writeBkpFilesInfo; when the needed base is missing it reports
     * the file through notInSquenceFound and writes nothing for it.
     */
    private void writeBkpFileInfo(ObsUser user,
                                  BackupSet bsIndex,
                                  Writer roOut,
                                  ArrayList bkpFiles,
                                  boolean 			supportNewJobDirectory,
                                  boolean		    isPrior2_2)
    {
        ArrayList filesToRestore = new ArrayList(5);
        Iterator i = bkpFiles.iterator();
        if(i.hasNext())
        {
            BackupFile file = (BackupFile)i.next();
            // A full backup needs nothing else.
            if(file.isFullBackup())
                filesToRestore.add(file);
            else if("D".equals(file.getType()))
            {
                // A type "D" entry needs only itself and the first full backup in the list.
                BackupFile fullFile = findFullBackupFile(bkpFiles);
                if(fullFile == null)
                {
                	notInSquenceFound(roOut, file);

                	return;
                }
                filesToRestore.add(file);
                filesToRestore.add(fullFile);
            }
            else
            {
                // Nothing but the file itself was collected, so there is no base to build on.
                if(!i.hasNext())
                {
                	notInSquenceFound(roOut, file);

                    return;
                }
                filesToRestore.add(file);
                // Follows base timestamps in one pass over the list: each entry whose backup-by
                // job equals the current file's base timestamp is added and becomes the current
                // file. With list [X base j2, Y job j2 base j1, Z job j1], X, Y and Z are all
                // added; a link that comes before the file pointing to it in the list is not
                // picked up.
                Iterator i2 = bkpFiles.iterator();
                while(i2.hasNext())
                {
                    BackupFile file2 = (BackupFile)i2.next();
                    if(file2.getBackupByJob().equals(file.getBaseTimestamp()))
                    {
                        filesToRestore.add(file2);
                        file = file2;
                    }
                }
            }
        }

        writeBkpFilesInfo(user, bsIndex, roOut, filesToRestore, supportNewJobDirectory, isPrior2_2);
    }

    /**
     * Writes each chosen entry paired with the entry that follows it; filesToRestore must hold at
     * least one file, which every caller path in writeBkpFileInfo ensures.
     */
    private void writeBkpFilesInfo(ObsUser  user,
                                   BackupSet bsIndex,
                                   Writer           roOut,
                                   ArrayList        filesToRestore,
                                   boolean 			supportNewJobDirectory,
                                   boolean		    isPrior2_2)
    {
        BackupFile file;
        // The last entry has no successor, so it is paired with this placeholder copied from the
        // first entry but renamed "Dummy", typed "F" and sized zero.
        BackupFile dummyBkpFile = new BackupFile((BackupFile)filesToRestore.get(0));
        dummyBkpFile.setInBackupJob("Dummy");
        dummyBkpFile.setType("F");
        dummyBkpFile.setFullPath("Dummy");
        dummyBkpFile.setSize(0L);

        int lastIndex = filesToRestore.size();

        // For [delta, incremental, full] the calls are (delta, incremental), (incremental, full)
        // and (full, placeholder); the placeholder call is always the last, since it returns.
        for(int i = 0 ; i < lastIndex; i++)
        {
            file = (BackupFile)filesToRestore.get(i);

            BackupFile nextFile = getNext(filesToRestore, i);
            if(nextFile == null)
            {
            	super.writeDeltaFile(user, bsIndex, file, roOut, dummyBkpFile, supportNewJobDirectory, isPrior2_2);
            	return;
            }
            else
            	super.writeDeltaFile(user, bsIndex, file, roOut, nextFile, supportNewJobDirectory, isPrior2_2);
        }
    }

    /**
     * Returns the element after fromIndex, or null when fromIndex is the last index.
     */
    private BackupFile getNext(ArrayList a, int fromIndex)
    {
        BackupFile file = null;

        int nextIndex = fromIndex + 1;

        if (a.size() > nextIndex)
        {
            file = (BackupFile) a.get(nextIndex);
        }

        return file;
    }

    /**
     * Returns the first full backup in the list, or null when none is present.
     */
    private BackupFile findFullBackupFile(ArrayList files)
    {
        BackupFile file;
        Iterator i = files.iterator();
        while(i.hasNext())
        {
            file = (BackupFile) i.next();
            if(file.isFullBackup())
                return file;
        }

        return null;
    }

    private void findFullAction(ObsUser  user,
                                BackupSet bsIndex,
                                Writer           roOut,
                                ArrayList        bkpFiles,
                                BackupFile    nextFile,
                                BackupFile    prevFile,
                                String           backupByJob,
                                boolean 		 supportNewJobDirectory,
                                boolean		 	 isPrior2_2)
    {
        BackupFile file;
        Iterator i = bkpFiles.iterator();
        while(i.hasNext())
        {
            file = (BackupFile)i.next();
            if(!file.isFullBackup())
            {
                i.remove();
                continue;
            }
            //check file squence

            if(!backupByJob.equals(file.getBaseTimestamp()))
            {
                notInSquenceFound(roOut, prevFile);

                return;
            }

            super.writeDeltaFile(user, bsIndex, prevFile, roOut, file, supportNewJobDirectory, isPrior2_2);
            super.writeDeltaFile(user, bsIndex, file, roOut, nextFile, supportNewJobDirectory, isPrior2_2);

            return;
        }
    }

    /**
     * All-jobs view: only the ticked files are used, not the form's directories, and each is found
     * in a listing of its parent directory.
     */
    private void listUserSelectionAllJobs(ObsUser user,
            							  ShowBackupFileForm form,
            							  Writer output,
            							  boolean 			supportNewJobDirectory,
            							  boolean		    isPrior2_2)
    {
		String userName = user.getLoginName();
		String backupSetID = form.getBackupSetID();

		BackupFileService fim = ServerContext.getBackupFileService();

		BackupSet bsIndex = fim.getBackupSetIndex(userName, backupSetID);

		Object[] files = form.getFiles();

		for (int i = 0; files != null && i < files.length; i++)
		{
		    ShowBackupFileForm.FileBean file = (ShowBackupFileForm.FileBean) files[i];

		    if (file.isSelected())
		    {
				String fullPath = file.getFullPath();

				if (DebugSettings.debugRestore)
				    ServerContext.getLogger().logInfo("[Debug:StartRestore] ShowAllJobs: Fullpath="+fullPath);

				String inBackupJob = file.getInBackupJob();
				String backupByJob = file.getBackupByJob();
				String type = file.getType();

	            // The parent directory narrows the listing to the folder that holds the selected
	            // file.
	            String parentPath = FileUtil.getParent(fullPath);

		        Collection files2 = fim.getBackupFiles(user.getLoginName(), backupSetID, parentPath);

		        Iterator it = files2.iterator();
		        BackupFile file2;
		        while (it.hasNext())
		        {
			        file2 = (BackupFile) it.next();
			        // All four fields must match; the first match is written and the scan stops,
			        // while no match writes nothing and raises no error.
			        if ( file2.getType().equals(type) && file2.getFullPath().equals(fullPath) &&
			             file2.getInBackupJob().equals(inBackupJob) && file2.getBackupByJob().equals(backupByJob) )
			        {
			        	if (file2.isDelta())
			        		writeDeltaFile(user, bsIndex, file2, output, supportNewJobDirectory, isPrior2_2);
			        	else
			        		writeFile(user, bsIndex, file2, output, supportNewJobDirectory, isPrior2_2);

			        	break;
			        }
		        }
		    }
		}
    }

    /**
     * Single-job view: ticked directories are expanded within the form's backup job first, then
     * each ticked file is looked up in the index and written.
     */
    private void listUserSelection(ObsUser user,
            					   ShowBackupFileForm form,
            					   Writer output,
            					   boolean 			supportNewJobDirectory,
            					   boolean		    isPrior2_2)
    	throws IOException
    {
		String backupJob = form.getBackupJob();
		String backupSetID = form.getBackupSetID();
		String userName = user.getLoginName();

		BackupFileService fim = ServerContext.getBackupFileService();

		BackupSet bsIndex = fim.getBackupSetIndex(userName, backupSetID);

		Object[] dirs = form.getDirs();

		for (int i = 0; dirs != null && i < dirs.length; i++)
		{
		    ShowBackupFileForm.DirBean file = (ShowBackupFileForm.DirBean) dirs[i];

		    if (file.isSelected())
		    {
				String fullPath = file.getFullPath();

				if (DebugSettings.debugRestore)
				    ServerContext.getLogger().logInfo("[Debug:StartRestore] JobView: Fullpath="+fullPath);

		        listUserSelection(user, bsIndex, userName, backupJob, fullPath, output, supportNewJobDirectory, isPrior2_2);
		    }
		}

		Object[] files = form.getFiles();

		for (int i = 0; files != null && i < files.length; i++)
		{
		    ShowBackupFileForm.FileBean file = (ShowBackupFileForm.FileBean) files[i];

		    if (file.isSelected())
		    {
				String fullpath = file.getFullPath();
            	String inBackupJob = file.getInBackupJob();
            	String backupByJob = file.getBackupByJob();
            	String type = file.getType();

            	BackupFile bkpFile = bsIndex.findBackupFile(inBackupJob, fullpath, type, backupByJob);

                // As in the point-in-time view, a file that cannot be found aborts the whole
                // response.
                if (bkpFile == null)
                    throw new IOException("[StartRestore.listUserSelection]  Cannot backup file for " +
                    					  " Job='" + inBackupJob + "'" +
                    					  " Path ='" + fullpath + "'" +
                    					  " Type='" + type + "'" +
                    					  " BackupByJob='" + backupByJob + "'"
                    					  );

                if(bkpFile.isDelta())
                {
                    if (DebugSettings.debugRestore)
                        ServerContext.getLogger().logInfo("[Debug:StartRestore] ListUserSelection: Delta: Fullpath="+fullpath);

    		        writeDeltaFile(user, bsIndex, bkpFile, output, supportNewJobDirectory, isPrior2_2);
                }
                else
                {
                    if (DebugSettings.debugRestore)
                        ServerContext.getLogger().logInfo("[Debug:StartRestore] ListUserSelection: File: Fullpath="+fullpath);

                    writeFile(user, bsIndex, bkpFile, output, supportNewJobDirectory, isPrior2_2);
                }
            }
		}
    }

    /**
     * Walks dirPath as backed up by backupJob, writing each included, non-deleted entry and
     * descending into subfolders, with folders written after their contents.
     */
    private void listUserSelection(ObsUser user,
                                   BackupSet bsIndex,
                                   String userName,
                                   String backupJob,
                                   String dirPath,
                                   Writer output,
                                   boolean supportNewJobDirectory,
                                   boolean isPrior2_2)
    {
        if (DebugSettings.debugRestore)
            ServerContext.getLogger().logInfo("[Debug:StartRestore] ListUserSelection: User=" + userName + " BJob=" + backupJob + " Dir=" + dirPath);

        BackupFileService fim = ServerContext.getBackupFileService();

        ClosableIterator i = fim.iterateFiles(user.getUserHome(), bsIndex.getId(), backupJob, dirPath);

        try
        {
            while (i.hasNext())
            {
                BackupFile file = (BackupFile) i.next();

                // Entries left out of the backup or marked deleted are skipped together with, for
                // folders, everything below them.
                if (!file.isIncluded() || file.isDeleted())
                	continue;

                String fullpath = file.getFullPath();

                if (file.isFolder())
                {
                    if (DebugSettings.debugRestore)
                        ServerContext.getLogger().logInfo("[Debug:StartRestore] ListUserSelection: Directory: Fullpath="+fullpath);

                    listUserSelection(user, bsIndex, userName, backupJob, fullpath, output, supportNewJobDirectory, isPrior2_2);
                    writeFile(user, bsIndex, file, output, supportNewJobDirectory, isPrior2_2);
                }
                else
                {
                	if(file.isDelta())
                	{
                        if (DebugSettings.debugRestore)
                            ServerContext.getLogger().logInfo("[Debug:StartRestore] ListUserSelection: Delta: Fullpath="+fullpath);

                		writeDeltaFile(user, bsIndex, file, output, supportNewJobDirectory, isPrior2_2);
                	}
                	else
                	{
                        if (DebugSettings.debugRestore)
                            ServerContext.getLogger().logInfo("[Debug:StartRestore] ListUserSelection: File: Fullpath="+fullpath);

                		writeFile(user, bsIndex, file, output, supportNewJobDirectory, isPrior2_2);
                	}
                }
            }
        }
        finally
        {
            // The iterator is closed even when a nested listing or write throws, and each
            // recursion level closes its own.
            i.close();
        }
    }
}

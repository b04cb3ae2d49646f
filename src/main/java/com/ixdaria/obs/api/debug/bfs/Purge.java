/*
 * Handles a debug request that deletes a user's backup set data through the backup file service,
 * then marks the matching profile entries completed and stores the profile. The backupSetID
 * parameter takes priority over backupSetName, and when neither is given every backup set of the
 * user is deleted. Each branch may reload the user profile when it reports that a reload is
 * required. The reply is an XML OK element, or a Reply element carrying the exception message when
 * any step fails.
 */
package com.ixdaria.obs.api.debug.bfs;

import com.ixdaria.obs.api.debug.DebugRequest;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.afc.bfs.DeleteResult;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.BackupFileService;

import java.io.BufferedOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Lombok;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class Purge extends DebugRequest
{

    /**
     * Returns null so Struts does no forward; the reply is written straight into the response
     * body.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            response.setContentType("text/xml");

            // Closing the writer in the finally block flushes both the encoder and this 512-byte
            // buffer; until then the reply may not reach the client.
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(response.getOutputStream(), 512);
            Writer writer = new OutputStreamWriter(bufferedOutputStream, "UTF8");

            try
            {
                String user = request.getParameter("user");
                String backupSetName = request.getParameter("backupSetName");
                String backupSetId = request.getParameter("backupSetID");

                ObsUser up = ServerContext.getBackupSetManager().getUser(user);
                // The user home is read from the profile before any reload, and this one path is
                // used for every deletion below.
                String userHome = up.getUserHome();

                DeleteResult bfsReply = new DeleteResult();
                // An ID wins over a name, e.g. backupSetID=B1 with backupSetName=Daily deletes
                // only B1 and ignores the name.
                if (backupSetId != null)
                {
                    // remove the backup set of the user even if the backup set is not created as a backup set in user profile.
                    BackupSetItem backupSet = up.getBackupSet(backupSetId);
                    BackupFileService bfs = ServerContext.getBackupFileService();
                    if (backupSet != null)
                    {
                        // remove the backup set if backup set object is found in user profile

                        bfs.deleteBackupSet(userHome, backupSet.getId(), bfsReply);
                        // The profile is reloaded only after the delete; a failed reload is logged
                        // and the old profile object is kept, so the update below still runs.
                        if (up.isReloadRequired())
                        {
                            try
                            {
                                up = ServerContext.getBackupSetManager().getUser(up.getLoginName(), true);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                ServerContext.getLogger().logError("[login]", e);
                            }
                        }

                        // make sure all activities on the backup set is marked as completed.

                        backupSet.markCompleted();

                        // store up profile back to disk and memory
                        up.save();
                        // The BackupSetItem taken before the reload is the one put into the
                        // possibly reloaded profile.
                        up.putBackupSet(backupSet);
                        up.setChanged(true);
                    }
                    else
                    {
                        // With no profile entry, the raw ID is passed as the directory name, and
                        // the profile is searched again after the reload in case the fresh copy
                        // has the set.
                        bfs.deleteBackupSet(userHome, backupSetId, bfsReply);
                        if (up.isReloadRequired())
                        {
                            try
                            {
                                up = ServerContext.getBackupSetManager().getUser(up.getLoginName(), true);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                ServerContext.getLogger().logError("[login]", e);
                            }
                        }
                        // If even the reloaded profile lacks the set, the profile is neither saved
                        // nor marked changed.
                        backupSet = up.getBackupSet(backupSetId);
                        if (backupSet != null)
                        {
                            backupSet.markCompleted();
                            up.save();
                            up.putBackupSet(backupSet);
                            up.setChanged(true);
                        }
                    }
                }
                else if (backupSetName != null)
                {
                    // Here the reload happens before the name lookup, so the name is resolved
                    // against the fresh profile.
                    if (up.isReloadRequired())
                    {
                        try
                        {
                            up = ServerContext.getBackupSetManager().getUser(up.getLoginName(), true);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            ServerContext.getLogger().logError("[login]", e);
                        }
                    }

                    BackupSetItem backupSet = up.getBackupSetByName(backupSetName);
                    // An unknown name deletes nothing and leaves the profile untouched, yet the
                    // reply is still OK.
                    if (backupSet != null)
                    {

                        // remove the backup set if backup set object is found in user profile
                        String backupSetDirName = backupSet.getId();
                        ServerContext.getBackupFileService().deleteBackupSet(userHome, backupSetDirName, bfsReply);

                        // make sure all activities on the backup set is marked as completed.
                        backupSet.markCompleted();

                        // store up profile back to disk and memory
                        up.save();
                        up.putBackupSet(backupSet);
                        up.setChanged(true);
                    }
                }
                else
                {
                    // The returned collection holds directory names as strings, each looked up
                    // below as a backup set ID.
                    Collection sets = ServerContext.getBackupFileService().deleteAllBackupSets(userHome, bfsReply);

                    Iterator i = sets.iterator();
                    while (i.hasNext())
                    {
                        String setDirName = (String) i.next();
                        // make sure all activities on the backup set is marked as completed.
                        BackupSetItem backupSet = up.getBackupSet(setDirName);
                        // Names with no profile entry are skipped; the profile is saved once after
                        // the loop and, unlike the other branches, is not marked changed.
                        if (backupSet != null)
                        {
                            backupSet.markCompleted();
                            up.putBackupSet(backupSet);
                        }
                    }

                    // store up profile back to disk and memory
                    up.save();
                }

                // OK is written whatever bfsReply holds; only an exception switches to the error
                // reply.
                writer.write("<Reply><OK/></Reply>");

                // Logged only with the debugPurge flag on and a user parameter present, giving the
                // set count of the profile as it stands after the update.
                if (user != null && DebugSettings.debugPurge)
                {
                    ServerContext.getLogger().logInfo("Removed backupSet for user " + user + ". Number of backup sets = " + up.getBackupSets().size());
                }
                return null;
            }
            catch (Exception e)
            {
                // The exception message follows the tag prefix, e.g. a failure text of 'disk full'
                // yields <Reply>[api.debug.bfs.Purge.doPost]disk full</Reply>.
                writeReply(writer, "[api.debug.bfs.Purge.doPost]" + e.getMessage());
                return null;
            }
            finally
            {
                if (writer != null)
                {
                    writer.close();
                }
            }
        }
        catch (Throwable e)
        {
            // Failures outside the inner handler, such as getting the output stream or writing the
            // error reply itself, are rethrown unchecked.
            throw Lombok.sneakyThrow(e);
        }
    }
}

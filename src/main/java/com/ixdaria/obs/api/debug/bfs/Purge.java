package com.ixdaria.obs.api.debug.bfs;

import com.ixdaria.obs.api.debug.DebugRequest;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.od;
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

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            response.setContentType("text/xml");

            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(response.getOutputStream(), 512);
            Writer writer = new OutputStreamWriter(bufferedOutputStream, "UTF8");

            try
            {
                String user = request.getParameter("user");
                String backupSetName = request.getParameter("backupSetName");
                String backupSetId = request.getParameter("backupSetID");

                ObsUser up = ServerContext.getBackupSetManager().Tid(user);
                String userHome = up.getUserHome();

                DeleteResult bfsReply = new DeleteResult();
                if (backupSetId != null)
                {
                    // remove the backup set of the user even if the backup set is not created as a backup set in user profile.
                    od backupSet = up.getBackupSet(backupSetId);
                    BackupFileService bfs = ServerContext.getBackupFileService();
                    if (backupSet != null)
                    {
                        // remove the backup set if backup set object is found in user profile

                        bfs.WV(userHome, backupSet.Jf(), bfsReply);
                        if (up.rf())
                        {
                            try
                            {
                                up = ServerContext.getBackupSetManager().Sid(up.getLoginName(), true);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                ServerContext.getLogger().dT("[login]", e);
                            }
                        }

                        // make sure all activities on the backup set is marked as completed.

                        backupSet.ij();

                        // store up profile back to disk and memory
                        up.save();
                        up.qi(backupSet);
                        up.Ll(true);
                    }
                    else
                    {
                        bfs.WV(userHome, backupSetId, bfsReply);
                        if (up.rf())
                        {
                            try
                            {
                                up = ServerContext.getBackupSetManager().Sid(up.getLoginName(), true);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                ServerContext.getLogger().dT("[login]", e);
                            }
                        }
                        backupSet = up.getBackupSet(backupSetId);
                        if (backupSet != null)
                        {
                            backupSet.ij();
                            up.save();
                            up.qi(backupSet);
                            up.Ll(true);
                        }
                    }
                }
                else if (backupSetName != null)
                {
                    if (up.rf())
                    {
                        try
                        {
                            up = ServerContext.getBackupSetManager().Sid(up.getLoginName(), true);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            ServerContext.getLogger().dT("[login]", e);
                        }
                    }

                    od backupSet = up.mi(backupSetName);
                    if (backupSet != null)
                    {

                        // remove the backup set if backup set object is found in user profile
                        String backupSetDirName = backupSet.Jf();
                        ServerContext.getBackupFileService().WV(userHome, backupSetDirName, bfsReply);

                        // make sure all activities on the backup set is marked as completed.
                        backupSet.ij();

                        // store up profile back to disk and memory
                        up.save();
                        up.qi(backupSet);
                        up.Ll(true);
                    }
                }
                else
                {
                    Collection sets = ServerContext.getBackupFileService().UV(userHome, bfsReply);

                    Iterator i = sets.iterator();
                    while (i.hasNext())
                    {
                        String setDirName = (String) i.next();
                        // make sure all activities on the backup set is marked as completed.
                        od backupSet = up.getBackupSet(setDirName);
                        if (backupSet != null)
                        {
                            backupSet.ij();
                            up.qi(backupSet);
                        }
                    }

                    // store up profile back to disk and memory
                    up.save();
                }

                writer.write("<Reply><OK/></Reply>");

                if (user != null && DebugSettings.S)
                {
                    ServerContext.getLogger().iT("Removed backupSet for user " + user + ". Number of backup sets = " + up.getBackupSets().size());
                }
                return null;
            }
            catch (Exception e)
            {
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
            throw Lombok.sneakyThrow(e);
        }
    }
}

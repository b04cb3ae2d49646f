/*
 * Handles a debug request that adds a backup set with a given ID and name to a user profile,
 * creating the user first when the profile does not exist. After checking the three required
 * parameters, it loads the profile, removes any entries sharing the new ID or name, appends a
 * fresh BackupSetItem and saves the profile. It also times the user creation, the profile load
 * after creation and the backup set update, and logs these three figures with the total.
 */
package com.ixdaria.obs.api.debug.dbs;

import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.api.debug.DebugRequest;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.MailGroup;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.UserNotFoundException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Lombok;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddBackupSet extends DebugRequest
{
    /**
     * Read once when the class loads; only the system property value 'true', in any case, turns it
     * on.
     */
    public static final boolean debugStressTestUserHome = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obs.debug.stresstest.userhome.debug"));

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            long start = System.currentTimeMillis();
            long addUserTime = 0;
            long loginTime = 0;

            response.setContentType("text/xml");

            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(response.getOutputStream(), 512);
            Writer writer = new OutputStreamWriter(bufferedOutputStream, "UTF8");

            try
            {
                String user = request.getParameter("user");
                String pwd = request.getParameter("pwd");
                String backupSetID = request.getParameter("backupSetID");
                String backupSetName = request.getParameter("backupSetName");

                // Each missing parameter ends the request with its own Reply text and no change;
                // pwd is not checked here.
                if (user == null)
                {
                    writeReply(writer, "user is null");
                    return null;
                }

                if (backupSetID == null)
                {
                    writeReply(writer, "backupSetID is null");
                    return null;
                }

                if (backupSetName == null)
                {
                    writeReply(writer, "backupSetName is null");
                    return null;
                }

                BackupSetManager userProfileCollection = ServerContext.getBackupSetManager();

                boolean existingUser = true;
                ObsUser up = null;
                try
                {
                    // Only UserNotFoundException leads to creating the user; any other failure
                    // reaches the outer catch and becomes an error reply.
                    up = userProfileCollection.getUser(user, true);
                }
                catch (UserNotFoundException e)
                {
                    // the user doesn't exist, create a user automatically
                    existingUser = false;
                    String timeZone = DateUtil.getTimeZoneLabel(TimeZone.getDefault());
                    String serialNumber = "";
                    boolean enabled = false;
                    String comment = "Account generated automatically by debug AddBackupSet at " + (new Date()).toString();
                    // 'AUTO' is passed as the home path unless the stress-test flag chooses an
                    // explicit directory.
                    String userHomePath = "AUTO";
                    if (debugStressTestUserHome)
                    {
                        // spread the user homes over all configured user home directories
                        File[] userHomes = ServerContext.getUserHomes();
                        // The shared debugUserCount rotates through the homes: with three homes,
                        // successive new users get homes 0, 1, 2, 0, each path ending in the user
                        // name.
                        userHomePath = userHomes[ServerContext.debugUserCount % userHomes.length].getAbsolutePath() + File.separator + user;
                        ServerContext.debugUserCount++;
                    }
                    String email = user + "@unknown-company.com";
                    if (DebugSettings.debugGroupEmail)
                    {
                        List<MailGroup> groups = new ArrayList<MailGroup>(ServerContext.getServerConfig().getMailGroups());
                        // With the group-email flag on, the first configured mail group's address
                        // replaces the generated one; an empty group list makes get(0) throw,
                        // which produces an error reply.
                        MailGroup aGroup = groups.get(0);
                        email = aGroup.getEmail();
                    }

                    long start2 = System.currentTimeMillis();
                    // The new account is created disabled, with the default section's quota and an
                    // empty list argument, and the password is passed through StringUtil.hashPwd.
                    userProfileCollection.addDebugUser(user, StringUtil.hashPwd(pwd), user, email, "en", "PAID", timeZone, userHomePath, ServerContext.getUserDefaultSection().getQuota(), false, false, false, false, false, false, false, false, 0, false, false, comment, new ArrayList<>(), enabled, 0, "OBM", serialNumber);
                    addUserTime = System.currentTimeMillis() - start2;

                    up = userProfileCollection.getUser(user);
                    // loginTime measures only the getUser call after creation, because addUserTime
                    // is subtracted from the time elapsed since start2.
                    loginTime = System.currentTimeMillis() - start2 - addUserTime;
                }

                long start2 = System.currentTimeMillis();
                BackupSetItem backupSet = up.getBackupSet(backupSetID);
                if (backupSet != null)
                {
                    // remove the old backup set with the same id for this user
                    up.removeBackupSet(backupSet.getId());
                }

                // Removing by ID and then by name can drop two entries, e.g. existing sets A/Daily
                // and B/Weekly with a request for ID A and name Weekly remove both before A/Weekly
                // is added.
                backupSet = up.getBackupSetByName(backupSetName);
                if (backupSet != null)
                {
                    // remove the old backup set with the same name for this user
                    up.removeBackupSet(backupSet.getId());
                }

                backupSet = new BackupSetItem();
                backupSet.setId(backupSetID);
                backupSet.setName(backupSetName);

                // The reload check comes after the removals and before the append, so the new set
                // goes into whichever profile object is current.
                if (up.isReloadRequired())
                {
                    up = userProfileCollection.getUser(user, true);
                }

                // The new set is added to the list returned by getBackupSets rather than through
                // putBackupSet, then the profile is marked changed and saved.
                List backupSets = up.getBackupSets();
                backupSets.add(backupSet);

                up.setChanged(true);
                // Both branches save; only an existing user's write is logged.
                if (existingUser)
                {
                    up.save();
                    ServerContext.getLogger().logInfo("profile of user " + user + " is written by addbackupset");
                }
                else
                {
                    up.save();
                }

                writer.write("<Reply><OK/></Reply>");

                // log the time used for adding the user, login and adding the backup set
                long addBackupSetTime = System.currentTimeMillis() - start2;
                long total = System.currentTimeMillis() - start;
                // Skips the timing log when the whole request took under one millisecond.
                if (total > 0)
                {
                    ServerContext.getLogger().logInfo("User = " + user + ", home = " + up.getUserHome()
                            + ". Time used for AddBackupSet = " + total + " ms. Add User = " + addUserTime + " ms, login = " + loginTime + " ms, add BSet and write profile = " + addBackupSetTime + " ms");
                }
                return null;
            }
            catch (Exception e)
            {
                // The caught exception's message is appended to the tag prefix inside the Reply
                // element.
                writeReply(writer, "[api.debug.dbs.AddBackupSet.doPost]" + e.getMessage());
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

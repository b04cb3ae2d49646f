/*
 * Copies a stored backup set into an EditBackupSetForm so it can be edited. The list overload
 * fills the backup-set drop-down, picks one BackupSetItem by id (or the first one), and hands it
 * to the item overload. The item overload copies plain settings directly. It turns sources,
 * schedules, shares, filters, commands and allowed IPs into the form's nested bean lists, and
 * gives a new id to a schedule whose id matches the previous entry's. It then calls
 * setIncDeltaSchedule to spread the weekly and monthly delta schedules across per-day and
 * per-month flags. The helper keeps no state between calls apart from the BLANK constant.
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.obs.AllowedIp;
import com.ixdaria.obs.Archive;
import com.ixdaria.obs.BackupCommand;
import com.ixdaria.obs.BackupSetBeans;
import com.ixdaria.obs.BackupSetFilter;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.CustomSchedule;
import com.ixdaria.obs.DailySchedule;
import com.ixdaria.obs.FastBackup;
import com.ixdaria.obs.IntegrityCheck;
import com.ixdaria.obs.MonthlySchedule;
import com.ixdaria.obs.ScheduleTime;
import com.ixdaria.obs.Share;
import com.ixdaria.obs.WeeklySchedule;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm;
import com.ixdaria.obs.www.user.bean.SelectOptionBean;

import java.util.ArrayList;

/**
 * Set the bean from a backup set according to specified object ID
 * 
 */
public class EditBackupSetHelper
{
    /**
     * Empty-string sentinel. It marks an unset object id in setBean and an unset delta type in
     * setIncDeltaSchedule.
     */
    private final static String BLANK = "";

    /**
     * Fills the form for one backup set chosen from listOfBackupSet. The drop-down list is always
     * set, and is empty when listOfBackupSet is null or empty. The set whose getId() equals
     * currentObjectId is loaded into the form. A null or empty id, or an id that matches nothing,
     * loads the first set instead. With no sets at all, only the drop-down list is set and every
     * other form field keeps its previous value.
     */
    public void setBean(String currentObjectId, ArrayList listOfBackupSet, EditBackupSetForm form)
    {
        // Declared outside the loop and reused for each element. backupSetBean is reassigned again
        // by the matching loop below.
        String value = null, name = null;
        BackupSetItem backupSetBean = null;

        // For backup set drop-down box
        ArrayList backupSetList = new ArrayList();
        // The null check sits in the loop condition, so a null list skips the loop and the
        // drop-down stays an empty ArrayList rather than null.
        for (int i = 0; (listOfBackupSet != null && i < listOfBackupSet.size()); i++)
        {
            // Every element must be a BackupSetItem, or the cast throws ClassCastException.
            backupSetBean = (BackupSetItem)listOfBackupSet.get(i);
            value = backupSetBean.getId();
            name  = backupSetBean.getName();

            // The label is getName() and the submitted value is getId(), the same value later compared
            // with currentObjectId.
            backupSetList.add(new SelectOptionBean(name, value));
        }
        // The drop-down is stored before any item is chosen, so it is present even when no set
        // matches or the list is empty.
        form.setBackupSetList(backupSetList);

        // Set the bean
        if (currentObjectId != null && !currentObjectId.equals(BLANK))
        {
            // A second pass over the same list. The first pass only built options, so the chosen
            // item is found here.
            for (int i = 0; (listOfBackupSet != null && i < listOfBackupSet.size()); i++)
            {
                backupSetBean = (BackupSetItem)listOfBackupSet.get(i);
                // Ids are compared with equals, so the first item whose id matches wins and later
                // items with the same id are ignored.
                if (backupSetBean.getId().equals(currentObjectId))
                {
                    setBean(backupSetBean, form);
                    // Returning here skips the fallback below. Without it, a matched item would be
                    // loaded and then overwritten by the first item.
                    return;
                }
            }
        }

        // default: set the first one
        if (listOfBackupSet != null && listOfBackupSet.size() > 0)
            setBean((BackupSetItem)listOfBackupSet.get(0), form);
    }

    /**
     * Copies every setting of one backup set into the form. backupSetBean must not be null. Its
     * nested objects from getExtraLocalBackup(), getIntegrityCheck(), getArchive(), getFastBackup(), getRetentionPolicy(), getDeltaWeeklySchedule() and getDeltaMonthlySchedule() are dereferenced without
     * checks.
     */
    public void setBean(BackupSetItem backupSetBean, EditBackupSetForm form)
    {
        // Set the backup set basic information
        ArrayList srcList = new ArrayList();

        // Nearly every form field is overwritten from here on. The one exception is the CDP
        // selected-source list, which is set only for the "custom-source" choice further down.
        form.setBackupSetID(backupSetBean.getId());
        form.setBackupSetName(backupSetBean.getName());
        form.setScheduleHost(backupSetBean.getScheduleHost());
        form.setBackupSetType(backupSetBean.getType());
        form.setTransferSize(backupSetBean.getTransferBlockSize());
        form.setFollowLink(backupSetBean.isFollowSymbolicLink());
        form.setAdminUserName(backupSetBean.getAdminUsername());
        form.setAdminPassword(backupSetBean.getAdminPassword());
        form.setWorkingDir(backupSetBean.getWorkingDir());
        form.setEnableDeleteTempFile(backupSetBean.isDeleteTempFile());
        form.setOracleSID(backupSetBean.getOracleSid());
        form.setTnsPort(backupSetBean.getPort());
        form.setOracleHost(backupSetBean.getHost());
        // Copied as-is. The only unit conversion in this block is the minimum delta file size
        // below.
        form.setLogRetentionDays(backupSetBean.getLogRetentionDays());

        // system
        form.setNotesIniPath(backupSetBean.getNotesIni());
        form.setBackupSystemState(backupSetBean.isBackupSystemState());

        // lanman share
        form.setLanDomain(backupSetBean.getLanDomain());
        form.setLanUsername(backupSetBean.getLanUsername());
        form.setLanPassword(backupSetBean.getLanPassword());

        // advance option
        form.setEnabledDeltaBlock(backupSetBean.isInFileDeltaEnabled());
        // getMinDeltaFileSize() is divided by 1024 twice with long integer division, which truncates. For example,
        // 3,145,728 gives 3 and 1,048,575 gives 0.
        form.setMinDeltaFileSize(backupSetBean.getMinDeltaFileSize()/1024L/1024L);
        // Block size, maximum delta count and ratio go to the form unchanged, unlike the file size
        // just above, which is scaled down to whole megabytes.
        form.setDeltaBlockSize(backupSetBean.getDeltaBlockSize());
        form.setMaxDeltaNo(backupSetBean.getMaxNumOfDelta());
        form.setMaxDeltaRatio(backupSetBean.getMaxDeltaRatio());

        // extra local backup
        form.setExtraLocalBackup(new EditBackupSetForm.ExtraLocalBackupBean(backupSetBean.getExtraLocalBackup().isEnabled(),backupSetBean.getExtraLocalBackup().isZip(),backupSetBean.getExtraLocalBackup().getBackupTo(),
                                                          backupSetBean.getExtraLocalBackup().isSkipOffsiteBackup(), backupSetBean.getExtraLocalBackup().isSetLocalCopyPermission(),
                                                          backupSetBean.getExtraLocalBackup().getPermissionUser(), backupSetBean.getExtraLocalBackup().getPermissionGroup(),
                                                          backupSetBean.getExtraLocalBackup().getPermissionMode()));

        // set the shadow copy info
        form.setEnableShadowCopy(backupSetBean.isShadowCopyEnabled());

        // set offline backup
        form.setEnableOfflineBackup(backupSetBean.isOfflineBackupEnabled());
        // Interval day and hour are copied as two separate values; they are not combined into a
        // single duration.
        form.setBackupIntervalDay(backupSetBean.getBackupIntervalDay());
        form.setBackupIntervalHour(backupSetBean.getBackupIntervalHour());
        form.setOfflineNotifyDay(backupSetBean.getOfflineNotificationDay());

        // set logout backup
        form.setEnableLogoutBackup(backupSetBean.isLogoutBackupEnabled());
        // The logout type is copied whether or not logout backup is enabled, so the form keeps it
        // for when the flag is switched on.
        form.setLogoutType(backupSetBean.getLogoutType());

        // set the source info
        srcList = backupSetBean.getSelectedSources();
        // Sized to the number of source paths. Each element is wrapped in its own SourceBean, so
        // the form list holds beans, not raw strings.
        ArrayList selectedSrcs = new ArrayList(srcList.size());
        for (int i = 0; (srcList != null && i < srcList.size()); i++)
        {
            // Elements of getSelectedSources() are cast to String, so the item must store each
            // source path as a String.
            String srcBean = (String)srcList.get(i);
            selectedSrcs.add(new EditBackupSetForm.SourceBean(srcBean));
        }
        form.setSelectedSrcs(selectedSrcs);
        // A fresh empty SourceBean is stored as the blank new entry, replacing whatever the form
        // held before.
        form.setNewSelectedSrc(new EditBackupSetForm.SourceBean());

        // srcList is reused for the deselected sources; selectedSrcs already holds its own copies,
        // so reassigning does not affect it.
        srcList = backupSetBean.getDeselectedSources();
        ArrayList deselectedSrcs = new ArrayList(srcList.size());
        for (int i = 0; (srcList != null && i < srcList.size()); i++)
        {
            String deselectSrcBean = (String)srcList.get(i);
            deselectedSrcs.add(new EditBackupSetForm.SourceBean(deselectSrcBean));
        }
        form.setDeselectedSrcs(deselectedSrcs);
        // Like the selected side, the blank new deselected entry is reset on every load.
        form.setNewDeselectedSrc(new EditBackupSetForm.SourceBean());

        // set the day schedules info
        ArrayList daySchedules = backupSetBean.getDailySchedules();
        // Pre-sized to the schedule count; one DayScheduleBean is added per DailySchedule in the
        // same order.
        ArrayList daySchedulesList = new ArrayList(daySchedules.size());
        // One counter shared by the daily, weekly, monthly and custom loops. Each generated key in
        // this call therefore gets a different offset even when the clock reading does not change
        // between them.
        int count = 0;
        String scheduleKey = null;
        for (int i = 0; (daySchedules != null && i < daySchedules.size()); i++)
        {
            DailySchedule daySchedulesBean = (DailySchedule)daySchedules.get(i);
            // Only the entry directly before is checked, using that entry's current id. A repeat
            // of an id further back is left as it is.
            scheduleKey = daySchedulesBean.getId();

            // duplicated a new key
            if (i > 0 && scheduleKey.equals(((DailySchedule) daySchedules.get(i - 1)).getId()))
            {
            	// Example: the clock reads 1000 and count is 0, so the key becomes "1000" and
            	// count becomes 1. The next duplicate anywhere in this call gets at least 1001.
            	scheduleKey = Long.toString(System.currentTimeMillis() + count++);
            	daySchedulesBean.setId(scheduleKey);
            	// setId has already renamed the schedule object in the item's own list. Writing it
            	// back at i keeps the list holding that same object, so the item and the form show
            	// the same new key.
            	daySchedules.set(i, daySchedulesBean);
            }

            String name = daySchedulesBean.getName();
            String backupType = daySchedulesBean.getBackupType();
            ScheduleTime time = daySchedulesBean.getTime();
            // The time object is split into hour, minute and duration because the form bean takes
            // them as separate ints.
            int hour = time.getHour();
            int minute = time.getMinute();
            int duration = time.getDuration();
            int destNo = daySchedulesBean.getDestNo();
            boolean executeIfDestUnavailable = daySchedulesBean.isExecuteIfDestUnavailable();

            // scheduleKey is either the original id or the generated one, so the form bean's key
            // always equals the id now stored on the DailySchedule.
            EditBackupSetForm.DayScheduleBean dayScheduleBean = new EditBackupSetForm.DayScheduleBean(hour, minute, duration, scheduleKey, name, backupType,
                                                                  destNo, executeIfDestUnavailable);

            daySchedulesList.add(dayScheduleBean);
        }
        form.setDaySchedules(daySchedulesList);

        // set week schedules info
        ArrayList weekSchedules = backupSetBean.getWeeklySchedules();
        // Weekly schedules follow the same steps as the daily loop: copy the time parts, rename
        // adjacent duplicate ids, and keep the list order.
        ArrayList weekSchedulesList = new ArrayList(weekSchedules.size());
        for (int i = 0; (weekSchedules != null && i < weekSchedules.size()); i++)
        {
            WeeklySchedule weekSchedulesBean = (WeeklySchedule)weekSchedules.get(i);
            scheduleKey = weekSchedulesBean.getId();

            // duplicated a new key
            if (i > 0 && scheduleKey.equals(((WeeklySchedule) weekSchedules.get(i - 1)).getId()))
            {
            	// count carries on from the daily loop rather than restarting, so a weekly key
            	// cannot reuse an offset already given to a daily key.
            	scheduleKey = Long.toString(System.currentTimeMillis() + count++);
            	weekSchedulesBean.setId(scheduleKey);
            	weekSchedules.set(i, weekSchedulesBean);
            }

            String name = weekSchedulesBean.getName();
            String backupType = weekSchedulesBean.getBackupType();
            ScheduleTime time = weekSchedulesBean.getTime();
            int hour = time.getHour();
            int minute = time.getMinute();
            int duration = time.getDuration();
            // Index 0 is read into sunday and 6 into saturday. setIncDeltaSchedule reads getType(int) in
            // the same 0 to 6 order.
            boolean sunday = weekSchedulesBean.runsOn(0);
            boolean monday = weekSchedulesBean.runsOn(1);
            boolean tuesday = weekSchedulesBean.runsOn(2);
            boolean wednesday = weekSchedulesBean.runsOn(3);
            boolean thursday = weekSchedulesBean.runsOn(4);
            boolean friday = weekSchedulesBean.runsOn(5);
            boolean saturday = weekSchedulesBean.runsOn(6);
            // The destination number and the unavailable-destination flag are copied for daily and
            // weekly schedules only. The monthly and custom beans below take neither.
            int destNo = weekSchedulesBean.getDestNo();
            boolean executeIfDestUnavailable = weekSchedulesBean.isExecuteIfDestUnavailable();

            EditBackupSetForm.WeekScheduleBean weekScheduleBean = new EditBackupSetForm.WeekScheduleBean(hour, minute, duration, scheduleKey,
                                                                     name, backupType,
                                                                     sunday, monday, tuesday, wednesday,
                                                                     thursday, friday, saturday,
                                                                     destNo, executeIfDestUnavailable);

            weekSchedulesList.add(weekScheduleBean);
        }
        form.setWeekSchedules(weekSchedulesList);

        // set month schedules info
        ArrayList monthSchedules = backupSetBean.getMonthlySchedules();
        // Monthly schedules use the same duplicate-id handling and shared counter as the loops
        // above.
        ArrayList monthSchedulesList = new ArrayList(monthSchedules.size());
        for (int i = 0; (monthSchedules != null && i < monthSchedules.size()); i++)
        {
            MonthlySchedule monthSchedulesBean = (MonthlySchedule)monthSchedules.get(i);
            scheduleKey = monthSchedulesBean.getId();

            // duplicated a new key
            if (i > 0 && scheduleKey.equals(((MonthlySchedule) monthSchedules.get(i - 1)).getId()))
            {
            	scheduleKey = Long.toString(System.currentTimeMillis() + count++);
            	monthSchedulesBean.setId(scheduleKey);
            	monthSchedules.set(i, monthSchedulesBean);
            }

            String name = monthSchedulesBean.getName();
            String backupType = monthSchedulesBean.getBackupType();
            ScheduleTime time = monthSchedulesBean.getTime();
            int hour = time.getHour();
            int minute = time.getMinute();
            int duration = time.getDuration();
            // The day-of-month number and the occurrence and criteria strings are all copied. The
            // form gets both ways of choosing a day, whichever one the schedule uses.
            int day = monthSchedulesBean.getDate();
            String weekOfMonth = monthSchedulesBean.getOccurrence();
            String dayOfWeek   = monthSchedulesBean.getCriteria();

            EditBackupSetForm.MonthScheduleBean monthScheduleBean = new EditBackupSetForm.MonthScheduleBean(hour, minute, duration, scheduleKey, name,
                                                                        backupType, day, weekOfMonth, dayOfWeek);

            monthSchedulesList.add(monthScheduleBean);
        }
        form.setMonthSchedules(monthSchedulesList);

        // set custom schedules info
        ArrayList customSchedules = backupSetBean.getCustomSchedules();
        // Custom schedules are the last list to share the counter, so their generated keys come
        // after any from the earlier three lists.
        ArrayList customSchedulesList = new ArrayList(customSchedules.size());
        for (int i = 0; (customSchedules != null && i < customSchedules.size()); i++)
        {
            CustomSchedule customSchedulesBean = (CustomSchedule)customSchedules.get(i);
            scheduleKey = customSchedulesBean.getId();

            // duplicated a new key
            if (i > 0 && scheduleKey.equals(((CustomSchedule) customSchedules.get(i - 1)).getId()))
            {
            	scheduleKey = Long.toString(System.currentTimeMillis() + count++);
            	customSchedulesBean.setId(scheduleKey);
            	customSchedules.set(i, customSchedulesBean);
            }

            String name = customSchedulesBean.getName();
            String backupType = customSchedulesBean.getBackupType();
            ScheduleTime time = customSchedulesBean.getTime();
            int hour = time.getHour();
            int minute = time.getMinute();
            int duration = time.getDuration();
            // For custom schedules getDate() returns a String, which is passed as the bean's
            // schedule data. Monthly schedules instead return an int day from the same-named
            // getter.
            String scheduleData = customSchedulesBean.getDate();

            EditBackupSetForm.CustomScheduleBean customScheduleBean = new EditBackupSetForm.CustomScheduleBean(hour, minute, duration, scheduleKey, name,
                                                                           backupType, scheduleData);

            customSchedulesList.add(customScheduleBean);
        }
        form.setCustomSchedules(customSchedulesList);

        // set sharing
        ArrayList sharings = backupSetBean.getShares();
        // Each Share becomes a SharingBean with the same id, owner and directory.
        ArrayList sharingsList = new ArrayList(sharings.size());
        for (int i = 0; (sharings != null && i < sharings.size()); i++)
        {
            Share sharingsBean = (Share)sharings.get(i);
            String keyID = sharingsBean.getId();
            String owner = sharingsBean.getOwner();
            String directory = sharingsBean.getDirectory();
            // The share's user ids come as a single String and are passed on as one value; they
            // are not split into a list.
            String ids = sharingsBean.getUserIds();

            EditBackupSetForm.SharingBean sharingBean = new EditBackupSetForm.SharingBean(keyID, owner, directory, ids);
            sharingsList.add(sharingBean);
        }
        form.setSharings(sharingsList);
        // The blank new-share entry is reset on every load, as it is for sources.
        form.setNewSharing(new EditBackupSetForm.SharingBean());

        // Filters
        String filterId=null, filterName=null, topDir=null, type=null;
        // Start values for the filter loop. Each is overwritten on every pass before use, and all
        // of them are reused by the CDP filter loop below.
        boolean include=false, only=false, applyToDir=false, applyToFile=true;
        ArrayList filtersList = new ArrayList();
        ArrayList filters = backupSetBean.getFilters();
        EditBackupSetForm.FilterBean filterBean = null;
        for (int i = 0; (filters != null && i < filters.size()); i++)
        {
            BackupSetFilter bean = (BackupSetFilter) filters.get(i);
            filterId    = bean.getId();
            filterName    = bean.getName();
            topDir    = bean.getTopDir();
            type    = bean.getType();
            include   = bean.isInclude();
            only    = bean.isOnly();
            applyToDir= bean.isApplyToDir();
            applyToFile= bean.isApplyToFile();
            // Copying the pattern collection into a new ArrayList gives the form its own list, so
            // adding or removing patterns in the form leaves the filter's list unchanged. The
            // pattern objects themselves are shared.
            ArrayList list = new ArrayList(bean.getPatterns());

            filterBean = new EditBackupSetForm.FilterBean(filterId, filterName, topDir, type, include, only, applyToDir, applyToFile, list);

            filtersList.add(filterBean);
        }
        form.setFilters(filtersList);

        // set the integrity check
        IntegrityCheck integrityCheckBean = backupSetBean.getIntegrityCheck();
        // The integrity-check getters are read once into locals. The two int values are turned
        // into Strings because IntegrityCheckBean takes them as text, e.g. a last day of 7 becomes
        // "7".
        boolean enabled = integrityCheckBean.isEnabled();
        String startTime = integrityCheckBean.getStartTime();
        String lastDay = Integer.toString(integrityCheckBean.getLastDay());
        String timeGap = Integer.toString(integrityCheckBean.getTimeGap());

        form.setIntegrityCheck(new EditBackupSetForm.IntegrityCheckBean(enabled, startTime, lastDay, timeGap));

        // set the archive setting
        Archive archiveBean = backupSetBean.getArchive();
        // The archive's enabled flag, type, day and time are passed straight through, with no
        // conversion.
        form.setArchive(new EditBackupSetForm.ArchiveBean(archiveBean.isEnabled(), archiveBean.getType(), archiveBean.getDay(), archiveBean.getTime()));

        FastBackup fastBackupBean = backupSetBean.getFastBackup();
        // Fast backup carries only an enabled flag and a type.
        form.setFastBackup(new EditBackupSetForm.FastBackupBean(fastBackupBean.isEnabled(), fastBackupBean.getType()));

        // set the preprocess command
        ArrayList commands = backupSetBean.getPreBackupCommands();
        // Pre-backup commands go into their own list. The post-backup loop gets a new list rather
        // than reusing this one.
        ArrayList commandList = new ArrayList();
        EditBackupSetForm.CommandBean command = null;

        for (int i = 0; (commands != null && i < commands.size()); i++)
        {
            // Each element must be a BackupCommand; the id, name, path and working directory are
            // copied in that order.
            BackupCommand bean = (BackupCommand) commands.get(i);
            String id = bean.getId();
            String name = bean.getName();

            // Pre and post commands use the same CommandBean layout: id, name, then getPath()
            // and getWorkingDir().
            command = new EditBackupSetForm.CommandBean(id, name, bean.getPath(), bean.getWorkingDir());
            commandList.add(command);
        }

        form.setPreCmds(commandList);
        // The blank new pre-command entry is reset, as is done for sources and shares.
        form.setNewPreCmd(new EditBackupSetForm.CommandBean());

        // set the post process command
        commands = backupSetBean.getPostBackupCommands();
        // A new list is required here. setPreCmds already holds the previous list, so appending
        // post commands to it would also add them to the pre-command list.
        commandList = new ArrayList();

        for (int i = 0; (commands != null && i < commands.size()); i++)
        {
            BackupCommand commandBean = (BackupCommand) commands.get(i);
            String id = commandBean.getId();
            String name = commandBean.getName();

            command = new EditBackupSetForm.CommandBean(id, name, commandBean.getPath(), commandBean.getWorkingDir());
            commandList.add(command);
        }

        form.setPostCmds(commandList);
        // The blank new post-command entry is reset on every load.
        form.setNewPostCmd(new EditBackupSetForm.CommandBean());

        // allowed IP address
        ArrayList allowedIPs = backupSetBean.getAllowedIps();
        // Allowed IPs become AllowedIPBeans holding id, start and end address. A null list leaves
        // the form with an empty list.
        ArrayList ipList = new ArrayList();
        EditBackupSetForm.AllowedIPBean allowedIPBean = null;

        for (int i = 0; (allowedIPs != null && i < allowedIPs.size()); i++)
        {
            // Each element must be an AllowedIp; the start and end addresses are copied as given.
            AllowedIp bean = (AllowedIp) allowedIPs.get(i);
            String id = bean.getId();
            String startIp = bean.getStartIp();
            String endIp  = bean.getEndIp();

            allowedIPBean = new EditBackupSetForm.AllowedIPBean(id, startIp, endIp);
            ipList.add(allowedIPBean);
        }

        form.setAllowedIPs(ipList);
        // The blank new allowed-IP entry is reset.
        form.setNewAllowedIP(new EditBackupSetForm.AllowedIPBean());

        // set the retention policy
        EditBackupSetForm.RetentionBean retentionBean = new EditBackupSetForm.RetentionBean(backupSetBean.getRetentionPolicy().getUnit(),
		                                                Integer.toString(backupSetBean.getRetentionPolicy().getPeriod()));
        // The bean returned by BackupSetBeans.fillRetentionBean replaces the one just built. The retention option is read
        // from that returned bean, so both form fields come from the same object.
        retentionBean = BackupSetBeans.fillRetentionBean(retentionBean, backupSetBean);
        // The form's retention bean and retention option both come from the bean returned by
        // fillRetentionBean. The initial bean turns the period to text, e.g. 30 becomes "30".
        form.setRetention(retentionBean);
        form.setRetentionOption(retentionBean.getUnit());

        // Fills the incremental/delta day and month fields from the item's delta weekly and
        // monthly schedules.
        this.setIncDeltaSchedule(form, backupSetBean);

        // Upload permission is read through hasUploadPermission and copied as a boolean.
        form.setUploadPermission(backupSetBean.hasUploadPermission());

        // The CDP flag and both CDP intervals are copied unchanged.
        form.setEnabledCdp(backupSetBean.isCdpEnabled());
        form.setCdpTimeMarkInterval(backupSetBean.getCdpTimeMarkInterval());
        form.setCdpMinUpdateInterval(backupSetBean.getCdpMinUpdateInterval());
        // The CDP source choice string is stored on the form; the same string is compared with
        // "custom-source" just below.
        form.setCdpSelectedSourceChoice(backupSetBean.getCdpSourceChoice());
        form.setExcludeSystemFiles(backupSetBean.isExcludeSystemFiles());

        // Putting the literal first makes a null source choice count as not custom. In that case
        // the form's CDP selected-source list keeps its previous value.
        if ("custom-source".equals(backupSetBean.getCdpSourceChoice()))
        {
            srcList = backupSetBean.getCdpSelectedSources();
            // As with the main sources, each CDP source path must be a String and is wrapped in a
            // SourceBean.
            ArrayList cdpSelectedSrcs = new ArrayList(srcList.size());
            for (int i = 0; (srcList != null && i < srcList.size()); i++)
            {
                String srcBean = (String)srcList.get(i);
                cdpSelectedSrcs.add(new EditBackupSetForm.SourceBean(srcBean));
            }
            form.setCdpSelectedSrcs(cdpSelectedSrcs);
        }
        // The blank new CDP source entry is reset whatever the source choice.
        form.setNewCdpSelectedSrc(new EditBackupSetForm.SourceBean());

        // CDP filters use the same copy steps as the main filters, including the separate pattern
        // list for each filter.
        ArrayList cdpFilters = backupSetBean.getCdpFilters();
        ArrayList cdpFiltersList = new ArrayList();
        EditBackupSetForm.FilterBean cdpFilterBean = null;
        for (int i = 0; (cdpFilters != null && i < cdpFilters.size()); i++)
        {
            BackupSetFilter bean = (BackupSetFilter) cdpFilters.get(i);
            filterId    = bean.getId();
            filterName    = bean.getName();
            topDir    = bean.getTopDir();
            type    = bean.getType();
            include   = bean.isInclude();
            only    = bean.isOnly();
            applyToDir= bean.isApplyToDir();
            applyToFile= bean.isApplyToFile();
            // A new list again, so the CDP filter's patterns are not shared with the form's copy.
            ArrayList list = new ArrayList(bean.getPatterns());

            cdpFilterBean = new EditBackupSetForm.FilterBean(filterId, filterName, topDir, type, include, only, applyToDir, applyToFile, list);

            cdpFiltersList.add(cdpFilterBean);
        }
        form.setCdpFilters(cdpFiltersList);

        // The last-run version is copied last; nothing in this method reads it back.
        form.setLastRunVersion(backupSetBean.getLastRunVersion());
    }

    /**
     * Fills the form's per-day and per-month delta fields. Weekly indexes 0 to 6 are read as
     * Sunday to Saturday and monthly indexes 0 to 11 as January to December. Each slot sets a
     * boolean flag from whether its type is non-empty and also copies the type string itself.
     */
    private void setIncDeltaSchedule(EditBackupSetForm form, BackupSetItem backupSetBean)
    {
        // The default delta type is set first, before the per-day and per-month types.
        form.setIncDeltaDefault(backupSetBean.getDefaultDeltaType());

        // week of day.
        form.setSun(!BLANK.equals(backupSetBean.getDeltaWeeklySchedule().getType(0)));
        form.setMon(!BLANK.equals(backupSetBean.getDeltaWeeklySchedule().getType(1)));
        form.setTue(!BLANK.equals(backupSetBean.getDeltaWeeklySchedule().getType(2)));
        form.setWed(!BLANK.equals(backupSetBean.getDeltaWeeklySchedule().getType(3)));
        form.setThu(!BLANK.equals(backupSetBean.getDeltaWeeklySchedule().getType(4)));
        form.setFri(!BLANK.equals(backupSetBean.getDeltaWeeklySchedule().getType(5)));
        form.setSat(!BLANK.equals(backupSetBean.getDeltaWeeklySchedule().getType(6)));

        // The raw type strings are copied as well, so an unset slot shows a cleared flag with an
        // empty type.
        form.setSunType(backupSetBean.getDeltaWeeklySchedule().getType(0));
        form.setMonType(backupSetBean.getDeltaWeeklySchedule().getType(1));
        form.setTueType(backupSetBean.getDeltaWeeklySchedule().getType(2));
        form.setWedType(backupSetBean.getDeltaWeeklySchedule().getType(3));
        form.setThuType(backupSetBean.getDeltaWeeklySchedule().getType(4));
        form.setFriType(backupSetBean.getDeltaWeeklySchedule().getType(5));
        form.setSatType(backupSetBean.getDeltaWeeklySchedule().getType(6));

        // month of year.
        form.setJan(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(0)));
        form.setFeb(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(1)));
        form.setMar(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(2)));
        form.setApr(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(3)));
        form.setMay(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(4)));
        form.setJun(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(5)));
        form.setJul(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(6)));
        form.setAug(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(7)));
        form.setSep(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(8)));
        form.setOct(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(9)));
        form.setNov(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(10)));
        form.setDec(!BLANK.equals(backupSetBean.getDeltaMonthlySchedule().getType(11)));

        // Monthly type strings are copied in the same January to December order as the flags
        // above.
        form.setJanType(backupSetBean.getDeltaMonthlySchedule().getType(0));
        form.setFebType(backupSetBean.getDeltaMonthlySchedule().getType(1));
        form.setMarType(backupSetBean.getDeltaMonthlySchedule().getType(2));
        form.setAprType(backupSetBean.getDeltaMonthlySchedule().getType(3));
        form.setMayType(backupSetBean.getDeltaMonthlySchedule().getType(4));
        form.setJunType(backupSetBean.getDeltaMonthlySchedule().getType(5));
        form.setJulType(backupSetBean.getDeltaMonthlySchedule().getType(6));
        form.setAugType(backupSetBean.getDeltaMonthlySchedule().getType(7));
        form.setSepType(backupSetBean.getDeltaMonthlySchedule().getType(8));
        form.setOctType(backupSetBean.getDeltaMonthlySchedule().getType(9));
        form.setNovType(backupSetBean.getDeltaMonthlySchedule().getType(10));
        form.setDecType(backupSetBean.getDeltaMonthlySchedule().getType(11));

        // day of month or weeek.
        if ("0".equals(backupSetBean.getDeltaMonthlySchedule().getMonthOption().getDate()))
        {
            form.setDayString("");
            form.setDateOption("");
        }
        else
        {
            form.setDayString(backupSetBean.getDeltaMonthlySchedule().getMonthOption().getDate());
            form.setDateOption("Day");
        }
        // The occurrence and criteria strings are copied in both branches, so the week-based
        // choice fields are always filled even when a day of month is set.
        form.setWeekString(backupSetBean.getDeltaMonthlySchedule().getMonthOption().getOccurrence());
        form.setDayOfWeekString(backupSetBean.getDeltaMonthlySchedule().getMonthOption().getCriteria());
    }
}

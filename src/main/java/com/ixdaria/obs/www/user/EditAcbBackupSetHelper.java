package com.ixdaria.obs.www.user;

import com.ixdaria.obs.AllowedIp;
import com.ixdaria.obs.Archive;
import com.ixdaria.obs.BackupCommand;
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
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.AllowedIPBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.ArchiveBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.CommandBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.CustomScheduleBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.DayScheduleBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.ExtraLocalBackupBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.FastBackupBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.FilterBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.IntegrityCheckBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.MonthScheduleBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.RetentionBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.SharingBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.SourceBean;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm.WeekScheduleBean;
import com.ixdaria.obs.www.user.bean.SelectOptionBean;

import java.util.ArrayList;

/**
 * Copies the settings of a BackupSetItem into an EditAcbBackupSetForm for the edit page; the only
 * object it changes is the form.
 */
public class EditAcbBackupSetHelper
{
    /**
     * set up the initial data in the form bean
     * @param bsid String chosen backup set id
     * @param backupSet ArrayList of backup sets
     * @param rf EditAcbBackupSetForm
     */
    public void setBean(String bsid, ArrayList backupSet, EditAcbBackupSetForm rf)
    {
        // set the backup set list to show on the drop down list
        ArrayList bslist = new ArrayList();
        // The dropdown is built from every set before any is chosen, so it is filled even when no
        // set is then loaded.
        for(int i=0; backupSet != null && i<backupSet.size();i++)
        {
            BackupSetItem bs = (BackupSetItem)backupSet.get(i);
            String id = bs.getId();
            String name = bs.getName();
            bslist.add(new SelectOptionBean(name, id));
        }
        rf.setBackupSetList(bslist);

        // Falls back to the first backup set when bsid is null or empty, or when no set has that
        // id; with no sets at all, the form gets only the empty dropdown list.
        if(bsid != null && !bsid.equals(""))
        {
            // set the chosen backup set info into the bean
            for(int i=0; backupSet != null && i<backupSet.size();i++)
            {
                BackupSetItem bs = (BackupSetItem)backupSet.get(i);
                // The first set whose getId() equals bsid wins, and the return stops the fallback
                // below from overwriting it.
                if(bs.getId().equals(bsid))
                {
                    setBean(bs, rf);
                    return;
                }
            }
            // Reached only when no set matched bsid.
            if(backupSet != null && backupSet.size()>0)
            {
                BackupSetItem bs = (BackupSetItem)backupSet.get(0);
                setBean(bs, rf);
            }
        }
        else
        {
            if(backupSet != null && backupSet.size()>0)
            {
                BackupSetItem bs = (BackupSetItem)backupSet.get(0);
                setBean(bs, rf);
            }
        }
    }

    /**
     * set all the chosen backup set information into the bean
     * @param bs the backup set
     * @param rf EditAcbBackupSetForm
     */
    public void setBean(BackupSetItem bs, EditAcbBackupSetForm rf)
    {
        // sourceBeans is reused for the source lists, and each use replaces it with a new list, so no bean
        // list is shared between form fields.
        ArrayList sourceBeans = new ArrayList();

        rf.setBackupSetID(bs.getId());                        // backup set id
        rf.setBackupSetName(bs.getName());                      // backup set name
        rf.setBackupSetType(bs.getType());                      // backup set type
        rf.setTransferSize(bs.getTransferBlockSize());                       // transfer block size
        rf.setFollowLink(bs.isFollowSymbolicLink());                         // follow link
        rf.setAdminUserName(bs.getAdminUsername());                      // admin user name
        rf.setAdminPassword(bs.getAdminPassword());                      // admin password
        rf.setWorkingDir(bs.getWorkingDir());                         // working folder
        rf.setEnableDeleteTempFile(bs.isDeleteTempFile());               // delete temp & resume file
        rf.setOracleSID(bs.getOracleSid());                          // oracle sid
        rf.setTnsPort(bs.getPort());                            // tns port number
        rf.setOracleHost(bs.getHost());                         // oracle host name
        rf.setLogRetentionDays(bs.getLogRetentionDays());                   // log retention days
        rf.setNotesIniPath(bs.getNotesIni());                       // notes Ini path
        rf.setBackupSystemState((bs.isBackupSystemState()));                // backup system state t/f
        rf.setLanDomain(bs.getLanDomain());                          // lan domain
        rf.setLanUsername(bs.getLanUsername());                        // lan username
        rf.setLanPassword(bs.getLanPassword());                        // lan password
        rf.setEnabledDeltaBlock(bs.isInFileDeltaEnabled());                  // enable delta block
        // The stored value is scaled down by 1024 twice with long division, so the remainder is
        // dropped: 5767168 becomes 5, not 5.5.
        rf.setMinDeltaFileSize(bs.getMinDeltaFileSize()/1024L/1024L);       // min file size
        rf.setDeltaBlockSize(bs.getDeltaBlockSize());                     // delta block size
        rf.setMaxDeltaNo(bs.getMaxNumOfDelta());                         // max delta no
        rf.setMaxDeltaRatio(bs.getMaxDeltaRatio());                      // max delta file size ratio
        // The eight values come from the same getExtraLocalBackup() object and are passed to the constructor in
        // this order, so the order of the arguments must match ExtraLocalBackupBean.
        ExtraLocalBackupBean extra = new ExtraLocalBackupBean(bs.getExtraLocalBackup().isEnabled(),
                                                              bs.getExtraLocalBackup().isZip(),
                                                              bs.getExtraLocalBackup().getBackupTo(),
                                                              bs.getExtraLocalBackup().isSkipOffsiteBackup(),
                                                              bs.getExtraLocalBackup().isSetLocalCopyPermission(),
                                                              bs.getExtraLocalBackup().getPermissionUser(),
                                                              bs.getExtraLocalBackup().getPermissionGroup(),
                                                              bs.getExtraLocalBackup().getPermissionMode());
        rf.setExtraLocalBackup(extra);                     // extra local backup
        rf.setEnableShadowCopy(bs.isShadowCopyEnabled());                   // enable volume shadow copy
        rf.setEnableOfflineBackup(bs.isOfflineBackupEnabled());                // enable offline backup
        rf.setBackupIntervalDay(bs.getBackupIntervalDay());                  // offline backup interval day
        rf.setBackupIntervalHour(bs.getBackupIntervalHour());                 // offline backup interval hour
        rf.setOfflineNotifyDay(bs.getOfflineNotificationDay());                   // offline notification day
        rf.setEnableLogoutBackup((bs.isLogoutBackupEnabled()));               // logout backup flag
        rf.setLogoutType(bs.getLogoutType());                         // logout event type

        // selected source
        ArrayList selectedSourceBeans = bs.getSelectedSources();
        sourceBeans = new ArrayList(selectedSourceBeans.size());
        // Each source string gets its own SourceBean, in the stored order.
        for(int i=0; selectedSourceBeans!= null && i<selectedSourceBeans.size(); i++)
        {
            String src = (String) selectedSourceBeans.get(i);
            sourceBeans.add(new SourceBean(src));
        }
        rf.setSelectedSrcs(sourceBeans);
        // An empty bean backs the input row for adding a new selected source.
        rf.setNewSelectedSrc(new SourceBean());

        // deselected source
        ArrayList deselectedSourceBeans = bs.getDeselectedSources();
        sourceBeans = new ArrayList(deselectedSourceBeans.size());
        for(int i=0; deselectedSourceBeans != null && i<deselectedSourceBeans.size(); i++)
        {
            String src = (String) deselectedSourceBeans.get(i);
            sourceBeans.add(new SourceBean(src));
        }
        rf.setDeselectedSrcs(sourceBeans);
        rf.setNewDeselectedSrc(new SourceBean());

        // day schedule
        ArrayList sb = bs.getDailySchedules();
        ArrayList dsb =  new ArrayList(sb.size());
        for(int i = 0; sb != null && i < sb.size(); i++) {
            DailySchedule schedule =  (DailySchedule) sb.get(i);
            String id = schedule.getId();                                  // schedule id
            String name  = schedule.getName();                                 // schedule name
            String backupType = schedule.getBackupType();                                  // backup type
            ScheduleTime time     = schedule.getTime();                               // schedule time
            // The three parts of the schedule time are passed first, in this order, followed by
            // the id, the name and the backup type.
            int hour   = time.getHour();
            int minute   = time.getMinute();
            int duration   = time.getDuration();

            dsb.add(new DayScheduleBean(hour,minute,duration,id,name,backupType));
        }
        rf.setDaySchedules(dsb);

        // week schedules
        sb = bs.getWeeklySchedules();
        ArrayList wsb =  new ArrayList(sb.size());
        for(int i = 0; sb != null && i < sb.size(); i++) {
            WeeklySchedule schedule =  (WeeklySchedule) sb.get(i);
            String id = schedule.getId();                                  // schedule id
            String name  = schedule.getName();                                 // schedule name
            String backupType = schedule.getBackupType();                                  // backup type
            ScheduleTime time     = schedule.getTime();                               // schedule time
            int hour   = time.getHour();
            int minute   = time.getMinute();
            int duration   = time.getDuration();
            // Indexes 0 to 6 of runsOn are passed to WeekScheduleBean in the same order; changing this
            // order moves every day's tick to another day.
            boolean weekdays[] = new boolean[7];
            weekdays[0] = schedule.runsOn(0);
            weekdays[1] = schedule.runsOn(1);
            weekdays[2] = schedule.runsOn(2);
            weekdays[3] = schedule.runsOn(3);
            weekdays[4] = schedule.runsOn(4);
            weekdays[5] = schedule.runsOn(5);
            weekdays[6] = schedule.runsOn(6);

            wsb.add(new WeekScheduleBean(hour,minute,duration,id,name,backupType,weekdays[0],weekdays[1],weekdays[2],weekdays[3],weekdays[4],weekdays[5],weekdays[6]));
        }
        rf.setWeekSchedules(wsb);

        // month schedules
        sb = bs.getMonthlySchedules();
        ArrayList msb =  new ArrayList(sb.size());
        for(int i = 0; sb != null && i < sb.size(); i++) {
            MonthlySchedule schedule =  (MonthlySchedule) sb.get(i);
            String id = schedule.getId();                                  // schedule id
            String name  = schedule.getName();                                 // schedule name
            String backupType = schedule.getBackupType();                                  // backup type
            ScheduleTime time     = schedule.getTime();                               // schedule time
            int hour   = time.getHour();
            int minute   = time.getMinute();
            int duration   = time.getDuration();
            // The day of month is passed as an int, but the week of month and day of week are passed as
            // strings.
            int day     = schedule.getDate();                                  // day of month
            String weekOfMonth = schedule.getOccurrence();                                   // week of month
            String dayOfWeek = schedule.getCriteria();                                   // day of week

            msb.add(new MonthScheduleBean(hour,minute,duration,id,name,backupType, day,weekOfMonth,dayOfWeek));
        }
        rf.setMonthSchedules(msb);

        // custom schedules
        sb = bs.getCustomSchedules();
        ArrayList csb =  new ArrayList(sb.size());
        for(int i = 0; sb != null && i < sb.size(); i++) {
            CustomSchedule schedule =  (CustomSchedule) sb.get(i);
            String id = schedule.getId();                                  // schedule id
            String name = schedule.getName();                                  // schedule name
            String backupType = schedule.getBackupType();                                  // backup type
            ScheduleTime   time    = schedule.getTime();                              // schedule time
            int hour     = time.getHour();
            int minute     = time.getMinute();
            int duration     = time.getDuration();
            String date = schedule.getDate();                                  // date

            csb.add(new CustomScheduleBean(hour,minute,duration,id,name,backupType,date));
        }
        rf.setCustomSchedules(csb);


        // Sharing
        ArrayList sharings = bs.getShares();
        ArrayList sharingsBean = new ArrayList(sharings.size());
        for (int i = 0; sharings != null && i < sharings.size(); i++)
        {
            Share sharing = (Share) sharings.get(i);
            String shareId = sharing.getId();
            String owner = sharing.getOwner();
            String directory = sharing.getDirectory();
            String userIds = sharing.getUserIds();

            sharingsBean.add(new SharingBean(shareId, owner, directory, userIds));
        }
        rf.setSharings(sharingsBean);
        // Like the other new... setters, this gives the form an empty bean for its add row,
        // separate from the copied list.
        rf.setNewSharing(new SharingBean());

        // filter
        ArrayList filters = bs.getFilters();
        ArrayList filtersBean = new ArrayList();
        for (int i = 0; filters != null && i < filters.size(); i++)
        {
            BackupSetFilter filter = (BackupSetFilter) filters.get(i);
            String id = filter.getId();
            String name = filter.getName();
            String topDir = filter.getTopDir();
            String type = filter.getType();
            boolean include = filter.isInclude();
            boolean only = filter.isOnly();
            boolean applyToDir = filter.isApplyToDir();
            boolean applyToFile = filter.isApplyToFile();
            // The patterns are copied into a new list, so adding to or removing from the bean's
            // list does not change the filter's collection.
            ArrayList patterns = new ArrayList(filter.getPatterns());

            FilterBean bean = new FilterBean(id, name, topDir, type, include, only, applyToDir, applyToFile, patterns);
            filtersBean.add(bean);
        }
        rf.setFilters(filtersBean);


        // integrity check
        IntegrityCheck integrityCheck = bs.getIntegrityCheck();
        boolean enableIntegrityCheck = integrityCheck.isEnabled();
        String startTime = integrityCheck.getStartTime();
        // The last day and time gap numbers are turned into strings because IntegrityCheckBean takes
        // them as strings. For example, 12 becomes "12".
        String lastDay = Integer.toString(integrityCheck.getLastDay());
        String timeGap = Integer.toString(integrityCheck.getTimeGap());

        rf.setIntegrityCheck(new IntegrityCheckBean(enableIntegrityCheck, startTime, lastDay, timeGap));

        // archive
        Archive archive = bs.getArchive();
        rf.setArchive(new ArchiveBean(archive.isEnabled(),
                                      archive.getType(),
                                      archive.getDay(),
                                      archive.getTime()));

        // fast backup
        FastBackup fastbackup = bs.getFastBackup();
        rf.setFastBackup(new FastBackupBean(fastbackup.isEnabled(), fastbackup.getType()));

        // pre-backup commands
        ArrayList preCmds = bs.getPreBackupCommands();
        ArrayList preCmdsBean = new ArrayList();
        for (int i = 0; preCmds != null && i < preCmds.size(); i++) {
            BackupCommand cmd = (BackupCommand) preCmds.get(i);
            String id = cmd.getId();
            String name = cmd.getName();

            // getPath() and getWorkingDir() are passed through without change, after the id and the name.
            CommandBean bean = new CommandBean(id, name, cmd.getPath(), cmd.getWorkingDir());
            preCmdsBean.add(bean);
        }
        rf.setPreCmds(preCmdsBean);
        rf.setNewPreCmd(new CommandBean());

        // post-backup commands
        ArrayList postCmds = bs.getPostBackupCommands();
        ArrayList postCmdsBean = new ArrayList();
        for (int i = 0; postCmds != null && i < postCmds.size(); i++) {
            BackupCommand cmd = (BackupCommand) postCmds.get(i);
            String id = cmd.getId();
            String name = cmd.getName();

            CommandBean bean = new CommandBean(id, name, cmd.getPath(), cmd.getWorkingDir());
            postCmdsBean.add(bean);
        }

        rf.setPostCmds(postCmdsBean);
        rf.setNewPostCmd(new CommandBean());

        // Allowed IP
        ArrayList allowedIPs = bs.getAllowedIps();
        ArrayList allowedIPsBean = new ArrayList();
        for (int i = 0; allowedIPs != null && i < allowedIPs.size(); i++) {
            AllowedIp allowedIP = (AllowedIp) allowedIPs.get(i);
            String id = allowedIP.getId();
            String startIp = allowedIP.getStartIp();
            String endIp = allowedIP.getEndIp();

            AllowedIPBean bean = new AllowedIPBean(id, startIp, endIp);
            allowedIPsBean.add(bean);
        }
        rf.setAllowedIPs(allowedIPsBean);
        rf.setNewAllowedIP(new AllowedIPBean());

        // retention
        RetentionBean retention = new RetentionBean(bs.getRetentionPolicy().getUnit(), Integer.toString(bs.getRetentionPolicy().getPeriod()));
        rf.setRetention(retention);
        rf.setRetentionOption(retention.getUnit());

        setIncDeltaSchedule(rf, bs);

        // upload permission
        rf.setUploadPermission(bs.hasUploadPermission());

        // CDP
        rf.setEnabledCdp(bs.isCdpEnabled());

        // CDP time mark interval
        rf.setCdpTimeMarkInterval(bs.getCdpTimeMarkInterval());

        // CDP MinUpdateInterval
        rf.setCdpMinUpdateInterval(bs.getCdpMinUpdateInterval());

        // exclude system files
        rf.setExcludeSystemFiles(bs.isExcludeSystemFiles());

        // CDP source choice
        rf.setCdpSelectedSourceChoice(bs.getCdpSourceChoice());
        // Selected CDP sources are copied only for the "custom-source" choice; for any other
        // choice setCdpSelectedSrcs is not called and the form keeps the list it already had.
        if("custom-source".equals(bs.getCdpSourceChoice()))
        {
            // CDP selected source
            ArrayList cdpSelectedSourceBeans = bs.getCdpSelectedSources();
            sourceBeans = new ArrayList(cdpSelectedSourceBeans.size());
            for(int i=0; cdpSelectedSourceBeans!= null && i<cdpSelectedSourceBeans.size(); i++)
            {
                String src = (String) cdpSelectedSourceBeans.get(i);
                sourceBeans.add(new SourceBean(src));
            }
            rf.setCdpSelectedSrcs(sourceBeans);
        }
        // The blank add-row bean is always set, whatever the CDP source choice.
        rf.setNewCdpSelectedSrc(new SourceBean());

        // CDP filters
        ArrayList cdpFilters = bs.getCdpFilters();
        ArrayList cdpFiltersBean = new ArrayList();
        for (int i = 0; cdpFilters != null && i < cdpFilters.size(); i++)
        {
            // CDP filters are copied exactly like the backup filters above, into their own list.
            BackupSetFilter filter = (BackupSetFilter) cdpFilters.get(i);
            String id = filter.getId();
            String name = filter.getName();
            String topDir = filter.getTopDir();
            String type = filter.getType();
            boolean include = filter.isInclude();
            boolean only = filter.isOnly();
            boolean applyToDir = filter.isApplyToDir();
            boolean applyToFile = filter.isApplyToFile();
            ArrayList patterns = new ArrayList(filter.getPatterns());

            FilterBean bean = new FilterBean(id, name, topDir, type, include, only, applyToDir, applyToFile, patterns);
            cdpFiltersBean.add(bean);
        }
        rf.setCdpFilters(cdpFiltersBean);

        rf.setScheduleHost(bs.getScheduleHost());
    }

    /**
     * Fills the weekday and month checkboxes of the incremental delta schedule. Each box is ticked
     * when its type string is not empty, and the type string itself is also kept for the form.
     */
    private void setIncDeltaSchedule(EditAcbBackupSetForm rf, BackupSetItem bs) {
        rf.setIncDeltaDefault(bs.getDefaultDeltaType());
        // days of week, 0 = Sunday
        rf.setSun(!"".equals(bs.getDeltaWeeklySchedule().getType(0)));
        rf.setMon(!"".equals(bs.getDeltaWeeklySchedule().getType(1)));
        rf.setTue(!"".equals(bs.getDeltaWeeklySchedule().getType(2)));
        rf.setWed(!"".equals(bs.getDeltaWeeklySchedule().getType(3)));
        rf.setThu(!"".equals(bs.getDeltaWeeklySchedule().getType(4)));
        rf.setFri(!"".equals(bs.getDeltaWeeklySchedule().getType(5)));
        rf.setSat(!"".equals(bs.getDeltaWeeklySchedule().getType(6)));
        rf.setSunType(bs.getDeltaWeeklySchedule().getType(0));
        rf.setMonType(bs.getDeltaWeeklySchedule().getType(1));
        rf.setTueType(bs.getDeltaWeeklySchedule().getType(2));
        rf.setWedType(bs.getDeltaWeeklySchedule().getType(3));
        rf.setThuType(bs.getDeltaWeeklySchedule().getType(4));
        rf.setFriType(bs.getDeltaWeeklySchedule().getType(5));
        rf.setSatType(bs.getDeltaWeeklySchedule().getType(6));

        // months, 0 = January
        rf.setJan(!"".equals(bs.getDeltaMonthlySchedule().getType(0)));
        rf.setFeb(!"".equals(bs.getDeltaMonthlySchedule().getType(1)));
        rf.setMar(!"".equals(bs.getDeltaMonthlySchedule().getType(2)));
        rf.setApr(!"".equals(bs.getDeltaMonthlySchedule().getType(3)));
        rf.setMay(!"".equals(bs.getDeltaMonthlySchedule().getType(4)));
        rf.setJun(!"".equals(bs.getDeltaMonthlySchedule().getType(5)));
        rf.setJul(!"".equals(bs.getDeltaMonthlySchedule().getType(6)));
        rf.setAug(!"".equals(bs.getDeltaMonthlySchedule().getType(7)));
        rf.setSep(!"".equals(bs.getDeltaMonthlySchedule().getType(8)));
        rf.setOct(!"".equals(bs.getDeltaMonthlySchedule().getType(9)));
        rf.setNov(!"".equals(bs.getDeltaMonthlySchedule().getType(10)));
        rf.setDec(!"".equals(bs.getDeltaMonthlySchedule().getType(11)));
        rf.setJanType(bs.getDeltaMonthlySchedule().getType(0));
        rf.setFebType(bs.getDeltaMonthlySchedule().getType(1));
        rf.setMarType(bs.getDeltaMonthlySchedule().getType(2));
        rf.setAprType(bs.getDeltaMonthlySchedule().getType(3));
        rf.setMayType(bs.getDeltaMonthlySchedule().getType(4));
        rf.setJunType(bs.getDeltaMonthlySchedule().getType(5));
        rf.setJulType(bs.getDeltaMonthlySchedule().getType(6));
        rf.setAugType(bs.getDeltaMonthlySchedule().getType(7));
        rf.setSepType(bs.getDeltaMonthlySchedule().getType(8));
        rf.setOctType(bs.getDeltaMonthlySchedule().getType(9));
        rf.setNovType(bs.getDeltaMonthlySchedule().getType(10));
        rf.setDecType(bs.getDeltaMonthlySchedule().getType(11));

        // A day string of "0" is shown as no day, with a blank date option; any other value
        // selects the "Day" date option and is shown as it is.
        if("0".equals(bs.getDeltaMonthlySchedule().getMonthOption().getDate()))
        {
            rf.setDayString("");
            rf.setDateOption("");
        }
        else
        {
            rf.setDayString(bs.getDeltaMonthlySchedule().getMonthOption().getDate());
            rf.setDateOption("Day");
        }
        // The week string and day-of-week string are copied whether or not a day of month is set.
        rf.setWeekString(bs.getDeltaMonthlySchedule().getMonthOption().getOccurrence());
        rf.setDayOfWeekString(bs.getDeltaMonthlySchedule().getMonthOption().getCriteria());
    }
}

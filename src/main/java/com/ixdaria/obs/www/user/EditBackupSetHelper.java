package com.ixdaria.obs.www.user;

import com.ixdaria.obs.ca;
import com.ixdaria.obs.ce;
import com.ixdaria.obs.dn;
import com.ixdaria.obs.ed;
import com.ixdaria.obs.id;
import com.ixdaria.obs.od;
import com.ixdaria.obs.pa;
import com.ixdaria.obs.rd;
import com.ixdaria.obs.ta;
import com.ixdaria.obs.td;
import com.ixdaria.obs.vd;
import com.ixdaria.obs.wa;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$AllowedIPBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$ArchiveBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$CommandBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$CustomScheduleBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$DayScheduleBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$ExtraLocalBackupBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$FastBackupBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$FilterBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$IntegrityCheckBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$MonthScheduleBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$RetentionBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$SharingBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$SourceBean;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm$WeekScheduleBean;
import com.ixdaria.obs.www.user.bean.SelectOptionBean;
import com.ixdaria.obs.xa;
import com.ixdaria.obs.z;

import java.util.ArrayList;

/**
 * Set the bean from a backup set according to specified object ID
 * 
 */
public class EditBackupSetHelper
{
    private final static String BLANK = "";

    /**
     * Fills the form for one backup set chosen from listOfBackupSet. The drop-down list is always
     * set, and is empty when listOfBackupSet is null or empty. The set whose Jf() equals
     * currentObjectId is loaded into the form. A null or empty id, or an id that matches nothing,
     * loads the first set instead. With no sets at all, only the drop-down list is set and every
     * other form field keeps its previous value.
     */
    public void setBean(String currentObjectId, ArrayList listOfBackupSet, EditBackupSetForm form)
    {
        String value = null, name = null;
        od backupSetBean = null;

        // For backup set drop-down box
        ArrayList backupSetList = new ArrayList();
        for (int i = 0; (listOfBackupSet != null && i < listOfBackupSet.size()); i++)
        {
            // Every element must be an od, or the cast throws ClassCastException.
            backupSetBean = (od)listOfBackupSet.get(i);
            value = backupSetBean.Jf();
            name  = backupSetBean.Mf();

            // The label is Mf() and the submitted value is Jf(), the same value later compared
            // with currentObjectId.
            backupSetList.add(new SelectOptionBean(name, value));
        }
        form.setBackupSetList(backupSetList);

        // Set the bean
        if (currentObjectId != null && !currentObjectId.equals(BLANK))
        {
            for (int i = 0; (listOfBackupSet != null && i < listOfBackupSet.size()); i++)
            {
                backupSetBean = (od)listOfBackupSet.get(i);
                if (backupSetBean.Jf().equals(currentObjectId))
                {
                    setBean(backupSetBean, form);
                    // Returning here skips the fallback below, so a matched set is never
                    // overwritten by the first one.
                    return;
                }
            }
        }

        // default: set the first one
        if (listOfBackupSet != null && listOfBackupSet.size() > 0)
            setBean((od)listOfBackupSet.get(0), form);
    }

    /**
     * Copies every setting of one backup set into the form. backupSetBean must not be null. Its
     * nested objects from Tg(), Sg(), ng(), dg(), pg(), Oh() and Rh() are dereferenced without
     * checks.
     */
    public void setBean(od backupSetBean, EditBackupSetForm form)
    {
        // Set the backup set basic information
        ArrayList srcList = new ArrayList();

        form.setBackupSetID(backupSetBean.Jf());
        form.setBackupSetName(backupSetBean.Mf());
        form.setScheduleHost(backupSetBean.Nj());
        form.setBackupSetType(backupSetBean.rg());
        form.setTransferSize(backupSetBean.Qf());
        form.setFollowLink(backupSetBean.Sf());
        form.setAdminUserName(backupSetBean.tg());
        form.setAdminPassword(backupSetBean.wg());
        form.setWorkingDir(backupSetBean.yg());
        form.setEnableDeleteTempFile(backupSetBean.Jh());
        form.setOracleSID(backupSetBean.Pg());
        form.setTnsPort(backupSetBean.Ag());
        form.setOracleHost(backupSetBean.Vg());
        form.setLogRetentionDays(backupSetBean.Lg());

        // system
        form.setNotesIniPath(backupSetBean.Cg());
        form.setBackupSystemState(backupSetBean.Eg());

        // lanman share
        form.setLanDomain(backupSetBean.hg());
        form.setLanUsername(backupSetBean.kg());
        form.setLanPassword(backupSetBean.og());

        // advance option
        form.setEnabledDeltaBlock(backupSetBean.kh());
        // hh() is divided by 1024 twice with long integer division, which truncates. For example,
        // 3,145,728 gives 3 and 1,048,575 gives 0.
        form.setMinDeltaFileSize(backupSetBean.hh()/1024L/1024L);
        form.setDeltaBlockSize(backupSetBean.oh());
        form.setMaxDeltaNo(backupSetBean.rh());
        form.setMaxDeltaRatio(backupSetBean.th());

        // extra local backup
        form.setExtraLocalBackup(new EditBackupSetForm$ExtraLocalBackupBean(backupSetBean.Tg().uc(),backupSetBean.Tg().xc(),backupSetBean.Tg().zc(),
                                                          backupSetBean.Tg().Dc(), backupSetBean.Tg().Nc(),
                                                          backupSetBean.Tg().Ic(), backupSetBean.Tg().Bc(),
                                                          backupSetBean.Tg().Ec()));

        // set the shadow copy info
        form.setEnableShadowCopy(backupSetBean.wh());

        // set offline backup
        form.setEnableOfflineBackup(backupSetBean.Gh());
        form.setBackupIntervalDay(backupSetBean.Dh());
        form.setBackupIntervalHour(backupSetBean.Nh());
        form.setOfflineNotifyDay(backupSetBean.Bh());

        // set logout backup
        form.setEnableLogoutBackup(backupSetBean.yh());
        form.setLogoutType(backupSetBean.Ih());

        // set the source info
        srcList = backupSetBean.Tf();
        // Each source path becomes its own SourceBean, in list order.
        ArrayList selectedSrcs = new ArrayList(srcList.size());
        for (int i = 0; (srcList != null && i < srcList.size()); i++)
        {
            String srcBean = (String)srcList.get(i);
            selectedSrcs.add(new EditBackupSetForm$SourceBean(srcBean));
        }
        form.setSelectedSrcs(selectedSrcs);
        // The form gets an empty SourceBean to hold a new entry typed into the page.
        form.setNewSelectedSrc(new EditBackupSetForm$SourceBean());

        srcList = backupSetBean.Uf();
        ArrayList deselectedSrcs = new ArrayList(srcList.size());
        for (int i = 0; (srcList != null && i < srcList.size()); i++)
        {
            String deselectSrcBean = (String)srcList.get(i);
            deselectedSrcs.add(new EditBackupSetForm$SourceBean(deselectSrcBean));
        }
        form.setDeselectedSrcs(deselectedSrcs);
        form.setNewDeselectedSrc(new EditBackupSetForm$SourceBean());

        // set the day schedules info
        ArrayList daySchedules = backupSetBean.vg();
        ArrayList daySchedulesList = new ArrayList(daySchedules.size());
        // This counter is shared by all four schedule loops and is never reset. Keys generated in
        // the same millisecond therefore still differ across day, week, month and custom
        // schedules.
        int count = 0;
        String scheduleKey = null;
        for (int i = 0; (daySchedules != null && i < daySchedules.size()); i++)
        {
            ca daySchedulesBean = (ca)daySchedules.get(i);
            scheduleKey = daySchedulesBean.Ea();

            // duplicated a new key
            if (i > 0 && scheduleKey.equals(((ca) daySchedules.get(i - 1)).Ea()))
            {
            	// A clashing key is replaced with the current time plus the counter. If the time
            	// is 1000, the first two replacements are "1000" and "1001". The new key is also
            	// stored back into the backup set's own schedule list, not just into the form
            	// bean.
            	scheduleKey = Long.toString(System.currentTimeMillis() + count++);
            	daySchedulesBean.ao(scheduleKey);
            	daySchedules.set(i, daySchedulesBean);
            }

            String key = daySchedulesBean.Fa();
            String description = daySchedulesBean.jr();
            wa time = daySchedulesBean.no();
            // The time object is split into hour, minute and second because the form bean takes
            // them as separate ints.
            int hour = time.nr();
            int minute = time.ir();
            int second = time.br();
            int destNo = daySchedulesBean.hk();
            boolean executeIfDestUnavailable = daySchedulesBean.or();

            EditBackupSetForm$DayScheduleBean dayScheduleBean = new EditBackupSetForm$DayScheduleBean(hour, minute, second, scheduleKey, key, description,
                                                                  destNo, executeIfDestUnavailable);

            daySchedulesList.add(dayScheduleBean);
        }
        form.setDaySchedules(daySchedulesList);

        // set week schedules info
        ArrayList weekSchedules = backupSetBean.ig();
        ArrayList weekSchedulesList = new ArrayList(weekSchedules.size());
        for (int i = 0; (weekSchedules != null && i < weekSchedules.size()); i++)
        {
            rd weekSchedulesBean = (rd)weekSchedules.get(i);
            scheduleKey = weekSchedulesBean.Ea();

            // duplicated a new key
            if (i > 0 && scheduleKey.equals(((rd) weekSchedules.get(i - 1)).Ea()))
            {
            	scheduleKey = Long.toString(System.currentTimeMillis() + count++);
            	weekSchedulesBean.gk(scheduleKey);
            	weekSchedules.set(i, weekSchedulesBean);
            }

            String key = weekSchedulesBean.Fa();
            String description = weekSchedulesBean.jr();
            wa time = weekSchedulesBean.fk();
            int hour = time.nr();
            int minute = time.ir();
            int second = time.br();
            // Index 0 is read into sunday and 6 into saturday. setIncDeltaSchedule reads io() in
            // the same 0 to 6 order.
            boolean sunday = weekSchedulesBean.ek(0);
            boolean monday = weekSchedulesBean.ek(1);
            boolean tuesday = weekSchedulesBean.ek(2);
            boolean wednesday = weekSchedulesBean.ek(3);
            boolean thursday = weekSchedulesBean.ek(4);
            boolean friday = weekSchedulesBean.ek(5);
            boolean saturday = weekSchedulesBean.ek(6);
            int destNo = weekSchedulesBean.hk();
            boolean executeIfDestUnavailable = weekSchedulesBean.or();

            EditBackupSetForm$WeekScheduleBean weekScheduleBean = new EditBackupSetForm$WeekScheduleBean(hour, minute, second, scheduleKey,
                                                                     key, description,
                                                                     sunday, monday, tuesday, wednesday,
                                                                     thursday, friday, saturday,
                                                                     destNo, executeIfDestUnavailable);

            weekSchedulesList.add(weekScheduleBean);
        }
        form.setWeekSchedules(weekSchedulesList);

        // set month schedules info
        ArrayList monthSchedules = backupSetBean.lg();
        ArrayList monthSchedulesList = new ArrayList(monthSchedules.size());
        for (int i = 0; (monthSchedules != null && i < monthSchedules.size()); i++)
        {
            z monthSchedulesBean = (z)monthSchedules.get(i);
            scheduleKey = monthSchedulesBean.Ea();

            // duplicated a new key
            if (i > 0 && scheduleKey.equals(((z) monthSchedules.get(i - 1)).Ea()))
            {
            	scheduleKey = Long.toString(System.currentTimeMillis() + count++);
            	monthSchedulesBean.Ca(scheduleKey);
            	monthSchedules.set(i, monthSchedulesBean);
            }

            String key = monthSchedulesBean.Fa();
            String description = monthSchedulesBean.jr();
            wa time = monthSchedulesBean.Va();
            int hour = time.nr();
            int minute = time.ir();
            int second = time.br();
            // The day number is kept separately from the week-of-month and day-of-week strings,
            // and all three are passed to the bean.
            int day = monthSchedulesBean.Ia();
            String weekOfMonth = monthSchedulesBean.La();
            String dayOfWeek   = monthSchedulesBean.Ba();

            EditBackupSetForm$MonthScheduleBean monthScheduleBean = new EditBackupSetForm$MonthScheduleBean(hour, minute, second, scheduleKey, key,
                                                                        description, day, weekOfMonth, dayOfWeek);

            monthSchedulesList.add(monthScheduleBean);
        }
        form.setMonthSchedules(monthSchedulesList);

        // set custom schedules info
        ArrayList customSchedules = backupSetBean.Gg();
        ArrayList customSchedulesList = new ArrayList(customSchedules.size());
        for (int i = 0; (customSchedules != null && i < customSchedules.size()); i++)
        {
            xa customSchedulesBean = (xa)customSchedules.get(i);
            scheduleKey = customSchedulesBean.Ea();

            // duplicated a new key
            if (i > 0 && scheduleKey.equals(((xa) customSchedules.get(i - 1)).Ea()))
            {
            	scheduleKey = Long.toString(System.currentTimeMillis() + count++);
            	customSchedulesBean.fr(scheduleKey);
            	customSchedules.set(i, customSchedulesBean);
            }

            String key = customSchedulesBean.Fa();
            String description = customSchedulesBean.jr();
            wa time = customSchedulesBean.er();
            int hour = time.nr();
            int minute = time.ir();
            int second = time.br();
            String scheduleData = customSchedulesBean.gr();

            EditBackupSetForm$CustomScheduleBean customScheduleBean = new EditBackupSetForm$CustomScheduleBean(hour, minute, second, scheduleKey, key,
                                                                           description, scheduleData);

            customSchedulesList.add(customScheduleBean);
        }
        form.setCustomSchedules(customSchedulesList);

        // set sharing
        ArrayList sharings = backupSetBean.ag();
        ArrayList sharingsList = new ArrayList(sharings.size());
        for (int i = 0; (sharings != null && i < sharings.size()); i++)
        {
            dn sharingsBean = (dn)sharings.get(i);
            String keyID = sharingsBean.qr();
            String owner = sharingsBean.sr();
            String directory = sharingsBean.ur();
            String ids = sharingsBean.xr();

            EditBackupSetForm$SharingBean sharingBean = new EditBackupSetForm$SharingBean(keyID, owner, directory, ids);
            sharingsList.add(sharingBean);
        }
        form.setSharings(sharingsList);
        form.setNewSharing(new EditBackupSetForm$SharingBean());

        // Filters
        String val1=null, val2=null, val3=null, type=null;
        // These locals are reused by the CDP filter loop below, and each iteration overwrites all
        // of them.
        boolean applyFiles=false, applyDirs=false, includeFilter=false, excludeFilter=true;
        ArrayList filtersList = new ArrayList();
        ArrayList filters = backupSetBean.Wf();
        EditBackupSetForm$FilterBean filterBean = null;
        for (int i = 0; (filters != null && i < filters.size()); i++)
        {
            id bean = (id) filters.get(i);
            val1    = bean.ac();
            val2    = bean.vc();
            val3    = bean.lc();
            type    = bean.cc();
            applyFiles   = bean.fc();
            applyDirs    = bean.hc();
            includeFilter= bean.kc();
            excludeFilter= bean.oc();
            // The ArrayList copy constructor gives the form its own list, so adding or removing
            // entries on the form does not change the filter's list. The elements themselves are
            // shared.
            ArrayList list = new ArrayList(bean.rc());

            filterBean = new EditBackupSetForm$FilterBean(val1, val2, val3, type, applyFiles, applyDirs, includeFilter, excludeFilter, list);

            filtersList.add(filterBean);
        }
        form.setFilters(filtersList);

        // set the integrity check
        vd integrityCheckBean = backupSetBean.Sg();
        boolean enabled = integrityCheckBean.Ub();
        String startTime = integrityCheckBean.Xb();
        // Integer values are turned into strings because the form bean takes them as text.
        String lastDay = Integer.toString(integrityCheckBean.Zb());
        String timeGap = Integer.toString(integrityCheckBean.dc());

        form.setIntegrityCheck(new EditBackupSetForm$IntegrityCheckBean(enabled, startTime, lastDay, timeGap));

        // set the archive setting
        ta archiveBean = backupSetBean.ng();
        form.setArchive(new EditBackupSetForm$ArchiveBean(archiveBean.Zq(), archiveBean.Xq(), archiveBean.Uq(), archiveBean.Sq()));

        pa fastBackupBean = backupSetBean.dg();
        form.setFastBackup(new EditBackupSetForm$FastBackupBean(fastBackupBean.gm(), fastBackupBean.jm()));

        // set the preprocess command
        ArrayList commands = backupSetBean.Wg();
        ArrayList commandList = new ArrayList();
        EditBackupSetForm$CommandBean command = null;

        for (int i = 0; (commands != null && i < commands.size()); i++)
        {
            ed bean = (ed) commands.get(i);
            String eos = bean.Mc();
            String description = bean.Qc();

            // Pre and post commands use the same CommandBean layout: eos, description, then Rc()
            // and Tc().
            command = new EditBackupSetForm$CommandBean(eos, description, bean.Rc(), bean.Tc());
            commandList.add(command);
        }

        form.setPreCmds(commandList);
        form.setNewPreCmd(new EditBackupSetForm$CommandBean());

        // set the post process command
        commands = backupSetBean.Xg();
        commandList = new ArrayList();

        for (int i = 0; (commands != null && i < commands.size()); i++)
        {
            ed commandBean = (ed) commands.get(i);
            String eos = commandBean.Mc();
            String description = commandBean.Qc();

            command = new EditBackupSetForm$CommandBean(eos, description, commandBean.Rc(), commandBean.Tc());
            commandList.add(command);
        }

        form.setPostCmds(commandList);
        form.setNewPostCmd(new EditBackupSetForm$CommandBean());

        // allowed IP address
        ArrayList allowedIPs = backupSetBean.Rg();
        ArrayList ipList = new ArrayList();
        EditBackupSetForm$AllowedIPBean allowedIPBean = null;

        for (int i = 0; (allowedIPs != null && i < allowedIPs.size()); i++)
        {
            td bean = (td) allowedIPs.get(i);
            String ip = bean.ok();
            String subnetMask = bean.rk();
            String loginName  = bean.tk();

            allowedIPBean = new EditBackupSetForm$AllowedIPBean(ip, subnetMask, loginName);
            ipList.add(allowedIPBean);
        }

        form.setAllowedIPs(ipList);
        form.setNewAllowedIP(new EditBackupSetForm$AllowedIPBean());

        // set the retention policy
        EditBackupSetForm$RetentionBean retentionBean = new EditBackupSetForm$RetentionBean(backupSetBean.pg().yf(),
		                                                Integer.toString(backupSetBean.pg().Pf()));
        // The bean returned by ce.PQ replaces the one just built. The retention option is read
        // from that returned bean, so both form fields come from the same object.
        retentionBean = ce.PQ(retentionBean, backupSetBean);
        form.setRetention(retentionBean);
        form.setRetentionOption(retentionBean.getUnit());

        this.setIncDeltaSchedule(form, backupSetBean);

        form.setUploadPermission(backupSetBean.Lj());

        form.setEnabledCdp(backupSetBean.Oj());
        form.setCdpTimeMarkInterval(backupSetBean.Rj());
        form.setCdpMinUpdateInterval(backupSetBean.Tj());
        form.setCdpSelectedSourceChoice(backupSetBean.dk());
        form.setExcludeSystemFiles(backupSetBean.nk());

        // CDP sources are copied only when the choice is exactly "custom-source". For any other
        // choice, setCdpSelectedSrcs is not called and the form keeps whatever value it already
        // had.
        if ("custom-source".equals(backupSetBean.dk()))
        {
            srcList = backupSetBean.Uj();
            ArrayList cdpSelectedSrcs = new ArrayList(srcList.size());
            for (int i = 0; (srcList != null && i < srcList.size()); i++)
            {
                String srcBean = (String)srcList.get(i);
                cdpSelectedSrcs.add(new EditBackupSetForm$SourceBean(srcBean));
            }
            form.setCdpSelectedSrcs(cdpSelectedSrcs);
        }
        // The empty entry for a new CDP source is set whatever the source choice is.
        form.setNewCdpSelectedSrc(new EditBackupSetForm$SourceBean());

        ArrayList cdpFilters = backupSetBean.Zj();
        ArrayList cdpFiltersList = new ArrayList();
        EditBackupSetForm$FilterBean cdpFilterBean = null;
        for (int i = 0; (cdpFilters != null && i < cdpFilters.size()); i++)
        {
            id bean = (id) cdpFilters.get(i);
            val1    = bean.ac();
            val2    = bean.vc();
            val3    = bean.lc();
            type    = bean.cc();
            applyFiles   = bean.fc();
            applyDirs    = bean.hc();
            includeFilter= bean.kc();
            excludeFilter= bean.oc();
            ArrayList list = new ArrayList(bean.rc());

            cdpFilterBean = new EditBackupSetForm$FilterBean(val1, val2, val3, type, applyFiles, applyDirs, includeFilter, excludeFilter, list);

            cdpFiltersList.add(cdpFilterBean);
        }
        form.setCdpFilters(cdpFiltersList);

        // Last form field filled; nothing in this method reads the form back.
        form.setLastRunVersion(backupSetBean.vk());
    }

    /**
     * Copies the incremental/delta schedule into the form: seven weekday flags and types, twelve
     * month flags and types, and the day-of-month or week options.
     */
    private void setIncDeltaSchedule(EditBackupSetForm form, od backupSetBean)
    {
        form.setIncDeltaDefault(backupSetBean.Th());

        // week of day.
        form.setSun(!BLANK.equals(backupSetBean.Oh().io(0)));
        form.setMon(!BLANK.equals(backupSetBean.Oh().io(1)));
        form.setTue(!BLANK.equals(backupSetBean.Oh().io(2)));
        form.setWed(!BLANK.equals(backupSetBean.Oh().io(3)));
        form.setThu(!BLANK.equals(backupSetBean.Oh().io(4)));
        form.setFri(!BLANK.equals(backupSetBean.Oh().io(5)));
        form.setSat(!BLANK.equals(backupSetBean.Oh().io(6)));

        // The raw type strings are stored as well, so the page can show which type each selected
        // day uses.
        form.setSunType(backupSetBean.Oh().io(0));
        form.setMonType(backupSetBean.Oh().io(1));
        form.setTueType(backupSetBean.Oh().io(2));
        form.setWedType(backupSetBean.Oh().io(3));
        form.setThuType(backupSetBean.Oh().io(4));
        form.setFriType(backupSetBean.Oh().io(5));
        form.setSatType(backupSetBean.Oh().io(6));

        // month of year.
        form.setJan(!BLANK.equals(backupSetBean.Rh().Ym(0)));
        form.setFeb(!BLANK.equals(backupSetBean.Rh().Ym(1)));
        form.setMar(!BLANK.equals(backupSetBean.Rh().Ym(2)));
        form.setApr(!BLANK.equals(backupSetBean.Rh().Ym(3)));
        form.setMay(!BLANK.equals(backupSetBean.Rh().Ym(4)));
        form.setJun(!BLANK.equals(backupSetBean.Rh().Ym(5)));
        form.setJul(!BLANK.equals(backupSetBean.Rh().Ym(6)));
        form.setAug(!BLANK.equals(backupSetBean.Rh().Ym(7)));
        form.setSep(!BLANK.equals(backupSetBean.Rh().Ym(8)));
        form.setOct(!BLANK.equals(backupSetBean.Rh().Ym(9)));
        form.setNov(!BLANK.equals(backupSetBean.Rh().Ym(10)));
        form.setDec(!BLANK.equals(backupSetBean.Rh().Ym(11)));

        form.setJanType(backupSetBean.Rh().Ym(0));
        form.setFebType(backupSetBean.Rh().Ym(1));
        form.setMarType(backupSetBean.Rh().Ym(2));
        form.setAprType(backupSetBean.Rh().Ym(3));
        form.setMayType(backupSetBean.Rh().Ym(4));
        form.setJunType(backupSetBean.Rh().Ym(5));
        form.setJulType(backupSetBean.Rh().Ym(6));
        form.setAugType(backupSetBean.Rh().Ym(7));
        form.setSepType(backupSetBean.Rh().Ym(8));
        form.setOctType(backupSetBean.Rh().Ym(9));
        form.setNovType(backupSetBean.Rh().Ym(10));
        form.setDecType(backupSetBean.Rh().Ym(11));

        // day of month or weeek.
        if ("0".equals(backupSetBean.Rh().Um().Zm()))
        {
            form.setDayString("");
            form.setDateOption("");
        }
        else
        {
            form.setDayString(backupSetBean.Rh().Um().Zm());
            form.setDateOption("Day");
        }
        // The week and day-of-week strings are copied whatever the day-of-month value is.
        form.setWeekString(backupSetBean.Rh().Um().po());
        form.setDayOfWeekString(backupSetBean.Rh().Um().do__2());
    }
}

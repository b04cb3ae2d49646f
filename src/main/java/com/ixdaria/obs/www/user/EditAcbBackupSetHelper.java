package com.ixdaria.obs.www.user;

import com.ixdaria.obs.ca;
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
import com.ixdaria.obs.xa;
import com.ixdaria.obs.z;

import java.util.ArrayList;

/**
 * Copies the settings of an od backup set into an EditAcbBackupSetForm for the edit page; the only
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
            od bs = (od)backupSet.get(i);
            String id = bs.Jf();
            String name = bs.Mf();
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
                od bs = (od)backupSet.get(i);
                // The first set whose Jf() equals bsid wins, and the return stops the fallback
                // below from overwriting it.
                if(bs.Jf().equals(bsid))
                {
                    setBean(bs, rf);
                    return;
                }
            }
            // Reached only when no set matched bsid.
            if(backupSet != null && backupSet.size()>0)
            {
                od bs = (od)backupSet.get(0);
                setBean(bs, rf);
            }
        }
        else
        {
            if(backupSet != null && backupSet.size()>0)
            {
                od bs = (od)backupSet.get(0);
                setBean(bs, rf);
            }
        }
    }

    /**
     * set all the chosen backup set information into the bean
     * @param bs od
     * @param rf EditAcbBackupSetForm
     */
    public void setBean(od bs, EditAcbBackupSetForm rf)
    {
        // tmp is reused for the source lists, and each use replaces it with a new list, so no bean
        // list is shared between form fields.
        ArrayList tmp = new ArrayList();

        rf.setBackupSetID(bs.Jf());                        // backup set id
        rf.setBackupSetName(bs.Mf());                      // backup set name
        rf.setBackupSetType(bs.rg());                      // backup set type
        rf.setTransferSize(bs.Qf());                       // transfer block size
        rf.setFollowLink(bs.Sf());                         // follow link
        rf.setAdminUserName(bs.tg());                      // admin user name
        rf.setAdminPassword(bs.wg());                      // admin password
        rf.setWorkingDir(bs.yg());                         // working folder
        rf.setEnableDeleteTempFile(bs.Jh());               // delete temp & resume file
        rf.setOracleSID(bs.Pg());                          // oracle sid
        rf.setTnsPort(bs.Ag());                            // tns port number
        rf.setOracleHost(bs.Vg());                         // oracle host name
        rf.setLogRetentionDays(bs.Lg());                   // log retention days
        rf.setNotesIniPath(bs.Cg());                       // notes Ini path
        rf.setBackupSystemState((bs.Eg()));                // backup system state t/f
        rf.setLanDomain(bs.hg());                          // lan domain
        rf.setLanUsername(bs.kg());                        // lan username
        rf.setLanPassword(bs.og());                        // lan password
        rf.setEnabledDeltaBlock(bs.kh());                  // enable delta block
        // The stored value is scaled down by 1024 twice with long division, so the remainder is
        // dropped: 5767168 becomes 5, not 5.5.
        rf.setMinDeltaFileSize(bs.hh()/1024L/1024L);       // min file size
        rf.setDeltaBlockSize(bs.oh());                     // delta block size
        rf.setMaxDeltaNo(bs.rh());                         // max delta no
        rf.setMaxDeltaRatio(bs.th());                      // max delta file size ratio
        // The eight values come from the same Tg() object and are passed to the constructor in
        // this order, so the order of the arguments must match ExtraLocalBackupBean.
        ExtraLocalBackupBean extra = new ExtraLocalBackupBean(bs.Tg().uc(),
                                                              bs.Tg().xc(),
                                                              bs.Tg().zc(),
                                                              bs.Tg().Dc(),
                                                              bs.Tg().Nc(),
                                                              bs.Tg().Ic(),
                                                              bs.Tg().Bc(),
                                                              bs.Tg().Ec());
        rf.setExtraLocalBackup(extra);                     // extra local backup
        rf.setEnableShadowCopy(bs.wh());                   // enable volume shadow copy
        rf.setEnableOfflineBackup(bs.Gh());                // enable offline backup
        rf.setBackupIntervalDay(bs.Dh());                  // offline backup interval day
        rf.setBackupIntervalHour(bs.Nh());                 // offline backup interval hour
        rf.setOfflineNotifyDay(bs.Bh());                   // offline notification day
        rf.setEnableLogoutBackup((bs.yh()));               // logout backup flag
        rf.setLogoutType(bs.Ih());                         // logout event type

        // selected source
        ArrayList selectedSourceBeans = bs.Tf();
        tmp = new ArrayList(selectedSourceBeans.size());
        // Each source string gets its own SourceBean, in the stored order.
        for(int i=0; selectedSourceBeans!= null && i<selectedSourceBeans.size(); i++)
        {
            String src = (String) selectedSourceBeans.get(i);
            tmp.add(new SourceBean(src));
        }
        rf.setSelectedSrcs(tmp);
        // An empty bean backs the input row for adding a new selected source.
        rf.setNewSelectedSrc(new SourceBean());

        // deselected source
        ArrayList deselectedSourceBeans = bs.Uf();
        tmp = new ArrayList(deselectedSourceBeans.size());
        for(int i=0; deselectedSourceBeans != null && i<deselectedSourceBeans.size(); i++)
        {
            String src = (String) deselectedSourceBeans.get(i);
            tmp.add(new SourceBean(src));
        }
        rf.setDeselectedSrcs(tmp);
        rf.setNewDeselectedSrc(new SourceBean());

        // day schedule
        ArrayList sb = bs.vg();
        ArrayList dsb =  new ArrayList(sb.size());
        for(int i = 0; sb != null && i < sb.size(); i++) {
            ca schedule =  (ca) sb.get(i);
            String fh = schedule.Ea();                                  // schedule flag type
            String ii  = schedule.Fa();                                 // enable schedule flag
            String ti = schedule.jr();                                  // time stamp
            wa t     = (wa)schedule.no();                               // schedule time
            // The three parts of the schedule time are passed first, in this order, followed by
            // the flag type, the enable flag and the time stamp.
            int h   = t.nr();
            int n   = t.ir();
            int s   = t.br();

            dsb.add(new DayScheduleBean(h,n,s,fh,ii,ti));
        }
        rf.setDaySchedules(dsb);

        // week schedules
        sb = bs.ig();
        ArrayList wsb =  new ArrayList(sb.size());
        for(int i = 0; sb != null && i < sb.size(); i++) {
            rd schedule =  (rd) sb.get(i);
            String fh = schedule.Ea();                                  // schedule flag type
            String ii  = schedule.Fa();                                 // enable schedule flag
            String ti = schedule.jr();                                  // time stamp
            wa t     = (wa)schedule.fk();                               // schedule time
            int h   = t.nr();
            int n   = t.ir();
            int s   = t.br();
            // Indexes 0 to 6 of ek are passed to WeekScheduleBean in the same order; changing this
            // order moves every day's tick to another day.
            boolean wdowbs[] = new boolean[7];
            wdowbs[0] = schedule.ek(0);
            wdowbs[1] = schedule.ek(1);
            wdowbs[2] = schedule.ek(2);
            wdowbs[3] = schedule.ek(3);
            wdowbs[4] = schedule.ek(4);
            wdowbs[5] = schedule.ek(5);
            wdowbs[6] = schedule.ek(6);

            wsb.add(new WeekScheduleBean(h,n,s,fh,ii,ti,wdowbs[0],wdowbs[1],wdowbs[2],wdowbs[3],wdowbs[4],wdowbs[5],wdowbs[6]));
        }
        rf.setWeekSchedules(wsb);

        // month schedules
        sb = bs.lg();
        ArrayList msb =  new ArrayList(sb.size());
        for(int i = 0; sb != null && i < sb.size(); i++) {
            z schedule =  (z) sb.get(i);
            String fh = schedule.Ea();                                  // schedule flag type
            String ii  = schedule.Fa();                                 // enable schedule flag
            String ti = schedule.jr();                                  // time stamp
            wa t     = (wa)schedule.Va();                               // schedule time
            int h   = t.nr();
            int n   = t.ir();
            int s   = t.br();
            // The day of month is passed as an int, but the month and monthly flag are passed as
            // strings.
            int d     = schedule.Ia();                                  // day of month
            String m = schedule.La();                                   // month
            String f = schedule.Ba();                                   // monthly flag

            msb.add(new MonthScheduleBean(h,n,s,fh,ii,ti, d,m,f));
        }
        rf.setMonthSchedules(msb);

        // custom schedules
        sb = bs.Gg();
        ArrayList csb =  new ArrayList(sb.size());
        for(int i = 0; sb != null && i < sb.size(); i++) {
            xa schedule =  (xa) sb.get(i);
            String fh = schedule.Ea();                                  // schedule flag type
            String ii = schedule.Fa();                                  // enable schedule flag
            String ti = schedule.jr();                                  // time stamp
            wa   t    = (wa)schedule.er();                              // schedule time
            int h     = t.nr();
            int n     = t.ir();
            int s     = t.br();
            String cc = schedule.gr();                                  // cron command

            csb.add(new CustomScheduleBean(h,n,s,fh,ii,ti,cc));
        }
        rf.setCustomSchedules(csb);


        // Sharing
        ArrayList sharings = bs.ag();
        ArrayList sharingsBean = new ArrayList(sharings.size());
        for (int i = 0; sharings != null && i < sharings.size(); i++)
        {
            dn sharing = (dn) sharings.get(i);
            String shareId = sharing.qr();
            String sharedTo = sharing.sr();
            String status = sharing.ur();
            String description = sharing.xr();

            sharingsBean.add(new SharingBean(shareId, sharedTo, status, description));
        }
        rf.setSharings(sharingsBean);
        // Like the other new... setters, this gives the form an empty bean for its add row,
        // separate from the copied list.
        rf.setNewSharing(new SharingBean());

        // filter
        ArrayList filters = bs.Wf();
        ArrayList filtersBean = new ArrayList();
        for (int i = 0; filters != null && i < filters.size(); i++)
        {
            id filter = (id) filters.get(i);
            String filterType = filter.ac();
            String filterPattern = filter.vc();
            String pathType = filter.lc();
            String pathTo = filter.cc();
            boolean regex = filter.fc();
            boolean include = filter.hc();
            boolean updateFile = filter.kc();
            boolean caseSensitive = filter.oc();
            // The file paths are copied into a new list, so adding to or removing from the bean's
            // list does not change the filter's collection.
            ArrayList filePaths = new ArrayList(filter.rc());

            FilterBean bean = new FilterBean(filterType, filterPattern, pathType, pathTo, regex, include, updateFile, caseSensitive, filePaths);
            filtersBean.add(bean);
        }
        rf.setFilters(filtersBean);


        // integrity check
        vd integrityCheck = bs.Sg();
        boolean enableIntegrityCheck = integrityCheck.Ub();
        String backupDataPrefix = integrityCheck.Xb();
        // The tenant and user numbers are turned into strings because IntegrityCheckBean takes
        // them as strings. For example, 12 becomes "12".
        String tenant = Integer.toString(integrityCheck.Zb());
        String user = Integer.toString(integrityCheck.dc());

        rf.setIntegrityCheck(new IntegrityCheckBean(enableIntegrityCheck, backupDataPrefix, tenant, user));

        // archive
        ta archive = bs.ng();
        rf.setArchive(new ArchiveBean(archive.Zq(),
                                      archive.Xq(),
                                      archive.Uq(),
                                      archive.Sq()));

        // fast backup
        pa fastbackup = bs.dg();
        rf.setFastBackup(new FastBackupBean(fastbackup.gm(), fastbackup.jm()));

        // pre-backup commands
        ArrayList preCmds = bs.Wg();
        ArrayList preCmdsBean = new ArrayList();
        for (int i = 0; preCmds != null && i < preCmds.size(); i++) {
            ed cmd = (ed) preCmds.get(i);
            String event = cmd.Mc();
            String name = cmd.Qc();

            // Rc() and Tc() are passed through without change, after the event and the name.
            CommandBean bean = new CommandBean(event, name, cmd.Rc(), cmd.Tc());
            preCmdsBean.add(bean);
        }
        rf.setPreCmds(preCmdsBean);
        rf.setNewPreCmd(new CommandBean());

        // post-backup commands
        ArrayList postCmds = bs.Xg();
        ArrayList postCmdsBean = new ArrayList();
        for (int i = 0; postCmds != null && i < postCmds.size(); i++) {
            ed cmd = (ed) postCmds.get(i);
            String event = cmd.Mc();
            String name = cmd.Qc();

            CommandBean bean = new CommandBean(event, name, cmd.Rc(), cmd.Tc());
            postCmdsBean.add(bean);
        }

        rf.setPostCmds(postCmdsBean);
        rf.setNewPostCmd(new CommandBean());

        // Allowed IP
        ArrayList allowedIPs = bs.Rg();
        ArrayList allowedIPsBean = new ArrayList();
        for (int i = 0; allowedIPs != null && i < allowedIPs.size(); i++) {
            td allowedIP = (td) allowedIPs.get(i);
            String type = allowedIP.ok();
            String ip1 = allowedIP.rk();
            String ip2 = allowedIP.tk();

            AllowedIPBean bean = new AllowedIPBean(type, ip1, ip2);
            allowedIPsBean.add(bean);
        }
        rf.setAllowedIPs(allowedIPsBean);
        rf.setNewAllowedIP(new AllowedIPBean());

        // retention
        RetentionBean retention = new RetentionBean(bs.pg().yf(), Integer.toString(bs.pg().Pf()));
        rf.setRetention(retention);
        rf.setRetentionOption(retention.getUnit());

        setIncDeltaSchedule(rf, bs);

        // upload permission
        rf.setUploadPermission(bs.Lj());

        // CDP
        rf.setEnabledCdp(bs.Oj());

        // CDP time mark interval
        rf.setCdpTimeMarkInterval(bs.Rj());

        // CDP MinUpdateInterval
        rf.setCdpMinUpdateInterval(bs.Tj());

        // exclude system files
        rf.setExcludeSystemFiles(bs.nk());

        // CDP source choice
        rf.setCdpSelectedSourceChoice(bs.dk());
        // Selected CDP sources are copied only for the "custom-source" choice; for any other
        // choice setCdpSelectedSrcs is not called and the form keeps the list it already had.
        if("custom-source".equals(bs.dk()))
        {
            // CDP selected source
            ArrayList cdpSelectedSourceBeans = bs.Uj();
            tmp = new ArrayList(cdpSelectedSourceBeans.size());
            for(int i=0; cdpSelectedSourceBeans!= null && i<cdpSelectedSourceBeans.size(); i++)
            {
                String src = (String) cdpSelectedSourceBeans.get(i);
                tmp.add(new SourceBean(src));
            }
            rf.setCdpSelectedSrcs(tmp);
        }
        // The blank add-row bean is always set, whatever the CDP source choice.
        rf.setNewCdpSelectedSrc(new SourceBean());

        // CDP filters
        ArrayList cdpFilters = bs.Zj();
        ArrayList cdpFiltersBean = new ArrayList();
        for (int i = 0; cdpFilters != null && i < cdpFilters.size(); i++)
        {
            // CDP filters are copied exactly like the backup filters above, into their own list.
            id filter = (id) cdpFilters.get(i);
            String filterType = filter.ac();
            String filterPattern = filter.vc();
            String pathType = filter.lc();
            String pathTo = filter.cc();
            boolean regex = filter.fc();
            boolean include = filter.hc();
            boolean updateFile = filter.kc();
            boolean caseSensitive = filter.oc();
            ArrayList filePaths = new ArrayList(filter.rc());

            FilterBean bean = new FilterBean(filterType, filterPattern, pathType, pathTo, regex, include, updateFile, caseSensitive, filePaths);
            cdpFiltersBean.add(bean);
        }
        rf.setCdpFilters(cdpFiltersBean);

        rf.setScheduleHost(bs.Nj());
    }

    /**
     * Fills the weekday and month checkboxes of the incremental delta schedule. Each box is ticked
     * when its type string is not empty, and the type string itself is also kept for the form.
     */
    private void setIncDeltaSchedule(EditAcbBackupSetForm rf, od bs) {
        rf.setIncDeltaDefault(bs.Th());
        // days of week, 0 = Sunday
        rf.setSun(!"".equals(bs.Oh().io(0)));
        rf.setMon(!"".equals(bs.Oh().io(1)));
        rf.setTue(!"".equals(bs.Oh().io(2)));
        rf.setWed(!"".equals(bs.Oh().io(3)));
        rf.setThu(!"".equals(bs.Oh().io(4)));
        rf.setFri(!"".equals(bs.Oh().io(5)));
        rf.setSat(!"".equals(bs.Oh().io(6)));
        rf.setSunType(bs.Oh().io(0));
        rf.setMonType(bs.Oh().io(1));
        rf.setTueType(bs.Oh().io(2));
        rf.setWedType(bs.Oh().io(3));
        rf.setThuType(bs.Oh().io(4));
        rf.setFriType(bs.Oh().io(5));
        rf.setSatType(bs.Oh().io(6));

        // months, 0 = January
        rf.setJan(!"".equals(bs.Rh().Ym(0)));
        rf.setFeb(!"".equals(bs.Rh().Ym(1)));
        rf.setMar(!"".equals(bs.Rh().Ym(2)));
        rf.setApr(!"".equals(bs.Rh().Ym(3)));
        rf.setMay(!"".equals(bs.Rh().Ym(4)));
        rf.setJun(!"".equals(bs.Rh().Ym(5)));
        rf.setJul(!"".equals(bs.Rh().Ym(6)));
        rf.setAug(!"".equals(bs.Rh().Ym(7)));
        rf.setSep(!"".equals(bs.Rh().Ym(8)));
        rf.setOct(!"".equals(bs.Rh().Ym(9)));
        rf.setNov(!"".equals(bs.Rh().Ym(10)));
        rf.setDec(!"".equals(bs.Rh().Ym(11)));
        rf.setJanType(bs.Rh().Ym(0));
        rf.setFebType(bs.Rh().Ym(1));
        rf.setMarType(bs.Rh().Ym(2));
        rf.setAprType(bs.Rh().Ym(3));
        rf.setMayType(bs.Rh().Ym(4));
        rf.setJunType(bs.Rh().Ym(5));
        rf.setJulType(bs.Rh().Ym(6));
        rf.setAugType(bs.Rh().Ym(7));
        rf.setSepType(bs.Rh().Ym(8));
        rf.setOctType(bs.Rh().Ym(9));
        rf.setNovType(bs.Rh().Ym(10));
        rf.setDecType(bs.Rh().Ym(11));

        // A day string of "0" is shown as no day, with a blank date option; any other value
        // selects the "Day" date option and is shown as it is.
        if("0".equals(bs.Rh().Um().Zm()))
        {
            rf.setDayString("");
            rf.setDateOption("");
        }
        else
        {
            rf.setDayString(bs.Rh().Um().Zm());
            rf.setDateOption("Day");
        }
        // The week string and day-of-week string are copied whether or not a day of month is set.
        rf.setWeekString(bs.Rh().Um().po());
        rf.setDayOfWeekString(bs.Rh().Um().do__2());
    }
}

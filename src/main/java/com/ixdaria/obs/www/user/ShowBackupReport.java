/*
 * Builds a user's backup report page: it checks who is logged in and what they may read, then
 * fills a ShowBackupReportForm with the backup sets, the days and times of logged jobs, the chosen
 * job's file statistics and the account's size and quota figures. execute does the login and
 * permission checks, then calls populateReport, which runs loadBackupSets, loadBackupJobs (days,
 * then times), fillDataSizes and fillFileStatistics in that order, each writing into the same
 * form. A missing backup set surfaces as a FileNotFoundException, which execute turns into a
 * single "switchBSet" forward marked with a request attribute. When that marker is present, the
 * report starts from the first day and first time of the set.
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.afc.cpf.User;
import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.afc.util.SizeUtil;
import com.ixdaria.afc.util.TextUtil;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.BackupSetLister;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.FileStatistics;
import com.ixdaria.obs.FileStatisticsCalculator;
import com.ixdaria.obs.LogEntry;
import com.ixdaria.obs.LogPosition;
import com.ixdaria.obs.LogReader;
import com.ixdaria.obs.LoginSession;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.PolicyDefaults;
import com.ixdaria.obs.ReportException;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.www.Resource;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;
import com.ixdaria.obs.www.user.bean.ShowBackupReportForm;
import com.ixdaria.obs.www.user.bean.ShowBackupReportForm.BackupJobListBeanHourMinuteSecond;
import com.ixdaria.obs.www.user.bean.ShowBackupReportForm.BackupJobListBeanYearMonthDay;
import com.ixdaria.obs.www.user.bean.ShowBackupReportForm.BackupSetListBean;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowBackupReport extends StrutsAction
{
	/**
	 * Suffix that marks a CDP entry in a job ID, as in the combined list item "00-00-00-cdp".
	 * populateReport strips it from the job ID before statistics are computed and sets the CDP
	 * flag instead.
	 */
	public static final String CDP = "-cdp";
	
	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) 
	{
		HttpSession session = request.getSession();
		ObsUser user = (ObsUser) session.getAttribute("user");

		// A session whose ID equals the default-setting session ID needs both a "user" and a
		// "system" attribute, and otherwise goes to the system logon page. Any other session needs
		// only "user" and goes to the user logon page. Both logon paths first blank the
		// last-visited-link cookie.
		if(!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
		{
			if (user == null)
			{
				clearLastVisitedLink(request, response);
				return forward(mapping, "user-logon", request, response);
			}
		}
		else
		{
			Object systemInSession = session.getAttribute("system");

			if (user == null || systemInSession == null)
			{
				clearLastVisitedLink(request, response);
				return forward(mapping, "system-logon", request, response);
			}
		}

		// a logged-in user may only view his own report
		String targetUser = request.getParameter("username");
		// An empty or missing username parameter means the report is for the session's own user.
		if (targetUser != null && targetUser.length() > 0 && !user.getLoginName().equals(targetUser))
		{
			return forward(mapping, "multiuser", request, response);
		}

		ShowBackupReportForm showBackup = (ShowBackupReportForm) form;
		boolean reuse = false;
		try
		{
			// The account is fetched again from the backup set manager. It is used only for its
			// login name in the permission check, while populateReport still works on the
			// session's user object.
			ObsUser currentUser = ServerContext.getBackupSetManager().getUser(user.getLoginName(), true);

			PolicyControlManager manager = ServerContext.getPolicyControlManager();
			if(!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
			{
				if (! canAccessReport(request, manager.getUser(currentUser.getLoginName(), false)))
				{
					return forward(mapping, "userCannotAccess", request, response);
				}
			}
			else
			{
				LoginSession systemInSession = (LoginSession) session.getAttribute("system");
				// A system session must pass both the "OBS-MM-10003" read check and the report
				// read check. If no system attribute is present at this point, the permission
				// check is skipped.
				if(systemInSession!=null)
				{
					User obuser = manager.getUser(systemInSession.getLoginName(), true);
					if(  !(Util.canAccess(request, obuser, "OBS-MM-10003", "read") && canAccessReport(request, obuser))) 
					{
						return forward(mapping, "systemCannotAccess", request, response);
					}					
				}
			}
	
			showBackup.setLocaleName(Resource.getLocaleName(request));
			showBackup.setLogKeepingDays(ServerContext.getServerConfig().getLogKeepingDays());

			reuse = false;
			// The "switchBSet" attribute is the marker set in the FileNotFoundException handler
			// below. When it is present, this is the retry pass, so reuse is set and the marker is
			// removed so it is not seen again.
			String s = (String) request.getAttribute("switchBSet");
			if (s != null && s.equals("switchBSet"))
			{
				reuse = true;
				request.removeAttribute("switchBSet");
			}

			populateReport(user, showBackup, request, reuse);

			return forward(mapping, "success", request, response);
		}
		catch(FileNotFoundException ex)
		{
			// Blanking the job and status keeps a stale selection from the missing set out of the
			// next pass.
			showBackup.setBackupJob("");
			showBackup.setStatus("");
			// On a pass that is already a retry, a second missing set ends at "failure" instead of
			// switching again, so the switch happens at most once.
			if (reuse)
			{
				return forward(mapping, "failure", request, response);
			}
			
			request.setAttribute("switchBSet", "switchBSet");
			BackupSetItem backupSet = user.getBackupSet(showBackup.getBackupSetID());
			// If the selected set no longer exists, clearing its ID makes populateReport fall back
			// to the first set in the sorted list.
			if (backupSet == null)
			{
				showBackup.setBackupSetID("");
			}

			return forward(mapping, "switchBSet", request, response);
		}
		catch(Exception e)
		{
			// Any other failure resets the server state and logs the error under the ID resolved
			// from the login name and owner. The exception message is then shown as a global
			// Struts error.
			ServerContext.resetState();
			String logUserName = AccessController.resolveUserId(user.getLoginName(), user.getOwner());
			ServerContext.getLogger().logError("[ShowBackupReport]", e, logUserName, "");
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
			saveErrors(request, errors);			
			return forward(mapping, "failure", request, response);
		}

	}
	
	@SneakyThrows
	private void populateReport(ObsUser user, ShowBackupReportForm showBackup, HttpServletRequest request, boolean reuse) 
	{
		String backupSetId = showBackup.getBackupSetID();
		String backupJob = showBackup.getBackupJob();
		
		Object[] backupSets = loadBackupSets(user, showBackup);
		if (backupSets == null || backupSets.length == 0)
			return;
		
		if (backupSetId == null || backupSetId.equals("")) 
			backupSetId = ((BackupSetListBean) showBackup.getBackupSetList()[0]).getId();
			
		BackupSetItem backupSet = user.getBackupSet(backupSetId);
		if (backupSet == null)
		{
			throw new FileNotFoundException("");
		}

		showBackup.setBackupSetID(backupSetId);
		loadBackupJobs(user, showBackup, backupSetId, request);

		if (showBackup.getBackupJobListYearMonthDay() == null || showBackup.getBackupJobListYearMonthDay().size() == 0)
			return;

		boolean isCdp = false;

		// On the retry pass the first day and its first time are chosen, and the time list is
		// rebuilt for that day. When the first time is the combined CDP item, the job ID ends in
		// "-cdp" and the CDP flag comes from the bean. Otherwise the job ID joins the form's day
		// and time with "-".
		if (reuse)
		{
			ArrayList days = new ArrayList(showBackup.getBackupJobListYearMonthDay());
			BackupJobListBeanYearMonthDay firstDay = (BackupJobListBeanYearMonthDay) days.get(0);
			showBackup.setBackupJobYearMonthDay(firstDay.getId());
			
			loadBackupTimes(user, showBackup, backupSetId, request);
			
			ArrayList times = new ArrayList(showBackup.getBackupJobListHourMinuteSecond());
			BackupJobListBeanHourMinuteSecond firstTime = (BackupJobListBeanHourMinuteSecond) times.get(0);
				
			backupJob = firstDay.getId() + "-" + firstTime.getId();
				
			isCdp = firstTime.getCdp(); 
		}
		else
			backupJob = showBackup.getBackupJobYearMonthDay() + "-" + showBackup.getBackupJobHourMinuteSecond();

		showBackup.setBackupJob(backupJob);

		//fill in the data size belonging to "Backup Set"
		fillDataSizes(user, showBackup);		

		// Example: a day joined with "00-00-00-cdp" ends in "-cdp". The suffix is trimmed with
		// rTrim and the flag is set, so the statistics get the job ID without the suffix.
		if ( backupJob.indexOf(CDP) != -1)
		{
			backupJob = TextUtil.rTrim(backupJob, CDP);
			isCdp = true;
		}
		
		fillFileStatistics(user, showBackup, backupSetId, backupJob, isCdp);
	}

	private void fillFileStatistics(ObsUser user, ShowBackupReportForm showBackup, String backupSetId, String backupJob, boolean isCdp) throws IOException
	{
		FileStatisticsCalculator calc = new FileStatisticsCalculator();
		
		FileStatistics bs = calc.calculate(user,backupSetId,backupJob,isCdp);
		
		showBackup.setNewFileCount(bs.newFileCount);
		showBackup.setNewFileSize( SizeUtil.format(bs.newFileSize));
		
		showBackup.setUpdateFileCount(bs.updateFileCount);
		showBackup.setUpdateFileSize( SizeUtil.format(bs.updateFileSize));
		
		showBackup.setUpdatePmtFileCount(bs.updatePmtFileCount);
		showBackup.setUpdatePmtFileSize( SizeUtil.format(bs.updatePmtFileSize));

		showBackup.setMoveFileCount(bs.moveFileCount);
		showBackup.setMoveFileSize( SizeUtil.format(bs.moveFileSize));
		
		showBackup.setDeleteFileCount(bs.deleteFileCount);
		showBackup.setDeleteFileSize( SizeUtil.format(bs.deleteFileSize));		
		
		showBackup.setCopyFileCount(bs.copyFileCount);
		showBackup.setCopyFileSize( SizeUtil.format(bs.copyFileSize));			

		TimeZone tz = DateUtil.getTimeZoneFromLabel(user.getTimeZone());
		String startTimeStr = "";
		String endTimeStr = "";
		// The date pattern is chosen from four cases, depending on whether the server date and
		// time formats are set. When both are empty, the start uses "yyyy/MM/dd HH:mm" and the end
		// adds " (z)", the zone name. Both are rendered in the user's time zone with US locale
		// symbols.
		if(ServerContext.dateFormat==null|| "".equals(ServerContext.dateFormat))
		{
			if(ServerContext.timeFormat!=null && !"".equals(ServerContext.timeFormat))
			{
				startTimeStr = DateUtil.format(bs.startTime, "yyyy/MM/dd "+ServerContext.timeFormat, Locale.US, tz);
				endTimeStr = DateUtil.format(bs.endTime, "yyyy/MM/dd  "+ServerContext.timeFormat + " (z)", Locale.US, tz);				
			}
			else
			{
				startTimeStr = DateUtil.format(bs.startTime, "yyyy/MM/dd HH:mm", Locale.US, tz);
				endTimeStr = DateUtil.format(bs.endTime, "yyyy/MM/dd HH:mm (z)", Locale.US, tz);								
			}
		}
		else
		{
			if(ServerContext.timeFormat!=null && !"".equals(ServerContext.timeFormat))
			{
				startTimeStr = DateUtil.format(bs.startTime, ServerContext.dateFormat + " "+ServerContext.timeFormat, Locale.US, tz);
				endTimeStr = DateUtil.format(bs.endTime, ServerContext.dateFormat + " "+ServerContext.timeFormat + " (z)", Locale.US, tz);				
			}
			else
			{
				startTimeStr = DateUtil.format(bs.startTime, ServerContext.dateFormat + " HH:mm", Locale.US, tz);
				endTimeStr = DateUtil.format(bs.endTime, ServerContext.dateFormat + " HH:mm (z)", Locale.US, tz);								
			}
			
		}
		showBackup.setStartTime(startTimeStr);
		showBackup.setEndTime(endTimeStr);
		
		showBackup.setStatus(bs.status);
		
		// A missing end time is sent as 0 to the CDP-running check and stored on the form.
		// lastUpdateTime has no such guard.
		long endTime = 0;
		if (bs.endTime != null)
		{
			endTime = bs.endTime.getTime();
		}
		
		showBackup.setCdpRunning(Util.isCdpRunning(isCdp, backupJob, bs.lastUpdateTime.getTime(), endTime));
		showBackup.setCdp(isCdp);
		
		showBackup.setEndTimeInMillSecond(endTime);
		
		// Only cluster backup sets get a final status, computed from the set, the job ID without
		// the suffix, the CDP flag and these statistics.
		if(Util.isCluster(user, backupSetId))
		{
			BackupSetItem bsi = user.getBackupSet(backupSetId);
			int finalStatus = Util.getDagFinalStatus(user, bsi, backupJob, isCdp, bs, false);
			showBackup.setFinalStatus(finalStatus);
		}
	}


	/**
	 * The two listings are merged, but entries of the second listing are checked only against the
	 * first listing. When the first listing is null, the second is not used at all. The IDs are
	 * then sorted, and any ID whose set cannot be fetched is dropped. The form's bean list is
	 * re-sorted by BACKUP_SET_COMPARATOR. The returned array keeps the IDs in sorted order, and
	 * populateReport only checks whether it is empty.
	 */
	private Object[] loadBackupSets(ObsUser user, ShowBackupReportForm form) 
	{
		String[] bsList = null;

		String [] temp = new BackupSetLister().listBackupSets(user);
		
		ArrayList backupSets = new ArrayList();

		if (temp != null)
		{
			for (int i = 0; i < temp.length; i++)
				backupSets.add(temp[i]);
		}

		// add the sets of the second listing that are not in the first one
		String [] moreSets = new BackupSetLister().listBackupSets(user, true);

		if (moreSets != null && temp != null)
		{
			for (int i = 0; i < moreSets.length; i++)
			{
				boolean notContained = true;
				for (int j = 0; j < temp.length; j++)
				{
					if (moreSets[i].equals(temp[j]))
					{
						notContained = false;
						break;
					}
				}

				if (notContained)
					backupSets.add(moreSets[i]);
			}
		}

		if (backupSets.size() > 0)
			bsList = (String []) backupSets.toArray(new String[backupSets.size()]);

		if (bsList != null)
			Arrays.sort(bsList);
		
		ArrayList bsNames   = new ArrayList();
		ArrayList backupSetList = new ArrayList();
		// The list is attached to the form before it is filled, so the form holds the same list
		// object that is built up and sorted below.
		form.setBackupSetList(backupSetList);

		for (int i = 0; bsList != null && i < bsList.length; i++)
		{
			BackupSetItem backupSet = user.getBackupSet(bsList[i]);
			if (backupSet == null)
				continue;

			String backupSetName = backupSet.getName();

			bsNames.add(bsList[i]);
			backupSetList.add(new BackupSetListBean(bsList[i], backupSetName));
		}

		Collections.sort(backupSetList, PolicyDefaults.BACKUP_SET_COMPARATOR);
		
		return bsNames.toArray();
	}

	/**
	 * Days must be loaded before a day is picked, and times only after, because loadBackupTimes
	 * reads the chosen day from the form. A changed backup set resets both the day and the time to
	 * the first entries. A changed day resets only the time.
	 */
	private void loadBackupJobs(ObsUser user, ShowBackupReportForm form, String backupSetId, HttpServletRequest request) throws ReportException 
	{
		loadBackupDays(user, form, backupSetId);

		if (form.getBackupJobYearMonthDay() == null || "".equals(form.getBackupJobYearMonthDay()) || form.getUpdateBackupSet())
		{
			Iterator i = form.getBackupJobListYearMonthDay().iterator();
			if (i.hasNext()) 
				form.setBackupJobYearMonthDay(((BackupJobListBeanYearMonthDay)i.next()).getId());
		}
		
		loadBackupTimes(user, form, backupSetId, request);

		if (form.getBackupJobHourMinuteSecond() == null || "".equals(form.getBackupJobHourMinuteSecond()) || form.getUpdateBackupSet() || form.getUpdateYearMonthDay())
		{
			Iterator i = form.getBackupJobListHourMinuteSecond().iterator();
			if (i.hasNext())
				form.setBackupJobHourMinuteSecond(((BackupJobListBeanHourMinuteSecond)i.next()).getId());
		}
	}

	/**
	 * Collects each distinct day from the set's log, in the order the reader yields them, skipping
	 * entries with an empty date-time or marked as ignored. The ID is the first ten characters,
	 * parsed as yyyy-MM-dd. The label uses the server date format when one is set, and otherwise
	 * equals the ID. Any failure, including a close failure, becomes a ReportException.
	 */
	private void loadBackupDays(ObsUser user, ShowBackupReportForm form, String backupSetId) throws ReportException 
	{
		ArrayList yearMonthDay = new ArrayList();
		try
		{
			LogReader logReader = ServerContext.getBackupSetManager().openLogReader(user, backupSetId, false);
			try
			{
				Iterator i = logReader.iterator();
				while (i.hasNext())
				{
					LogEntry entry = (LogEntry) i.next();
					String dateTime = entry.getDateTime();

					if ("".equals(dateTime))
						continue;

                    if (entry.isIgnored()) {
                        continue;
                    }

					String temp = dateTime.substring(0, 10);

					boolean found = false;
					// This linear scan removes duplicate days, so the cost grows with the number
					// of log entries times the number of distinct days.
					for (int j = 0; j < yearMonthDay.size(); j++)
					{
						if (((BackupJobListBeanYearMonthDay) yearMonthDay.get(j)).getId().equals(temp))
						{
							found = true;
							break;
						}
					}

					if (!found)
					{
						if(ServerContext.dateFormat!=null && !"".equals(ServerContext.dateFormat))
						{
							Date d = DateUtil.parse(temp, "yyyy-MM-dd");
							String label = DateUtil.DateToString(d, ServerContext.dateFormat);
							yearMonthDay.add(new BackupJobListBeanYearMonthDay(temp, label));
						}
						else
							yearMonthDay.add(new BackupJobListBeanYearMonthDay(temp, temp));
					}
				}
				
				form.setBackupJobListYearMonthDay(yearMonthDay);
			}
			finally
			{
				logReader.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ReportException(e.getMessage(), e);
		}
	}

	private void loadBackupTimes(ObsUser user, ShowBackupReportForm form, String backupSetId, HttpServletRequest request) throws ReportException 
	{
		ArrayList hourMinuteSecond = new ArrayList();		

		String yearMonthDay = form.getBackupJobYearMonthDay();
		
		// With no day chosen, the time list is set to empty rather than left as it was.
		if (yearMonthDay == null || "".equals(yearMonthDay))
		{
			form.setBackupJobListHourMinuteSecond(hourMinuteSecond);
			return;
		}
		
		// For a day D, the range runs from D-23-59-59 back to the day before at 23-59-59, covering
		// entries of day D. Calendar handles month and year rollover when subtracting the day.
		java.util.Date fromDate = DateUtil.parse(yearMonthDay.substring(0,10), "yyyy-MM-dd");
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(fromDate);
		cal.add(java.util.Calendar.DATE, -1);

		java.util.Date toDate = cal.getTime();

		String from =  yearMonthDay.substring(0,10); 
		String to = DateUtil.DateToString(toDate, "yyyy-MM-dd");

		from += "-23-59-59";
		to   += "-23-59-59";

		try
		{
			LogReader logReader = ServerContext.getBackupSetManager().openLogReader(user, backupSetId, false);
			try
			{
				Iterator i = logReader.iterator(new LogPosition(from), new LogPosition(to), true);
				while (i.hasNext())
				{
					LogEntry entry = (LogEntry) i.next();
					String dateTime = entry.getDateTime();

					if ("".equals(dateTime))
						continue;

                    if (entry.isIgnored()) {
                        continue;
                    }

					// Every CDP entry of the day maps to the one ID "00-00-00-cdp", added once and
					// marked as CDP. Each non-CDP entry adds its own item, from characters 11 to
					// 19 of the date-time, with no removal of duplicates.
					if(entry.isCdp())
					{
						// all CDP entries of a day share a single list item
						String temp = "00-00-00-cdp";
						boolean found = false;
						for (int j = 0; j < hourMinuteSecond.size(); j++)
						{
							if (temp.equals(((BackupJobListBeanHourMinuteSecond) hourMinuteSecond.get(j)).getId()))
							{
								found = true;
								break;
							}
						}

						if (!found)
						{
							hourMinuteSecond.add(new BackupJobListBeanHourMinuteSecond(temp, true,request));
						}
						
						
					}
					else
					{
						String temp = dateTime.substring(11, 19); 
						hourMinuteSecond.add(new BackupJobListBeanHourMinuteSecond(temp, false,null));
					}
				}
				
				// The times are ordered by BACKUP_TIME_COMPARATOR, so the "first time" that the
				// retry pass and loadBackupJobs select is the first in that order.
				Collections.sort(hourMinuteSecond,PolicyDefaults.BACKUP_TIME_COMPARATOR);
				
				form.setBackupJobListHourMinuteSecond(hourMinuteSecond);
			}
			finally
			{
				logReader.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ReportException(e.getMessage(), e);
		}
	}

	private void fillDataSizes(ObsUser user, ShowBackupReportForm showBackup) 
	{
		//fill in the data size belonging to "Backup Set"
		if (user.getDataSize() > 0L)
		{
			showBackup.setBackupDataSize(SizeUtil.format(user.getDataSize()));
		}
		else
		{
			showBackup.setBackupDataSize(SizeUtil.format(0L));
		}
		
		showBackup.setRetainDataSize(SizeUtil.format(user.getRetainSize()));
	
		if (user.getDataUncompressed() > 0L)
			showBackup.setBackupDataUncompressed(SizeUtil.format(user.getDataUncompressed()));
		else
			showBackup.setBackupDataUncompressed(SizeUtil.format(0L));
	
		showBackup.setRetainDataUncompressed(SizeUtil.format(user.getRetainDataUncompressed()));
		
		showBackup.setBackupQuota(SizeUtil.format(user.getQuota()));
		
		showBackup.setTotalUploadSize(SizeUtil.format(user.getTotalUploadSize()));
		
		// Remaining quota is quota minus data minus retained size, without clamping. Example: a
		// quota of 10 GB with 6 GB of data and 1 GB retained shows 3 GB. A usage above the quota
		// gives a negative value.
		showBackup.setRemainQuota(SizeUtil.format(user.getQuota() - user.getDataSize() - user.getRetainSize()));
	}
	
	/**
	 * Only the "obsLastVisitedLink" cookie is touched. Its value is emptied and it is sent back
	 * with path "/".
	 */
	private void clearLastVisitedLink(HttpServletRequest request, HttpServletResponse response) 
	{
		Cookie cookies[] = request.getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++)
		{
			Cookie cookie = cookies[i];
			if ("obsLastVisitedLink".equals(cookie.getName()))
			{
				cookie.setValue("");
				cookie.setPath("/");
				response.addCookie(cookie);
			}
		}
	}

	/**
	 * Report read access is the "OBS-UR-10001" read permission. Both the user and the system
	 * checks in execute use it.
	 */
	private boolean canAccessReport(HttpServletRequest request, User user)
	{
		return Util.canAccess(request, user, "OBS-UR-10001", "read");
	}
}

/*
 * Serves a Struts API request that returns one user's backup set as an XML-style BackupSet element
 * written to the HTTP response in UTF-8. execute opens the response writer and calls getBackupSet,
 * which checks the system password, validates the LoginName and BackupSetID parameters and looks
 * up the user and backup set through the shared BackupSetManager. writeBackupSet then appends the
 * set's attributes and a fixed sequence of child elements to one StringBuffer, each write helper
 * adding its own elements, and sends the buffer to the writer in a single call. Any exception
 * raised during lookup or building is reported to the client as an err element in place of the
 * BackupSet.
 */
package com.ixdaria.obs.api;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obs.AllowedIp;
import com.ixdaria.obs.BackupCommand;
import com.ixdaria.obs.BackupSetFilter;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.RetentionPolicy;
import com.ixdaria.obs.RetentionSetting;
import com.ixdaria.obs.RetentionTime;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.WeeklySchedule;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.CustomSchedule;
import com.ixdaria.obs.DailySchedule;
import com.ixdaria.obs.DeltaMonthlySchedule;
import com.ixdaria.obs.DeltaWeeklySchedule;
import com.ixdaria.obs.ExtraLocalBackup;
import com.ixdaria.obs.MonthlySchedule;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.RequestException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * getAttrib, writeXMLTag and checkSysPwd are not declared here and come from the ApiStructsAction
 * hierarchy; this class only decides which values go into which elements and in what order.
 */
public class GetBackupSet extends ApiStructsAction
{
 /**
  * Runs the whole lookup and writes the result to a_out; every failure is thrown rather than
  * written here, so execute can turn the message into the err element.
  */
 private void getBackupSet(HttpServletRequest a_httpser, Writer a_out)
           throws Exception
 {
  // The password check runs first, before any parameter is read or any user is looked up.
  checkSysPwd(a_httpser);
  BackupSetManager v_usrMgr = ServerContext.getBackupSetManager();
  
	String v_strUserName = a_httpser.getParameter("LoginName");
	// Null and empty parameters are treated alike, and LoginName is checked before BackupSetID, so
	// a request missing both reports only LoginName.
	if (v_strUserName != null && !("".equals(v_strUserName)))
	{
	 String v_strBSID = a_httpser.getParameter("BackupSetID");
	 if (v_strBSID != null && !("".equals(v_strBSID)))
	 { 
 	 ObsUser v_usrBean = v_usrMgr.getUser(v_strUserName, true);
 	 // A null user ends the request with the no-such-user message before any backup set is looked
 	 // up.
 	 if (v_usrBean == null)
 	  throw new RequestException("[Error] no such user.");

 	 BackupSetItem v_bset = v_usrBean.getBackupSet(v_strBSID);
 	 
 	 // The requested ID is echoed in the message; for example BackupSetID=42 with no match gives:
 	 // Backup Set for ID='42' not found.
 	 if (v_bset == null)
 	 {
 	  throw new RequestException("Backup Set for ID='" + v_strBSID + 
 	                                                  "' not found");
 	 } 
   writeBackupSet(v_bset, a_out); 	  	 
	 }
	 else
	  throw new RequestException("[Error] Parameter BackupSetID is null/empty!");
	}
	else
	 throw new RequestException("[Error] Parameter LoginName is null/empty!");
 }  

 /**
  * Builds the complete element in memory and writes it once at the end, so if any helper throws,
  * nothing of the BackupSet reaches a_out and execute writes only the err element.
  */
 private void writeBackupSet(BackupSetItem a_bset, Writer a_out)
              throws IOException
 {
	StringBuffer v_sbout = new StringBuffer("");
	
	v_sbout.append("<BackupSet");
  v_sbout.append(getAttrib("ID", a_bset.getId()));
  v_sbout.append(getAttrib("Name", a_bset.getName()));
  v_sbout.append(getAttrib("TransferBlockSize", a_bset.getTransferBlockSize()));    
  v_sbout.append(getAttrib("FollowSymbolicLink", a_bset.isFollowSymbolicLink()));
  v_sbout.append(getAttrib("Type", a_bset.getType()));
  v_sbout.append(getAttrib("AdminUsername", a_bset.getAdminUsername()));
  // AdminPassword, and LanPassword below, go through StringUtil.scramblePwd rather than being
  // written as stored; every other value is passed to getAttrib unchanged.
  v_sbout.append(getAttrib("AdminPassword", StringUtil.scramblePwd(a_bset.getAdminPassword())));
  v_sbout.append(getAttrib("WorkingDir", a_bset.getWorkingDir()));
  v_sbout.append(getAttrib("OracleSID", a_bset.getOracleSid()));
  v_sbout.append(getAttrib("Port", a_bset.getPort()));
  v_sbout.append(getAttrib("Host", a_bset.getHost()));
  v_sbout.append(getAttrib("LogRetentionDays", a_bset.getLogRetentionDays()));    
  v_sbout.append(getAttrib("NotesINI", a_bset.getNotesIni()));
  v_sbout.append(getAttrib("BackupSystemState", a_bset.isBackupSystemState()));
  v_sbout.append(getAttrib("LanDomain", a_bset.getLanDomain()));
  v_sbout.append(getAttrib("LanUsername", a_bset.getLanUsername()));
  v_sbout.append(getAttrib("LanPassword", 
                            StringUtil.scramblePwd(a_bset.getLanPassword())));
  v_sbout.append(getAttrib("LastBackupRun", a_bset.getLastBackupRun()));
  v_sbout.append(getAttrib("LastBackupAccess", a_bset.getLastBackupAccess()));  
  v_sbout.append(getAttrib("EnableInFileDelta", a_bset.isInFileDeltaEnabled()));
  v_sbout.append(getAttrib("MinDeltaFileSize", a_bset.getMinDeltaFileSize()));
  v_sbout.append(getAttrib("DeltaBlockSize", a_bset.getDeltaBlockSize()));
  v_sbout.append(getAttrib("MaxNumOfDelta", a_bset.getMaxNumOfDelta()));
  v_sbout.append(getAttrib("MaxDeltaRatio", a_bset.getMaxDeltaRatio()));
  v_sbout.append(getAttrib("EnableShadowCopy", a_bset.isShadowCopyEnabled()));  
  v_sbout.append(getAttrib("EnableOfflineBackup", a_bset.isOfflineBackupEnabled()));
  v_sbout.append(getAttrib("EnableLogoutBackup", a_bset.isLogoutBackupEnabled()));
  v_sbout.append(getAttrib("FullBackup", a_bset.isFullBackup()));
  v_sbout.append(getAttrib("LastBackupCompleted", a_bset.isLastBackupCompleted()));
  v_sbout.append(getAttrib("BackupIntervalDay", a_bset.getBackupIntervalDay()));
  v_sbout.append(getAttrib("BackupIntervalHour", a_bset.getBackupIntervalHour()));    
  v_sbout.append(getAttrib("LogoutType", a_bset.getLogoutType()));
  v_sbout.append(getAttrib("OfflineNotificiationDay", a_bset.getOfflineNotificationDay()));
  v_sbout.append(getAttrib("DeleteTempFile", a_bset.isDeleteTempFile()));
  v_sbout.append(getAttrib("SqlServer", a_bset.getSqlServer()));
  v_sbout.append(getAttrib("DefaultDeltaType", a_bset.getDefaultDeltaType()));
  v_sbout.append(getAttrib("TotalUncompressedDataSize", a_bset.getTotalUncompressedDataSize()));
  v_sbout.append(getAttrib("NumberOfFiles", a_bset.getNumberOfFiles()));
  v_sbout.append(getAttrib("TotalBackupSetSize", a_bset.getTotalBackupSetSize()));
  v_sbout.append(getAttrib("TotalBSetRetainUncompress", a_bset.getTotalRetainUncompressedSize()));
  v_sbout.append(getAttrib("TotalBSetRetainFileNo", a_bset.getTotalRetainFileCount()));
  v_sbout.append(getAttrib("TotalBsetRetainFileSize", a_bset.getTotalRetainFileSize()));
  v_sbout.append(getAttrib("ScheduleHost", a_bset.getScheduleHost()));                                        
  // Closes the opening tag; every child element below is appended between here and the closing tag
  // at the end.
  v_sbout.append(">");
  
  // Children appear in this fixed order: sources, the four schedule kinds, filters, retention, pre
  // and post commands, allowed IPs, the extra local backup and last the two delta schedules. Every
  // helper appends to v_sbout; a_out is also passed to the first twelve, but only the source and
  // filter helpers hand it on, to writeXMLTag.
  writeSelectedSrcs(a_out, a_bset, v_sbout);
  writeDeselectedSrcs(a_out, a_bset, v_sbout);
  writeDailySchedules(a_out, a_bset, v_sbout);
  writeWeeklySchedules(a_out, a_bset, v_sbout);
  writeMonthlySchedules(a_out, a_bset, v_sbout);
  writeCustomSchedules(a_out, a_bset, v_sbout);
  writeFilters(a_out, a_bset, v_sbout);
  writeRetention(a_out, a_bset, v_sbout);
  writePreCmds(a_out, a_bset, v_sbout);
  writePostCmds(a_out, a_bset, v_sbout);
  writeAllowedIPs(a_out, a_bset, v_sbout);
  writeExtraLocalBackup(a_out, a_bset, v_sbout);
  writeDeltaWeeklySchedules(v_sbout, a_bset);
  writeDeltaMonthlySchedules(v_sbout, a_bset);

  v_sbout.append("</BackupSet>");
  a_out.write(v_sbout.toString());
 }

 /**
  * Emits exactly one self-closing ExtraLocalBackup element carrying its five settings.
  */
 private void writeExtraLocalBackup(Writer a_out, BackupSetItem a_bset, StringBuffer
  	       a_sb)
 {
  ExtraLocalBackup a_localBkConfig = a_bset.getExtraLocalBackup();
  a_sb.append("<"); 
	a_sb.append("ExtraLocalBackup");
	a_sb.append(getAttrib("ENABLED", a_localBkConfig.isEnabled()));
	a_sb.append(getAttrib("Zip", a_localBkConfig.isZip()));
	a_sb.append(getAttrib("BackupTo", a_localBkConfig.getBackupTo()));
	a_sb.append(getAttrib("SkipOffsiteBackup", a_localBkConfig.isSkipOffsiteBackup()));
	a_sb.append(getAttrib("SetLocalCopyPermission", 
	            a_localBkConfig.isSetLocalCopyPermission()));
	a_sb.append("/>");
 }
  
 /**
  * Writes one AllowedIP element per entry; the null test sits in the loop condition, so a null
  * list and an empty list both produce no elements.
  */
 private void writeAllowedIPs(Writer a_out, BackupSetItem a_bset, StringBuffer
  	       a_sb)
 {
  ArrayList v_aip = a_bset.getAllowedIps();
  for (int i = 0; v_aip != null && i < v_aip.size();i++)
  {
   // Entries come from a raw ArrayList and are cast, so an entry of another type throws
   // ClassCastException and the request ends as an err element.
   AllowedIp a_allowIP = (AllowedIp) v_aip.get(i); 
	 a_sb.append("<"); 
	 a_sb.append("AllowedIP");
	 a_sb.append(getAttrib("ID", a_allowIP.getId()));
	 a_sb.append(getAttrib("StartIP", a_allowIP.getStartIp()));
	 a_sb.append(getAttrib("EndIP", a_allowIP.getEndIp()));
	 a_sb.append("/>");
  }
 } 
  
 /**
  * Same shape as writePreCmds but reads getPostBackupCommands and tags each entry
  * PostBackupCommand; a null list yields nothing.
  */
 private void writePostCmds(Writer a_out, BackupSetItem a_bset, StringBuffer
  	       a_sb)
 {
  ArrayList v_postcmds = a_bset.getPostBackupCommands();
  for (int i = 0; v_postcmds != null && i < v_postcmds.size();i++)
  {
   BackupCommand a_postCmd = (BackupCommand) v_postcmds.get(i);  
  
	 a_sb.append("<"); 
	 a_sb.append("PostBackupCommand");
	 a_sb.append(getAttrib("ID", a_postCmd.getId()));
	 a_sb.append(getAttrib("Name", a_postCmd.getName()));
	 a_sb.append(getAttrib("Path", a_postCmd.getPath()));
	 a_sb.append(getAttrib("WorkingDir", a_postCmd.getWorkingDir()));
	 a_sb.append("/>"); 
  }
 }            

 /**
  * One PreBackupCommand element per command, with ID, Name, Path and WorkingDir.
  */
 private void writePreCmds(Writer a_out, BackupSetItem a_bset, StringBuffer a_sb)
 {
  ArrayList v_pre = a_bset.getPreBackupCommands();
  for (int i = 0; v_pre != null && i < v_pre.size();i++)
  {
   BackupCommand a_preCmd = (BackupCommand) v_pre.get(i);
	 a_sb.append("<"); 
	 a_sb.append("PreBackupCommand");
	 a_sb.append(getAttrib("ID", a_preCmd.getId()));
	 a_sb.append(getAttrib("Name", a_preCmd.getName()));
	 a_sb.append(getAttrib("Path", a_preCmd.getPath()));
	 a_sb.append(getAttrib("WorkingDir", a_preCmd.getWorkingDir()));
	 a_sb.append("/>");
	}
 }

 /**
  * Emits one RetentionPolicy element with Unit and Period, left open so the settings written by
  * writeRetentionTimeList nest inside it.
  */
 private void writeRetention(Writer a_out, BackupSetItem a_bset, StringBuffer a_sb)
 {
  RetentionPolicy a_rpolicy = a_bset.getRetentionPolicy();
  a_sb.append("<"); 
	a_sb.append("RetentionPolicy");
	a_sb.append(getAttrib("Unit", a_rpolicy.getUnit()));
	a_sb.append(getAttrib("Period", a_rpolicy.getPeriod()));
	a_sb.append(">");
	writeRetentionTimeList(a_out, a_bset, a_rpolicy, a_sb);
	a_sb.append("</"); 
	a_sb.append("RetentionPolicy");
	a_sb.append(">");
 }

 /**
  * Each RetentionSetting becomes an open element holding one Setting child per entry of its
  * getTimes list and is then closed, giving RetentionPolicy, RetentionSetting, Setting nesting.
  */
 private void writeRetentionTimeList(Writer a_out, BackupSetItem a_bset, RetentionPolicy a_rp, 
  	               StringBuffer a_sb)
 {
  ArrayList v_rs = a_rp.getSettings();
  for (int i = 0; i < v_rs.size();i++)
  {
   RetentionSetting a_rsetting = (RetentionSetting)v_rs.get(i);
	 a_sb.append("<"); 
	 a_sb.append("RetentionSetting");
	 a_sb.append(getAttrib("ID", a_rsetting.getId()));
	 a_sb.append(getAttrib("Name", a_rsetting.getName()));
	 a_sb.append(getAttrib("OverlapSensitive", a_rsetting.isOverlapSensitive()));
	 a_sb.append(">");
 	 writeTimeList(a_out, a_rsetting.getTimes(), a_sb);
	 a_sb.append("</RetentionSetting>");	 
	}
 }

 /**
  * Writes one self-closing Setting element per RetentionTime, with its type and copy count, the
  * seven weekday flags and the Day, Week, Month and Year values.
  */
 private void writeTimeList(Writer a_out, ArrayList a_rt, StringBuffer
		      	        a_sb)
 {
  for (int i = 0; i < a_rt.size();i++)
  {
   RetentionTime a_rtime = (RetentionTime)a_rt.get(i); 	
	 a_sb.append("<"); 
	 a_sb.append("Setting");
	 a_sb.append(getAttrib("ID", a_rtime.getId()));
	 a_sb.append(getAttrib("Name", a_rtime.getName()));
	 a_sb.append(getAttrib("Type", a_rtime.getType()));
	 a_sb.append(getAttrib("NumOfCopiesToKeep", a_rtime.getNumOfCopiesToKeep()));
	 a_sb.append(getAttrib("DateType", a_rtime.getDateType()));
	 a_sb.append(getAttrib("Sun", a_rtime.isSun()));
	 a_sb.append(getAttrib("Mon", a_rtime.isMon()));
	 a_sb.append(getAttrib("Tue", a_rtime.isTue()));
	 a_sb.append(getAttrib("Wed", a_rtime.isWed()));
	 a_sb.append(getAttrib("Thu", a_rtime.isThu()));
	 a_sb.append(getAttrib("Fri", a_rtime.isFri()));
	 a_sb.append(getAttrib("Sat", a_rtime.isSat()));
	 a_sb.append(getAttrib("Day", a_rtime.getDay()));
	 a_sb.append(getAttrib("Week", a_rtime.getWeek()));
	 a_sb.append(getAttrib("Month", a_rtime.getMonth()));
	 a_sb.append(getAttrib("Year", a_rtime.getYear()));
	 a_sb.append("/>");
	}
 }

 /**
  * Each Filter element is left open after its attributes so its patterns can be nested inside; a
  * null pattern list gives a Filter with only its closing tag and no Pattern children.
  */
 private void writeFilters(Writer a_out, BackupSetItem a_bset, StringBuffer a_sb)
 {
  ArrayList v_filters = a_bset.getFilters();
  for (int i = 0; v_filters != null && i < v_filters.size();i++)
  {
   BackupSetFilter a_filter = (BackupSetFilter) v_filters.get(i);

	 a_sb.append("<"); 
	 a_sb.append("Filter");
	 a_sb.append(getAttrib("ID", a_filter.getId()));
	 a_sb.append(getAttrib("Name", a_filter.getName()));    
	 a_sb.append(getAttrib("Type", a_filter.getType()));
	 a_sb.append(getAttrib("TopDir", a_filter.getTopDir()));    
	 a_sb.append(getAttrib("Include", a_filter.isInclude()));    
	 a_sb.append(getAttrib("Only", a_filter.isOnly()));
	 a_sb.append(getAttrib("ApplyToDir", a_filter.isApplyToDir()));
	 a_sb.append(getAttrib("ApplyToFile", a_filter.isApplyToFile()));
	 a_sb.append(">");
   
   ArrayList v_pattern = a_filter.getPatterns();
   for (int j = 0; v_pattern != null && j < v_pattern.size();j++)
    writeXMLTag(a_out, "Pattern", (String)v_pattern.get(j), a_sb);
    
	 a_sb.append("</Filter>");
	}  
 }

 /**
  * Each selected source path becomes its own SelectedSource element through writeXMLTag; a null
  * list writes none.
  */
 private void writeSelectedSrcs(Writer a_out, BackupSetItem a_bset, StringBuffer
 	              a_sb)
 {  
  ArrayList v_selsrc = a_bset.getSelectedSources();
  for (int i = 0; v_selsrc != null && i < v_selsrc.size();i++)
   writeXMLTag(a_out, "SelectedSource", (String)v_selsrc.get(i), a_sb);
 }
  
 /**
  * Each deselected source path becomes one DeseletedSource element; a null list writes none.
  */
 private void writeDeselectedSrcs(Writer a_out, BackupSetItem a_bset, StringBuffer
 	              a_sb)
 {  
  ArrayList v_desrc = a_bset.getDeselectedSources();
  for (int i = 0; v_desrc != null && i < v_desrc.size();i++)
   writeXMLTag(a_out, "DeseletedSource", (String)v_desrc.get(i), a_sb);
 }
  
 /**
  * Hour, Minute and Duration come from the schedule's getTime object, so each DailySchedule
  * element carries its time window next to its BackupType.
  */
 private void writeDailySchedules(Writer a_out, BackupSetItem a_bset, StringBuffer
 	              a_sb)
 { 
  ArrayList v_ds = a_bset.getDailySchedules();
  for (int i = 0; v_ds != null && i < v_ds.size();i++)
  {
   DailySchedule a_dschedule = (DailySchedule)v_ds.get(i);

	 a_sb.append("<"); 
	 a_sb.append("DailySchedule");
	 a_sb.append(getAttrib("ID", a_dschedule.getId()));
	 a_sb.append(getAttrib("Name", a_dschedule.getName()));
	 a_sb.append(getAttrib("Hour", a_dschedule.getTime().getHour()));
	 a_sb.append(getAttrib("Minute", a_dschedule.getTime().getMinute()));
	 a_sb.append(getAttrib("Duration", a_dschedule.getTime().getDuration()));
	 a_sb.append(getAttrib("BackupType", a_dschedule.getBackupType()));
	 a_sb.append("/>"); 
  } 
 } 

 private void writeWeeklySchedules(Writer a_out, BackupSetItem a_bset, StringBuffer
 	              a_sb)
 {
  ArrayList v_ws = a_bset.getWeeklySchedules();
  // An empty list still produces one placeholder WeeklySchedule with empty ID, Name, time and
  // BackupType and every day false, so whenever this method completes the output holds at least
  // one WeeklySchedule element.
  if (v_ws.size() < 1)
  {
	 	 a_sb.append("<");
 	 	 a_sb.append("WeeklySchedule");
	 	 a_sb.append(getAttrib("ID", ""));
   	 a_sb.append(getAttrib("Name", ""));
	 	 a_sb.append(getAttrib("Sun", false));
	 	 a_sb.append(getAttrib("Mon", false));
	 	 a_sb.append(getAttrib("Tue", false));
	 	 a_sb.append(getAttrib("Wed", false));
	 	 a_sb.append(getAttrib("Thu", false));
	 	 a_sb.append(getAttrib("Fri", false));
	 	 a_sb.append(getAttrib("Sat", false));
	 	 a_sb.append(getAttrib("Hour", ""));
	 	 a_sb.append(getAttrib("Minute", ""));
	 	 a_sb.append(getAttrib("Duration", ""));
	 	 a_sb.append(getAttrib("BackupType", ""));
		 a_sb.append("/>");
  }
  else
  {
    
   for (int i = 0; v_ws != null && i < v_ws.size();i++)
   {
    WeeklySchedule a_wschedule = (WeeklySchedule)v_ws.get(i);
	  a_sb.append("<");
    // getDays is read by index, 0 for Sunday through 6 for Saturday; for example
    // {false,true,false,true,false,true,false} writes Mon, Wed and Fri as true and the other four
    // as false. An array shorter than seven throws ArrayIndexOutOfBoundsException and the request
    // ends as an err element.
    boolean[] v_dom_day_arr = a_wschedule.getDays();   
	  
	  a_sb.append("WeeklySchedule");
	  a_sb.append(getAttrib("ID", a_wschedule.getId()));
	  a_sb.append(getAttrib("Name", a_wschedule.getName()));
	  a_sb.append(getAttrib("Sun", v_dom_day_arr[0]));
	  a_sb.append(getAttrib("Mon", v_dom_day_arr[1]));
	  a_sb.append(getAttrib("Tue", v_dom_day_arr[2]));
	  a_sb.append(getAttrib("Wed", v_dom_day_arr[3]));
	  a_sb.append(getAttrib("Thu", v_dom_day_arr[4]));
	  a_sb.append(getAttrib("Fri", v_dom_day_arr[5]));
	  a_sb.append(getAttrib("Sat", v_dom_day_arr[6]));
	  a_sb.append(getAttrib("Hour", a_wschedule.getTime().getHour()));
	  a_sb.append(getAttrib("Minute", a_wschedule.getTime().getMinute()));
	  a_sb.append(getAttrib("Duration", a_wschedule.getTime().getDuration()));
	  a_sb.append(getAttrib("BackupType", a_wschedule.getBackupType()));
	  a_sb.append("/>");
    	
   } 
  } 
 } 
   
 /**
  * Monthly schedules are written under the tag MonthSchedule, each carrying Occurrence, Criteria
  * and Date alongside the time window and BackupType.
  */
 private void writeMonthlySchedules(Writer a_out, BackupSetItem a_bset, StringBuffer
 	              a_sb)
 {
  ArrayList v_ms = a_bset.getMonthlySchedules();
  for (int i = 0; v_ms != null && i < v_ms.size();i++)
  {
   MonthlySchedule a_mschedule = (MonthlySchedule)v_ms.get(i);

	 a_sb.append("<"); 
	 a_sb.append("MonthSchedule");
	 a_sb.append(getAttrib("ID", a_mschedule.getId()));
	 a_sb.append(getAttrib("Name", a_mschedule.getName()));
	 a_sb.append(getAttrib("Occurrence", a_mschedule.getOccurrence()));
	 a_sb.append(getAttrib("Criteria", a_mschedule.getCriteria()));
	 a_sb.append(getAttrib("Date", a_mschedule.getDate()));
	 a_sb.append(getAttrib("Hour", a_mschedule.getTime().getHour()));
	 a_sb.append(getAttrib("Minute", a_mschedule.getTime().getMinute()));
	 a_sb.append(getAttrib("Duration", a_mschedule.getTime().getDuration()));
	 a_sb.append(getAttrib("BackupType", a_mschedule.getBackupType()));

	 a_sb.append("/>");
	}   
 } 

 /**
  * Custom schedules carry a Date plus the time window; a null list writes no CustomSchedule
  * element.
  */
 private void writeCustomSchedules(Writer a_out, BackupSetItem a_bset, StringBuffer
 	              a_sb)
 {
  ArrayList v_cs = a_bset.getCustomSchedules();
  for (int i = 0; v_cs != null && i < v_cs.size();i++)
  {
   CustomSchedule a_cschedule = (CustomSchedule)v_cs.get(i);

	 a_sb.append("<"); 
	 a_sb.append("CustomSchedule");
	 a_sb.append(getAttrib("ID", a_cschedule.getId()));
	 a_sb.append(getAttrib("Name", a_cschedule.getName()));
	 a_sb.append(getAttrib("BackupType", a_cschedule.getBackupType()));
	 a_sb.append(getAttrib("Date", a_cschedule.getDate()));
	 a_sb.append(getAttrib("Hour", a_cschedule.getTime().getHour()));
	 a_sb.append(getAttrib("Minute", a_cschedule.getTime().getMinute()));
	 a_sb.append(getAttrib("Duration", a_cschedule.getTime().getDuration()));    
	 a_sb.append("/>");   
	}  
 } 

 /**
  * Writes exactly one DeltaWeeklySchedule element whose seven attributes take getTypes entries 0
  * to 6 in the order Sun to Sat.
  */
 private void writeDeltaWeeklySchedules(StringBuffer a_sb, 
                                        BackupSetItem a_bset)
 {
  DeltaWeeklySchedule a_delta_week = a_bset.getDeltaWeeklySchedule();
	a_sb.append("<"); 
	String[] v_delta_week = a_delta_week.getTypes();
	a_sb.append("DeltaWeeklySchedule");
	a_sb.append(getAttrib("Sun", v_delta_week[0]));
	a_sb.append(getAttrib("Mon", v_delta_week[1]));
	a_sb.append(getAttrib("Tue", v_delta_week[2]));
	a_sb.append(getAttrib("Wed", v_delta_week[3]));
	a_sb.append(getAttrib("Thu", v_delta_week[4]));
	a_sb.append(getAttrib("Fri", v_delta_week[5]));
	a_sb.append(getAttrib("Sat", v_delta_week[6]));
	a_sb.append("/>"); 
 }

 /**
  * Writes exactly one DeltaMonthlySchedule element: Date, Occurrence and Criteria come from
  * getMonthOption, and the twelve month attributes take getTypes entries 0 for JAN through 11 for
  * DEC, so entry 4 appears as MAY.
  */
 private void writeDeltaMonthlySchedules(StringBuffer a_sb, 
                                        BackupSetItem a_bset)
 {
  DeltaMonthlySchedule a_delta_month = a_bset.getDeltaMonthlySchedule();
	a_sb.append("<"); 
	String[] v_delta_mon = a_delta_month.getTypes();
	
	a_sb.append("DeltaMonthlySchedule");
	
	a_sb.append(getAttrib("Date", 
	    a_delta_month.getMonthOption().getDate()));
	a_sb.append(getAttrib("Occurrence", 
	    a_delta_month.getMonthOption().getOccurrence()));    
	a_sb.append(getAttrib("Criteria", 
	    a_delta_month.getMonthOption().getCriteria()));

	a_sb.append(getAttrib("JAN", v_delta_mon[0]));
	a_sb.append(getAttrib("FEB", v_delta_mon[1]));
	a_sb.append(getAttrib("MAR", v_delta_mon[2]));
	a_sb.append(getAttrib("APR", v_delta_mon[3]));
	a_sb.append(getAttrib("MAY", v_delta_mon[4]));
	a_sb.append(getAttrib("JUN", v_delta_mon[5]));
	a_sb.append(getAttrib("JUL", v_delta_mon[6]));
	a_sb.append(getAttrib("AUG", v_delta_mon[7]));    
	a_sb.append(getAttrib("SEP", v_delta_mon[8]));
	a_sb.append(getAttrib("OCT", v_delta_mon[9]));
	a_sb.append(getAttrib("NOV", v_delta_mon[10]));
	a_sb.append(getAttrib("DEC", v_delta_mon[11]));
	a_sb.append("/>"); 
 }
  
 /**
  * Returns null so Struts forwards nowhere, leaving the body written here as the whole reply.
  */
 public ActionForward execute(ActionMapping mapping, 
                              ActionForm form, 
                              HttpServletRequest request,
	                            HttpServletResponse response)
 {
  
 	try
  {
   // Set before any body is written, since headers cannot change once the response is committed.
   response.setContentType("text/plain");
   // The body is encoded as UTF-8 through this writer, which wraps the servlet stream directly, so
   // closing it also closes the response stream.
   Writer v_pw = new OutputStreamWriter(response.getOutputStream(), 
                                        "UTF8");
   try
   {   
	  getBackupSet(request, v_pw);      
   }
   catch(Exception e)
   {
    // Errors from lookup or building are sent as text, e.g. a missing LoginName yields
    // <err>[Error] Parameter LoginName is null/empty!</err>; the message is inserted as getMessage
    // returns it, and a null message appears as the text null.
    v_pw.write(MessageFormat.format("<err>{0}</err>", 
                                           e.getMessage()));
   }
   finally
   {
    // Closing in finally flushes the writer's buffered bytes after both a normal write and an err
    // element; without it buffered output could be lost.
    v_pw.close();
   }
  }
  catch (Exception e)
  {
   // Failures outside the inner handler, such as getOutputStream, creating the writer, or the
   // write and close calls themselves, land here and are rethrown unchanged as if unchecked, so
   // execute needs no throws clause.
   throw GetBackupSet.<RuntimeException>sneakyThrow(e);
  }   
  // Reached only after the response has been written and closed.
  return null;  
 }

 // Rethrows a checked exception without declaring it.
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(
                                        Throwable a_thrown) throws T
 {
  // The cast to T is erased at runtime, so no check happens and a_thrown itself propagates; the
  // RuntimeException return type only lets callers write throw sneakyThrow(e) so the compiler
  // treats that path as ending.
  throw (T) a_thrown;
 }
}

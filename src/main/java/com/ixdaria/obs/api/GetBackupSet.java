package com.ixdaria.obs.api;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obs.bd;
import com.ixdaria.obs.ca;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ea;
import com.ixdaria.obs.ed;
import com.ixdaria.obs.id;
import com.ixdaria.obs.ja;
import com.ixdaria.obs.jd;
import com.ixdaria.obs.la;
import com.ixdaria.obs.od;
import com.ixdaria.obs.qa;
import com.ixdaria.obs.rd;
import com.ixdaria.obs.td;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.xa;
import com.ixdaria.obs.RequestException;
import com.ixdaria.obs.z;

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

public class GetBackupSet extends ApiStructsAction
{
 private void getBackupSet(HttpServletRequest a_httpser, Writer a_out)
           throws Exception
 {
  checkSysPwd(a_httpser);
  BackupSetManager v_usrMgr = ServerContext.getBackupSetManager();
  
	String v_strUserName = a_httpser.getParameter("LoginName");
	if (v_strUserName != null && !("".equals(v_strUserName)))
	{
	 String v_strBSID = a_httpser.getParameter("BackupSetID");
	 if (v_strBSID != null && !("".equals(v_strBSID)))
	 { 
 	 ObsUser v_usrBean = v_usrMgr.Sid(v_strUserName, true);
 	 if (v_usrBean == null)
 	  throw new RequestException("[Error] no such user.");

 	 od v_bset = v_usrBean.getBackupSet(v_strBSID);
 	 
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

 private void writeBackupSet(od a_bset, Writer a_out)
              throws IOException
 {
	StringBuffer v_sbout = new StringBuffer("");
	
	v_sbout.append("<BackupSet");
  v_sbout.append(getAttrib("ID", a_bset.Jf()));
  v_sbout.append(getAttrib("Name", a_bset.Mf()));
  v_sbout.append(getAttrib("TransferBlockSize", a_bset.Qf()));    
  v_sbout.append(getAttrib("FollowSymbolicLink", a_bset.Sf()));
  v_sbout.append(getAttrib("Type", a_bset.rg()));
  v_sbout.append(getAttrib("AdminUsername", a_bset.tg()));
  v_sbout.append(getAttrib("AdminPassword", StringUtil.scramblePwd(a_bset.wg())));
  v_sbout.append(getAttrib("WorkingDir", a_bset.yg()));
  v_sbout.append(getAttrib("OracleSID", a_bset.Pg()));
  v_sbout.append(getAttrib("Port", a_bset.Ag()));
  v_sbout.append(getAttrib("Host", a_bset.Vg()));
  v_sbout.append(getAttrib("LogRetentionDays", a_bset.Lg()));    
  v_sbout.append(getAttrib("NotesINI", a_bset.Cg()));
  v_sbout.append(getAttrib("BackupSystemState", a_bset.Eg()));
  v_sbout.append(getAttrib("LanDomain", a_bset.hg()));
  v_sbout.append(getAttrib("LanUsername", a_bset.kg()));
  v_sbout.append(getAttrib("LanPassword", 
                            StringUtil.scramblePwd(a_bset.og())));
  v_sbout.append(getAttrib("LastBackupRun", a_bset.bg()));
  v_sbout.append(getAttrib("LastBackupAccess", a_bset.eg()));  
  v_sbout.append(getAttrib("EnableInFileDelta", a_bset.kh()));
  v_sbout.append(getAttrib("MinDeltaFileSize", a_bset.hh()));
  v_sbout.append(getAttrib("DeltaBlockSize", a_bset.oh()));
  v_sbout.append(getAttrib("MaxNumOfDelta", a_bset.rh()));
  v_sbout.append(getAttrib("MaxDeltaRatio", a_bset.th()));
  v_sbout.append(getAttrib("EnableShadowCopy", a_bset.wh()));  
  v_sbout.append(getAttrib("EnableOfflineBackup", a_bset.Gh()));
  v_sbout.append(getAttrib("EnableLogoutBackup", a_bset.yh()));
  v_sbout.append(getAttrib("FullBackup", a_bset.zh()));
  v_sbout.append(getAttrib("LastBackupCompleted", a_bset.Eh()));
  v_sbout.append(getAttrib("BackupIntervalDay", a_bset.Dh()));
  v_sbout.append(getAttrib("BackupIntervalHour", a_bset.Nh()));    
  v_sbout.append(getAttrib("LogoutType", a_bset.Ih()));
  v_sbout.append(getAttrib("OfflineNotificiationDay", a_bset.Bh()));
  v_sbout.append(getAttrib("DeleteTempFile", a_bset.Jh()));
  v_sbout.append(getAttrib("SqlServer", a_bset.Kh()));
  v_sbout.append(getAttrib("DefaultDeltaType", a_bset.Th()));
  v_sbout.append(getAttrib("TotalUncompressedDataSize", a_bset.Wh()));
  v_sbout.append(getAttrib("NumberOfFiles", a_bset.pj()));
  v_sbout.append(getAttrib("TotalBackupSetSize", a_bset.vj()));
  v_sbout.append(getAttrib("TotalBSetRetainUncompress", a_bset.ej()));
  v_sbout.append(getAttrib("TotalBSetRetainFileNo", a_bset.hj()));
  v_sbout.append(getAttrib("TotalBsetRetainFileSize", a_bset.mj()));
  v_sbout.append(getAttrib("ScheduleHost", a_bset.Nj()));                                        
  v_sbout.append(">");
  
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

 private void writeExtraLocalBackup(Writer a_out, od a_bset, StringBuffer
  	       a_sb)
 {
  bd a_localBkConfig = a_bset.Tg();
  a_sb.append("<"); 
	a_sb.append("ExtraLocalBackup");
	a_sb.append(getAttrib("ENABLED", a_localBkConfig.uc()));
	a_sb.append(getAttrib("Zip", a_localBkConfig.xc()));
	a_sb.append(getAttrib("BackupTo", a_localBkConfig.zc()));
	a_sb.append(getAttrib("SkipOffsiteBackup", a_localBkConfig.Dc()));
	a_sb.append(getAttrib("SetLocalCopyPermission", 
	            a_localBkConfig.Nc()));
	a_sb.append("/>");
 }
  
 private void writeAllowedIPs(Writer a_out, od a_bset, StringBuffer
  	       a_sb)
 {
  ArrayList v_aip = a_bset.Rg();
  for (int i = 0; v_aip != null && i < v_aip.size();i++)
  {
   td a_allowIP = (td) v_aip.get(i); 
	 a_sb.append("<"); 
	 a_sb.append("AllowedIP");
	 a_sb.append(getAttrib("ID", a_allowIP.ok()));
	 a_sb.append(getAttrib("StartIP", a_allowIP.rk()));
	 a_sb.append(getAttrib("EndIP", a_allowIP.tk()));
	 a_sb.append("/>");
  }
 } 
  
 private void writePostCmds(Writer a_out, od a_bset, StringBuffer
  	       a_sb)
 {
  ArrayList v_postcmds = a_bset.Xg();
  for (int i = 0; v_postcmds != null && i < v_postcmds.size();i++)
  {
   ed a_postCmd = (ed) v_postcmds.get(i);  
  
	 a_sb.append("<"); 
	 a_sb.append("PostBackupCommand");
	 a_sb.append(getAttrib("ID", a_postCmd.Mc()));
	 a_sb.append(getAttrib("Name", a_postCmd.Qc()));
	 a_sb.append(getAttrib("Path", a_postCmd.Rc()));
	 a_sb.append(getAttrib("WorkingDir", a_postCmd.Tc()));
	 a_sb.append("/>"); 
  }
 }            

 private void writePreCmds(Writer a_out, od a_bset, StringBuffer a_sb)
 {
  ArrayList v_pre = a_bset.Wg();
  for (int i = 0; v_pre != null && i < v_pre.size();i++)
  {
   ed a_preCmd = (ed) v_pre.get(i);
	 a_sb.append("<"); 
	 a_sb.append("PreBackupCommand");
	 a_sb.append(getAttrib("ID", a_preCmd.Mc()));
	 a_sb.append(getAttrib("Name", a_preCmd.Qc()));
	 a_sb.append(getAttrib("Path", a_preCmd.Rc()));
	 a_sb.append(getAttrib("WorkingDir", a_preCmd.Tc()));
	 a_sb.append("/>");
	}
 }

 private void writeRetention(Writer a_out, od a_bset, StringBuffer a_sb)
 {
  jd a_rpolicy = a_bset.pg();
  a_sb.append("<"); 
	a_sb.append("RetentionPolicy");
	a_sb.append(getAttrib("Unit", a_rpolicy.yf()));
	a_sb.append(getAttrib("Period", a_rpolicy.Pf()));
	a_sb.append(">");
	writeRetentionTimeList(a_out, a_bset, a_rpolicy, a_sb);
	a_sb.append("</"); 
	a_sb.append("RetentionPolicy");
	a_sb.append(">");
 }

 private void writeRetentionTimeList(Writer a_out, od a_bset, jd a_rp, 
  	               StringBuffer a_sb)
 {
  ArrayList v_rs = a_rp.Ff();
  for (int i = 0; i < v_rs.size();i++)
  {
   ja a_rsetting = (ja)v_rs.get(i);
	 a_sb.append("<"); 
	 a_sb.append("RetentionSetting");
	 a_sb.append(getAttrib("ID", a_rsetting.Lo()));
	 a_sb.append(getAttrib("Name", a_rsetting.Co()));
	 a_sb.append(getAttrib("OverlapSensitive", a_rsetting.Fo()));
	 a_sb.append(">");
 	 writeTimeList(a_out, a_rsetting.Jo(), a_sb);
	 a_sb.append("</RetentionSetting>");	 
	}
 }

 private void writeTimeList(Writer a_out, ArrayList a_rt, StringBuffer
		      	        a_sb)
 {
  for (int i = 0; i < a_rt.size();i++)
  {
   qa a_rtime = (qa)a_rt.get(i); 	
	 a_sb.append("<"); 
	 a_sb.append("Setting");
	 a_sb.append(getAttrib("ID", a_rtime.Gq()));
	 a_sb.append(getAttrib("Name", a_rtime.Eq()));
	 a_sb.append(getAttrib("Type", a_rtime.Bq()));
	 a_sb.append(getAttrib("NumOfCopiesToKeep", a_rtime.Iq()));
	 a_sb.append(getAttrib("DateType", a_rtime.Nq()));
	 a_sb.append(getAttrib("Sun", a_rtime.mq()));
	 a_sb.append(getAttrib("Mon", a_rtime.Dq()));
	 a_sb.append(getAttrib("Tue", a_rtime.zq()));
	 a_sb.append(getAttrib("Wed", a_rtime.xq()));
	 a_sb.append(getAttrib("Thu", a_rtime.uq()));
	 a_sb.append(getAttrib("Fri", a_rtime.sq()));
	 a_sb.append(getAttrib("Sat", a_rtime.qq()));
	 a_sb.append(getAttrib("Day", a_rtime.jq()));
	 a_sb.append(getAttrib("Week", a_rtime.gq()));
	 a_sb.append(getAttrib("Month", a_rtime.eq()));
	 a_sb.append(getAttrib("Year", a_rtime.bq()));
	 a_sb.append("/>");
	}
 }

 private void writeFilters(Writer a_out, od a_bset, StringBuffer a_sb)
 {
  ArrayList v_filters = a_bset.Wf();
  for (int i = 0; v_filters != null && i < v_filters.size();i++)
  {
   id a_filter = (id) v_filters.get(i);

	 a_sb.append("<"); 
	 a_sb.append("Filter");
	 a_sb.append(getAttrib("ID", a_filter.ac()));
	 a_sb.append(getAttrib("Name", a_filter.vc()));    
	 a_sb.append(getAttrib("Type", a_filter.cc()));
	 a_sb.append(getAttrib("TopDir", a_filter.lc()));    
	 a_sb.append(getAttrib("Include", a_filter.fc()));    
	 a_sb.append(getAttrib("Only", a_filter.hc()));
	 a_sb.append(getAttrib("ApplyToDir", a_filter.kc()));
	 a_sb.append(getAttrib("ApplyToFile", a_filter.oc()));
	 a_sb.append(">");
   
   ArrayList v_pattern = a_filter.rc();
   for (int j = 0; v_pattern != null && j < v_pattern.size();j++)
    writeXMLTag(a_out, "Pattern", (String)v_pattern.get(j), a_sb);
    
	 a_sb.append("</Filter>");
	}  
 }

 private void writeSelectedSrcs(Writer a_out, od a_bset, StringBuffer
 	              a_sb)
 {  
  ArrayList v_selsrc = a_bset.Tf();
  for (int i = 0; v_selsrc != null && i < v_selsrc.size();i++)
   writeXMLTag(a_out, "SelectedSource", (String)v_selsrc.get(i), a_sb);
 }
  
 private void writeDeselectedSrcs(Writer a_out, od a_bset, StringBuffer
 	              a_sb)
 {  
  ArrayList v_desrc = a_bset.Uf();
  for (int i = 0; v_desrc != null && i < v_desrc.size();i++)
   writeXMLTag(a_out, "DeseletedSource", (String)v_desrc.get(i), a_sb);
 }
  
 private void writeDailySchedules(Writer a_out, od a_bset, StringBuffer
 	              a_sb)
 { 
  ArrayList v_ds = a_bset.vg();
  for (int i = 0; v_ds != null && i < v_ds.size();i++)
  {
   ca a_dschedule = (ca)v_ds.get(i);

	 a_sb.append("<"); 
	 a_sb.append("DailySchedule");
	 a_sb.append(getAttrib("ID", a_dschedule.Ea()));
	 a_sb.append(getAttrib("Name", a_dschedule.Fa()));
	 a_sb.append(getAttrib("Hour", a_dschedule.no().nr()));
	 a_sb.append(getAttrib("Minute", a_dschedule.no().ir()));
	 a_sb.append(getAttrib("Duration", a_dschedule.no().br()));
	 a_sb.append(getAttrib("BackupType", a_dschedule.jr()));
	 a_sb.append("/>"); 
  } 
 } 

 private void writeWeeklySchedules(Writer a_out, od a_bset, StringBuffer
 	              a_sb)
 {
  ArrayList v_ws = a_bset.ig();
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
    rd a_wschedule = (rd)v_ws.get(i);
	  a_sb.append("<");
    boolean[] v_dom_day_arr = a_wschedule.jk();   
	  
	  a_sb.append("WeeklySchedule");
	  a_sb.append(getAttrib("ID", a_wschedule.Ea()));
	  a_sb.append(getAttrib("Name", a_wschedule.Fa()));
	  a_sb.append(getAttrib("Sun", v_dom_day_arr[0]));
	  a_sb.append(getAttrib("Mon", v_dom_day_arr[1]));
	  a_sb.append(getAttrib("Tue", v_dom_day_arr[2]));
	  a_sb.append(getAttrib("Wed", v_dom_day_arr[3]));
	  a_sb.append(getAttrib("Thu", v_dom_day_arr[4]));
	  a_sb.append(getAttrib("Fri", v_dom_day_arr[5]));
	  a_sb.append(getAttrib("Sat", v_dom_day_arr[6]));
	  a_sb.append(getAttrib("Hour", a_wschedule.fk().nr()));
	  a_sb.append(getAttrib("Minute", a_wschedule.fk().ir()));
	  a_sb.append(getAttrib("Duration", a_wschedule.fk().br()));
	  a_sb.append(getAttrib("BackupType", a_wschedule.jr()));
	  a_sb.append("/>");
    	
   } 
  } 
 } 
   
 private void writeMonthlySchedules(Writer a_out, od a_bset, StringBuffer
 	              a_sb)
 {
  ArrayList v_ms = a_bset.lg();
  for (int i = 0; v_ms != null && i < v_ms.size();i++)
  {
   z a_mschedule = (z)v_ms.get(i);

	 a_sb.append("<"); 
	 a_sb.append("MonthSchedule");
	 a_sb.append(getAttrib("ID", a_mschedule.Ea()));
	 a_sb.append(getAttrib("Name", a_mschedule.Fa()));
	 a_sb.append(getAttrib("Occurrence", a_mschedule.La()));
	 a_sb.append(getAttrib("Criteria", a_mschedule.Ba()));
	 a_sb.append(getAttrib("Date", a_mschedule.Ia()));
	 a_sb.append(getAttrib("Hour", a_mschedule.Va().nr()));
	 a_sb.append(getAttrib("Minute", a_mschedule.Va().ir()));
	 a_sb.append(getAttrib("Duration", a_mschedule.Va().br()));
	 a_sb.append(getAttrib("BackupType", a_mschedule.jr()));

	 a_sb.append("/>");
	}   
 } 

 private void writeCustomSchedules(Writer a_out, od a_bset, StringBuffer
 	              a_sb)
 {
  ArrayList v_cs = a_bset.Gg();
  for (int i = 0; v_cs != null && i < v_cs.size();i++)
  {
   xa a_cschedule = (xa)v_cs.get(i);

	 a_sb.append("<"); 
	 a_sb.append("CustomSchedule");
	 a_sb.append(getAttrib("ID", a_cschedule.Ea()));
	 a_sb.append(getAttrib("Name", a_cschedule.Fa()));
	 a_sb.append(getAttrib("BackupType", a_cschedule.jr()));
	 a_sb.append(getAttrib("Date", a_cschedule.gr()));
	 a_sb.append(getAttrib("Hour", a_cschedule.er().nr()));
	 a_sb.append(getAttrib("Minute", a_cschedule.er().ir()));
	 a_sb.append(getAttrib("Duration", a_cschedule.er().br()));    
	 a_sb.append("/>");   
	}  
 } 

 private void writeDeltaWeeklySchedules(StringBuffer a_sb, 
                                        od a_bset)
 {
  ea a_delta_week = a_bset.Oh();
	a_sb.append("<"); 
	String[] v_delta_week = a_delta_week.lo();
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

 private void writeDeltaMonthlySchedules(StringBuffer a_sb, 
                                        od a_bset)
 {
  la a_delta_month = a_bset.Rh();
	a_sb.append("<"); 
	String[] v_delta_mon = a_delta_month.Wm();
	
	a_sb.append("DeltaMonthlySchedule");
	
	a_sb.append(getAttrib("Date", 
	    a_delta_month.Um().Zm()));
	a_sb.append(getAttrib("Occurrence", 
	    a_delta_month.Um().po()));    
	a_sb.append(getAttrib("Criteria", 
	    a_delta_month.Um().do__2()));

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
  
 public ActionForward execute(ActionMapping mapping, 
                              ActionForm form, 
                              HttpServletRequest request,
	                            HttpServletResponse response)
 {
  
 	try
  {
   response.setContentType("text/plain");
   Writer v_pw = new OutputStreamWriter(response.getOutputStream(), 
                                        "UTF8");
   try
   {   
	  getBackupSet(request, v_pw);      
   }
   catch(Exception e)
   {
    v_pw.write(MessageFormat.format("<err>{0}</err>", 
                                           e.getMessage()));
   }
   finally
   {
    v_pw.close();
   }
  }
  catch (Exception e)
  {
   throw GetBackupSet.<RuntimeException>sneakyThrow(e);
  }   
  return null;  
 }

 // Rethrows a checked exception without declaring it.
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(
                                        Throwable a_thrown) throws T
 {
  throw (T) a_thrown;
 }
}

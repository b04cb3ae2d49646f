/*
 * Serves a restore request by authenticating the user and streaming, as gzip-compressed UTF-8 XML,
 * the backup entries that the request's selection and deselection parameters pick out. execute
 * reads the parameters and chooses a point-in-time listing when a backup job is named, and a
 * normal listing otherwise. Each listing walks the backup set's tree recursively, decides for
 * every child whether it is selected or only partly selected, and writes folder, file and
 * version-chain entries. A temporary index database, created for each listing and deleted
 * afterwards, records which ancestor folders have already been written when filename matching is
 * on. Delta files are expanded into a chain of older versions that reaches back to a full copy.
 */
package com.ixdaria.obs.www.restore.obm55;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileNotFoundException;
import com.ixdaria.afc.bfs.BackupFileXmlWriter;
import com.ixdaria.afc.bfs.BfsConstants;
import com.ixdaria.afc.bfs.BfsException;
import com.ixdaria.afc.bfs.LinkInfo;
import com.ixdaria.afc.bfs.MatchingOption;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obs.BackupFileService;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.LogEntry;
import com.ixdaria.obs.LogPosition;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ClosableIterator;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.SystemUserManager;
import com.ixdaria.obs.IndexDatabase;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.SpecialFileHelper;
import com.ixdaria.obs.StringKey;
import com.ixdaria.obs.StringValue;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.LogReader;
import com.ixdaria.obs.www.Util;
import com.ixdaria.obs.www.restore.AbstractRestore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action whose reply is written straight into the response. All per-request state is passed
 * down as method arguments rather than held in fields: the parameters, the output writer and the
 * temporary index database.
 */
public class StartRestore extends AbstractRestore
{
	/**
	 * Seven, the length of the "Current" marker stripped from point-in-time selection strings.
	 */
	private static final int CURRENT_LENGTH = "Current".length();
	/**
	 * Nineteen, the width of one date-time suffix in point-in-time selection strings; a selection
	 * may carry two of these after its path.
	 */
	private static final int DATE_TIME_LENGTH = "yyyy-MM-dd-HH-mm-ss".length();
	private static final int TIMESTAMP_LENGTH = "yyyyMMddHHmmssSSS".length();
	/**
	 * Handles one restore request from start to finish and returns null, because the whole reply
	 * is streamed. Once the output stream is open, any failure is reported inside the XML as an
	 * Err element rather than as an HTTP error. Failures before that point, and failures while
	 * closing, leave the method through rethrow.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			BackupSetManager backupSetManager = ServerContext.getBackupSetManager();
			String sLoginName = request.getParameter("LOGIN");
			String sPassword = request.getParameter("PWD");
			String sBackupSet = request.getParameter("BSET");
			// A non-empty BJOB selects the point-in-time listing; RJOB is only logged and passed
			// to recordRestore.
			String sBackupJob = request.getParameter("BJOB");
			String sRestoreJob = request.getParameter("RJOB");
			String remoteAddr = Util.getRemoteAddr(request);	
			String version = request.getParameter("ver");
			// Version strings are compared as text: "0.5" and "0.6" enable the newer protocol,
			// while "0.4", an absent ver and an empty ver do not.
			boolean bV5Protocol = version != null && !"".equals(version) && version.compareTo("0.5") >= 0;
			// bHasVer is true whenever the ver parameter is present, even when it is empty, so it
			// can differ from bV5Protocol.
			boolean bHasVer = false;
			if (version != null)
				bHasVer = true;

			ObsUser obsUser = null;
			// The resolved value is passed to authenticate and used to find the user's log file.
			String sLocale = AccessController.resolveUserId(sLoginName, request.getServerName());
			// Selections come from the parameters S1, S2, ... and deselections from D1, D2, ...;
			// see getSelections.
			List selections = getSelections(request, "S");
			List deselections = getSelections(request, "D");
			initRequest(request);
			// The body is binary because the XML below is gzip-compressed.
			response.setContentType("application/octet-stream");
			OutputStream out = null;
			Writer w = null;
			try
			{
				// The writer is opened and the start tag written before authentication, so an
				// authentication failure is still reported between the start and end tags.
				out = new GZIPOutputStream(response.getOutputStream());
				w = new OutputStreamWriter(out, "UTF8");
				writeStartTag(w);

				obsUser = backupSetManager.authenticate(sLoginName, sPassword, sLocale);
				// Missing matching parameters default to empty strings, so the equals checks and
				// the debug message below never see null.
				String sUseMatching = "";
				String sMatchPattern = "";
				String sMatchType = "";
				String sMatchTarget = "";
				Locale locale = getLocale(request);
				BackupSetItem backupSet = null;
				MatchingOption matchingOption = null;
				if (request.getParameter("useMatching") != null)
					sUseMatching = request.getParameter("useMatching");
				if (request.getParameter("matchPattern") != null)
					sMatchPattern = request.getParameter("matchPattern");
				if (request.getParameter("matchType") != null)
					sMatchType = request.getParameter("matchType");
				if (request.getParameter("matchTarget") != null)
					sMatchTarget = request.getParameter("matchTarget");
				// Only the value "F" turns matching on, and the backup set is fetched here only to
				// supply its match scope. Any other value, including an empty one, gives the
				// no-argument MatchingOption, whose isEnabled result the listings consult.
				if ("F".equals(sUseMatching))
				{
					backupSet = obsUser.getBackupSet(sBackupSet);
					matchingOption = new MatchingOption(true, sMatchPattern, sMatchType, sMatchTarget, locale, backupSet.getMatchScope());
				}
				else
					matchingOption = new MatchingOption();
				// The debug line masks the password and appends each selection and deselection as
				// S0, D0, ..., numbered from zero, unlike the one-based request parameters.
				if (DebugSettings.debugRestore)
				{
					String msg = "Login name = '" + sLoginName + "', " +
							"Password = '********', " +
							"Backupset = '" + sBackupSet + "', " +
							"Backup job = '" + sBackupJob + "', " +
							"Restore job = '" + sRestoreJob + "', " +
							"IP = '" + remoteAddr + "'";
					for (int i = 0; i < selections.size(); i++)
						msg += ", S" + i + " = '" + selections.get(i).toString() + "'";
					for (int i = 0; i < deselections.size(); i++)
						msg += ", D" + i + " = '" + deselections.get(i).toString() + "'";					
					// Pattern details are logged whenever useMatching is present, even when it is
					// not "F" and matching stays off.
					if (!"".equals(sUseMatching) )
						msg += ", Pattern = '" + sMatchPattern + "', " +
						   		"Type = '" + sMatchType + "', " +
							 	"Target = '" + sMatchTarget + "'";
					String sLogFileName = SystemUserManager.getLogFileName(sLoginName, sLocale);
					ServerContext.getLogger().logInfo("[Debug:StartRestore] " + msg, sLogFileName, "");
				}
				if (sBackupJob != null && !"".equals(sBackupJob))
					listPointInTime(obsUser, sBackupSet, sBackupJob, selections, deselections, w, bV5Protocol, bHasVer, matchingOption);
				else
					listBackupFiles(obsUser, sBackupSet, selections, deselections, w, bV5Protocol, bHasVer, matchingOption);
				// The restore is recorded only after the listing has finished without throwing.
				backupSetManager.recordRestore(obsUser, sRestoreJob, remoteAddr, sBackupSet);
			}
			catch (Exception eError)
			{
				// The error is logged to the user's log file and then sent to the client as text
				// wrapped in Err tags.
				String sLogFileName = SystemUserManager.getLogFileName(sLoginName, sLocale);
				ServerContext.getLogger().logError("[StartRestore]", eError, sLogFileName, "");
				// The writer is flushed before raw bytes go straight to the gzip stream, so any
				// characters it buffered land before the error text instead of after it.
				w.flush();
				out.write("<Err>".getBytes());
				// When the exception carries no message, its class name is sent instead.
				String msg = eError.getMessage();
				if (msg == null)
					out.write(eError.getClass().getName().getBytes());
				else
					out.write(msg.getBytes());
				out.write("</Err>".getBytes());
			}
			finally
			{
				// Runs on success and on error, so the client receives a closed document; closing
				// the writer also finishes the gzip stream beneath it.
				writeEndTag(w);
				if (w != null)
					w.close();
				if (out != null)
					out.close();
			}
			// Returning null tells Struts the response is already complete and that no forward
			// should be followed.
			return null;
		}
		catch (Throwable t)
		{
			// checked exceptions pass through unchanged without being declared
			throw rethrow(t);
		}
	}

	/**
	 * Starts the point-in-time walk at the root path "". It first creates a temporary index
	 * database under ServerContext.tempDir, named from the current time in milliseconds. Every
	 * recursive call shares this database to remember the ancestor folders already written, and
	 * finally deletes it whether or not the walk succeeds.
	 */
	private void listPointInTime(ObsUser obsUser, String sBackupSet, String sBackupJob, List selections, List deselections, 
						Writer w, boolean bV5Protocol, boolean bHasVer, MatchingOption option) throws IOException
	{
		String sDir = "";			
		IndexDatabase dd = IndexDatabase.open(ServerContext.tempDir, "Parents" + new Long(System.currentTimeMillis()).toString(), StringKey.class, StringValue.class, true);
		try
		{
			listBackupFilePIT(obsUser, sBackupSet, sBackupJob, sDir, selections, deselections, w, bV5Protocol, bHasVer, option, dd);
		}
		finally
		{
			dd.delete();
		}
	}

	/**
	 * Lists one directory as of the given backup job and writes entries for the children the
	 * selections pick out, recursing into folders that are selected or partly selected. With
	 * matching off, folder entries are written directly. With matching on, a folder appears only
	 * as an ancestor of a selected file, written from the dd-tracked stack below. Delta files are
	 * written as version chains and all other files as single entries.
	 */
	private void listBackupFilePIT(ObsUser obsUser, String sBackupSet, String sRightAfterJob, 
																   String sDir, List selections, List deselections,
																   Writer w, boolean bV5Protocol, boolean bHasVer,
																   MatchingOption option,
																   IndexDatabase dd) throws IOException
	{
		if (DebugSettings.debugRestore)
		{
			String msg = "[StartRestore.listBackupFilePIT] sRightAfterJob=''" + sRightAfterJob + "'' sDir=''" + sDir + "''";
			String sLogFileName = SystemUserManager.getLogFileName(obsUser.getLoginName(), obsUser.getOwner());
			ServerContext.getLogger().logInfo("[Debug:StartRestore] " + msg, sLogFileName, "");
		}
		String sRootPath = obsUser.getUserHome();
		BackupFileService fileService = ServerContext.getBackupFileService();
		// The finally block closes this iterator when it is a ClosableIterator, including when a
		// recursive call throws.
		Iterator iBackupFileIter = fileService.listFilesPIT(sRootPath, sBackupSet, sRightAfterJob, sDir, option, "");
		try
		{
			// Reset for each directory listed, so the ancestor folders are written at most once
			// per directory, just before its first selected file.
			boolean bParentsAppended = false;
			while (iBackupFileIter.hasNext())
			{
				BackupFile bfChild = (BackupFile)iBackupFileIter.next();

				boolean bSelected = isSelectedPIT(bfChild, selections, deselections);
				boolean bPartial = isPartiallySelectedPIT(bfChild, selections, deselections);
				// When the backup set always includes special files, special files and folders are
				// forced selected after both checks, which also overrides any deselection that
				// covered them.
				if (obsUser.getBackupSet(sBackupSet).alwaysIncludesSpecialFiles())
				{
					if (SpecialFileHelper.isSpecialFile(bfChild.getFullPath()) ||
							SpecialFileHelper.isSpecialFolder(bfChild.getFullPath()))
					{
						bSelected = true;
					}
				}
				if (DebugSettings.debugRestore)
				{
					String msg = "[StartRestore.listBackupFilePIT] bfChild=''" + bfChild + "'' bSelected=" + bSelected + " bPartial=" + bPartial;
					String sLogFileName = SystemUserManager.getLogFileName(obsUser.getLoginName(), obsUser.getOwner());
					ServerContext.getLogger().logInfo("[Debug:StartRestore] " + msg, sLogFileName, "");
				}

				// A child that is neither selected nor partly selected is skipped together with
				// its whole subtree.
				if (bSelected || bPartial)
				{
					String sName = bfChild.getFullPath();
					if (bfChild.isFolder())
					{
						// A partly selected folder is only descended into and not written, so the
						// client receives just the path down to the selected items.
						if (bSelected && !option.isEnabled())
							BackupFileXmlWriter.writeEntry(w, sBackupSet, bfChild, bV5Protocol, bHasVer);
						listBackupFilePIT(obsUser, sBackupSet, sRightAfterJob, sName, selections, deselections, w, bV5Protocol, bHasVer, option, dd);
					}
					else
					{
						if (bSelected)
						{
							// With matching on, no folder entries were written on the way down.
							// The ancestors of this file's directory are therefore written here,
							// before the first selected file.
							if (option.isEnabled() && !bParentsAppended)
							{
								String sDir2 = bfChild.getDirectory();
								if (sDir2 != null)
								{
									java.util.Stack stack = new java.util.Stack();
									// The backup set log is read from db/BackupSet under the user
									// home, and only its first entry's date-time is kept. If
									// opening or reading fails, the value stays empty and the
									// requested job is used as the suffix.
									File fBackupSet = new File(obsUser.getUserHome(), "db");
									fBackupSet = new File(fBackupSet, "BackupSet");
									String sFirstBackupSet = "";
									try
									{
                                        IndexDatabase dbBackupSet = IndexDatabase.open(
                                                fBackupSet,
                                                sBackupSet,
                                                LogPosition.class,
                                                LogEntry.class,
                                                false);
										try
										{
											Iterator iBackupSetIter = dbBackupSet.valueIterator();
											if (iBackupSetIter.hasNext())
											{
												LogEntry bsEntry = (LogEntry)iBackupSetIter.next();
												sFirstBackupSet = bsEntry.getDateTime();
											}
										}
										finally
										{
											dbBackupSet.close();
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									// Walks from the file's directory up through its parents until
									// getParent returns null. Only directories not yet in dd are
									// pushed, and each is recorded at once. Popping then writes
									// them root first. For "/a/b/c", with every ancestor above
									// "/a/b" already recorded, the stack holds "/a/b/c" then
									// "/a/b", so "/a/b" is written first.
									do
									{
										if (!dd.containsKey(new StringKey(sDir2)))
										{
											stack.push(sDir2);
											dd.put(new StringKey(sDir2), new StringValue(""));
										}
	   								sDir2 = FileUtil.getParent(sDir2);
									}
									while (sDir2 != null);
									while (!stack.isEmpty())
									{
										String sDir1 = (String)stack.pop();
										// A folder is looked up under "Current" when the requested
										// job sorts at or after the log's first date-time, and
										// under the job itself otherwise. An empty first date-time
										// always keeps the job.
										String sSuffix = sRightAfterJob;
										if (sFirstBackupSet.length() > 0 &&
												sRightAfterJob.compareTo(sFirstBackupSet) >= 0)
										{
											sSuffix = "Current";
										}
										BackupFile bf = null;
										try
										{
											bf = fileService.getBackupFile(sRootPath, sBackupSet, sSuffix, sDir1, "T", sRightAfterJob);
										}
										catch (BackupFileNotFoundException dbEx1)
										{
											// The lookup falls back first to "Current", then to
											// each backup job that sorts after the requested one,
											// "Current" excepted, and stops at the first that
											// holds the folder. A folder found nowhere is not
											// written but stays recorded in dd.
											if (!"Current".equals(sSuffix))
											{
												try
												{
													bf = fileService.getBackupFile(sRootPath, sBackupSet, "Current", sDir1, "T", sRightAfterJob);
												}
												catch (BackupFileNotFoundException dbEx2)
												{
													Iterator iBackupSetIter = ServerContext.getBackupFileService().getBackupJobs(obsUser.getUserHome(), sBackupSet).iterator();
													while (iBackupSetIter.hasNext() && bf == null)
													{
														String sBackupSet2 = (String)iBackupSetIter.next();
														if (sBackupSet2.compareTo(sRightAfterJob) > 0 &&
																!sBackupSet2.equals("Current"))
														{
															try
															{
																bf = ServerContext.getBackupFileService().getBackupFile(obsUser.getUserHome(), sBackupSet, sBackupSet2, sDir1, "T", sRightAfterJob);
															}
															catch (BackupFileNotFoundException dbEx3)
															{
															}
														}
													}
												}
											}
										}
										if (bf != null)
											BackupFileXmlWriter.writeEntry(w, sBackupSet, bf, bV5Protocol, bHasVer);
									}
									// Set even when some ancestor lookups found nothing, so later
									// files in this directory do not repeat the walk.
									bParentsAppended = true;
								}
							}
	            // A plain file is written as one entry. Delta and linked delta files need their
	            // chain back to a full version, which writeFileVersions builds.
	            if (!bfChild.isDelta() &&
	                !bfChild.isLinkedDelta())
	            {
								BackupFileXmlWriter.writeFileEntry(w, sBackupSet, bfChild, bV5Protocol, bHasVer, true, true);
	            }
	            else
								writeFileVersions(obsUser, sBackupSet, bfChild, w, bV5Protocol, bHasVer);
						} // bSelected
					} // if directory
				}
			} // while
		}
		finally
		{
			if (iBackupFileIter instanceof ClosableIterator)
				((ClosableIterator)iBackupFileIter).close();
		}
	}

/*
 * Normal restore file listing
 */
	private void listBackupFiles(ObsUser obsUser, String sBackupSet, List selections, List deselections, Writer w, boolean bV5Protocol, boolean bHasVer, MatchingOption option) throws IOException
	{
		// Normal counterpart of listPointInTime. A fresh, time-named dd database records the
		// ancestor folders written across the whole recursive walk and is deleted afterwards.
		String sDir = "";			
		IndexDatabase dd = IndexDatabase.open(ServerContext.tempDir, "Parents" + new Long(System.currentTimeMillis()).toString(), 
				StringKey.class, StringValue.class, 
				true);
		try
		{
			listBackupFile(obsUser, sBackupSet, sDir, selections, deselections, w, bV5Protocol, bHasVer, option, dd);
		}
		finally
		{
			dd.delete();
		}
	}

	/**
	 * Counterpart of listBackupFilePIT for the normal listing. It lists a directory through
	 * listFiles, checks each child with isSelected and isPartiallySelected, recurses into selected
	 * or partial folders and writes entries in the same way. There are three differences. The
	 * folder-lookup suffix is the child's in-backup-job rather than a requested job. The
	 * last-resort search tries every job except "Current". Single files are written with both
	 * trailing flags false.
	 */
	private void listBackupFile(ObsUser obsUser, String sBackupSet, String sDir, List selections, List deselections, Writer w, boolean bV5Protocol, boolean bHasVer, MatchingOption option, IndexDatabase dd) throws IOException
	{
		BackupFileService fileService = ServerContext.getBackupFileService();
		String sDirParent = FileUtil.getParent(sDir);
		if (sDirParent == null)
			sDirParent = "";
		Iterator iBackupFileIter = ServerContext.getBackupFileService().listFiles(obsUser.getUserHome(), sBackupSet, sDir, option, "", "");
		try
		{
			boolean bParentsAppended = false;
			while (iBackupFileIter.hasNext())
			{
				BackupFile bfChild = (BackupFile)iBackupFileIter.next();

				// Both checks take the user home and backup set because they look up the files
				// that the selections name.
				boolean bSelected = isSelected(bfChild, selections, deselections, obsUser.getUserHome(), sBackupSet);
				boolean bPartial = isPartiallySelected(bfChild, selections, deselections, obsUser.getUserHome(), sBackupSet);
				if (obsUser.getBackupSet(sBackupSet).alwaysIncludesSpecialFiles())
				{
					if (SpecialFileHelper.isSpecialFile(bfChild.getFullPath()) ||
							SpecialFileHelper.isSpecialFolder(bfChild.getFullPath()))
					{
						bSelected = true;
					}
				}
				if (bSelected || bPartial)
				{
					String sName = bfChild.getFullPath();
					// The child's in-backup-job decides whether its ancestor folders are fetched
					// from that job or from "Current".
					String sSuffix = bfChild.getInBackupJob();
					if (bfChild.isFolder())
					{
						if (bSelected && !option.isEnabled())
							BackupFileXmlWriter.writeEntry(w, sBackupSet, bfChild, bV5Protocol, bHasVer);
						listBackupFile(obsUser, sBackupSet, sName, selections, deselections, w, bV5Protocol, bHasVer, option, dd);
					}
					else
					{
						if (bSelected)
						{
							if (option.isEnabled() && !bParentsAppended)
							{
								String sDir2 = bfChild.getDirectory();
								if (sDir2 != null)
								{
									java.util.Stack stack = new java.util.Stack();
									String sFirstBackupSet = "";
									try
									{
										// Here the backup set log comes from the backup set
										// manager. Only its first entry's date-time is used, and a
										// failure leaves it empty.
										LogReader dbBackupSet = 
												ServerContext.getBackupSetManager().openLogReader(obsUser, sBackupSet, false);
										try
										{
											Iterator iBackupSetIter = dbBackupSet.iterator();
											if (iBackupSetIter.hasNext())
											{
												LogEntry bsEntry = (LogEntry)iBackupSetIter.next();
												sFirstBackupSet = bsEntry.getDateTime();
											}
										}
										finally
										{
											dbBackupSet.close();
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									do
									{
										if (!dd.containsKey(new StringKey(sDir2)))
										{
											stack.push(sDir2);
											dd.put(new StringKey(sDir2), new StringValue(""));
										}
	   								sDir2 = FileUtil.getParent(sDir2);
									}
									while (sDir2 != null);
									while (!stack.isEmpty())
									{
										String sDir1 = (String)stack.pop();
										String sSuffix2 = sSuffix;
										// As in the point-in-time walk, a job that sorts at or
										// after the log's first date-time is replaced by
										// "Current".
										if (sFirstBackupSet.length() > 0 &&
												sSuffix.compareTo(sFirstBackupSet) >= 0)
										{
											sSuffix2 = "Current";
										}
										BackupFile bf = null;
										try
										{
											bf = fileService.getBackupFile(obsUser.getUserHome(), sBackupSet, sSuffix2, sDir1, "T", "");
										}
										catch (BackupFileNotFoundException dbEx1)
										{
											if (!"Current".equals(sSuffix2))
											{
												try
												{
													bf = fileService.getBackupFile(obsUser.getUserHome(), sBackupSet, "Current", sDir1, "T", "");
												}
												catch (BackupFileNotFoundException dbEx2)
												{
													// As a last resort, every backup job except
													// "Current" is tried, in the order getBackupJobs
													// returns them, until one holds the folder.
													Iterator iBackupSetIter = ServerContext.getBackupFileService().getBackupJobs(obsUser.getUserHome(), sBackupSet).iterator();
													while (iBackupSetIter.hasNext() && bf == null)
													{
														String sBackupSet2 = (String)iBackupSetIter.next();
														if (sBackupSet2.equals("Current"))
															continue;
														try
														{
															bf = ServerContext.getBackupFileService().getBackupFile(obsUser.getUserHome(), sBackupSet, sBackupSet2, sDir1, "T", "");
														}
														catch (BackupFileNotFoundException dbEx3)
														{
														}
													}
												}
											}
										}
										if (bf != null)
											BackupFileXmlWriter.writeEntry(w, sBackupSet, bf, bV5Protocol, bHasVer);
									}
									bParentsAppended = true;
								}
							}
	            if (!bfChild.isDelta() &&
	                !bfChild.isLinkedDelta())
	            {
								BackupFileXmlWriter.writeFileEntry(w, sBackupSet, bfChild, bV5Protocol, bHasVer, false, false);
	            }
	            else
	            {
								writeFileVersions(obsUser, sBackupSet, bfChild, w, bV5Protocol, bHasVer);
	            }
						}
					}
				}
			}
		}
		finally
		{
			if (iBackupFileIter instanceof ClosableIterator)
				((ClosableIterator)iBackupFileIter).close();
		}
	}

	/**
	 * Builds the version chain needed to rebuild a delta file and hands it to writeVersionChain.
	 * The chain holds the file itself, then older versions of the same path, ending at either a
	 * differential with its base full or a full. For a linked file, the versions are looked up
	 * under its link source's path and directory when that source is found. Versions are visited
	 * in the order getAll returns them.
	 */
	protected void writeFileVersions(ObsUser obsUser, String sBackupSet, BackupFile bf, Writer w,
			boolean bV5Protocol, boolean bHasVer)
	{
		// The chain always starts with bf, so it is never empty.
		ArrayList v = new ArrayList(50);
		v.add(bf);
		String sName = bf.getFullPath();
		String sDir = bf.getDirectory();
		String sSuffix = bf.getBackupByJob();
		BackupFileService fileService = ServerContext.getBackupFileService();
		if (bf.isLinked())
		{
			BackupFile oldBf = fileService.getLinkedSource(obsUser.getUserHome(), sBackupSet, bf.getLinkInfo());
			if (oldBf != null)
			{
				sName = oldBf.getFullPath();
				sDir = oldBf.getDirectory();
			}
		}
		Collection c = fileService.getVersions(obsUser.getUserHome(), sBackupSet, sDir, sName).getAll();
		Iterator iIter = c.iterator();
		while (iIter.hasNext())
		{
			BackupFile b2 = (BackupFile)iIter.next();
			// Versions of other paths, deleted versions and link targets are ignored.
			if (!sName.equals(b2.getFullPath()))
				continue;
			if (b2.isDeleted() || b2.isLinkTarget())
				continue;
			// Only versions whose backup-by-job sorts lexicographically before bf's own take part;
			// equal and newer ones are passed over.
			if (sSuffix.compareTo(b2.getBackupByJob()) > 0)
			{
				// A differential ends the chain with itself and, when one exists, the full version
				// whose base timestamp matches its own.
				if ("D".equals(b2.getType()) || b2.isLinkedDifferential())
				{
					v.add(b2);
					BackupFile oldParent = findBaseVersion(b2.getBaseTimestamp(), sName, c);
					if (oldParent != null)
						v.add(oldParent);
					break;
				}
				else if (b2.isFull() || b2.isLinkedFull())
				{
					v.add(b2);
					break;
				}
				// Any other older version is treated as a further delta. While only bf is in the
				// chain and bf is a chained delta, versions are skipped until one whose
				// backup-by-job equals bf's base timestamp. After that, every older delta is
				// added.
				if (v.size() == 1 && bf.isChainedDelta() && !bf.getBaseTimestamp().equals(b2.getBackupByJob()))
					continue;
				v.add(b2);
			}
		}
		writeVersionChain(obsUser, sBackupSet, w, v, bV5Protocol, bHasVer);
	}
	
	/**
	 * Returns the first full or linked full version of the same path whose base timestamp equals
	 * sTarget, or null when there is none.
	 */
	private BackupFile findBaseVersion(String sTarget, String sName, Collection c)
	{
		Iterator iIter = c.iterator();
		while (iIter.hasNext())
		{
			BackupFile b2 = (BackupFile)iIter.next();
			if (!sName.equals(b2.getFullPath()))
				continue;
			if (!(b2.isFull() || b2.isLinkedFull()) ||
				  !sTarget.equals(b2.getBaseTimestamp()))
				continue;
			return b2;
		}
		return null;
	}
	
	/**
	 * Reorders the gathered versions into the chain that is actually written, keyed on the first
	 * entry. A full stands alone. A differential is followed by the first full in the list. Any
	 * other entry is treated as a delta and followed by the versions reached through base
	 * timestamps. A differential without a full, or a delta alone in the list, goes only to
	 * writeSingleVersion, and nothing else is written.
	 */
	private void writeVersionChain(ObsUser obsUser, String sBackupSet, Writer w, ArrayList myVersionChain, boolean bV5Protocol, boolean bHasVer)
	{
		ArrayList newVersionChain = new ArrayList(5);
		Iterator iBackupFileIter = myVersionChain.iterator();
		if (iBackupFileIter.hasNext())
		{
			BackupFile bf = (BackupFile)iBackupFileIter.next();
			if (bf.isFull() || bf.isLinkedFull())
			{
				newVersionChain.add(bf);
			}
			else if ("D".equals(bf.getType()) || bf.isLinkedDifferential())
			{
				BackupFile fullVersion = findFullVersion(myVersionChain);
				if (fullVersion == null)
				{
					writeSingleVersion(w, bf);
					return;
				}
				newVersionChain.add(bf);
				newVersionChain.add(fullVersion);
			}
			else
			{
				if (!iBackupFileIter.hasNext())
				{
					writeSingleVersion(w, bf);
					return;
				}
				newVersionChain.add(bf);
				// One pass over the list links each base in turn. For [d2 with base t1, d1 with
				// job t1 and base t0, f with job t0], it appends d1 after d2, switches bf to d1,
				// then appends f, giving d2, d1, f.
				Iterator iIter = myVersionChain.iterator();
				while (iIter.hasNext())
				{
					BackupFile b2 = (BackupFile)iIter.next();
					if (b2.getBackupByJob().equals(bf.getBaseTimestamp()))
					{
						newVersionChain.add(b2);
						bf = b2;
					}
				}
			}
		}
		// newVersionChain holds at least one entry here, which writeEntries needs.
		writeEntries(obsUser, sBackupSet, w, newVersionChain, bV5Protocol, bHasVer);
	}

	/**
	 * Writes each version paired with the next one in the chain. The last is paired with a copy of
	 * the first entry whose path is "Dummy", type "F", job "Dummy" and size 0. For the chain d2,
	 * d1, f this writes (d2, d1), (d1, f) and (f, Dummy copy). The list must not be empty, because
	 * get(0) is read first.
	 */
	private void writeEntries(ObsUser obsUser, String sBackupSet, Writer w, ArrayList list, boolean bV5Protocol, boolean bHasVer)
	{
		BackupFile bLast = new BackupFile(
				(BackupFile)list.get(0));
		bLast.setFullPath("Dummy");
		bLast.setType("F");
		bLast.setBackupByJob("Dummy");
		bLast.setSize(0);

		int iGreatestIndex = list.size();
		for (int iIndex = 0; iIndex < iGreatestIndex; iIndex++)
		{
			BackupFile bf = (BackupFile)list.get(iIndex);
			// nextEntry returns null only at the last index, where the loop writes the Dummy pair
			// and returns.
			BackupFile bfNext = nextEntry(list, iIndex);
			if (bfNext == null)
			{
				BackupFileXmlWriter.writeVersionEntry(w, sBackupSet, bf, bLast, bV5Protocol, bHasVer, "");
				return;
			}
			BackupFileXmlWriter.writeVersionEntry(w, sBackupSet, bf, bfNext, bV5Protocol, bHasVer, "");
		}
	}

	/**
	 * Returns the element after iIndex, or null when iIndex is the last position.
	 */
	private BackupFile nextEntry(ArrayList list, int iIndex)
	{
		iIndex++;
		if (list.size() > iIndex)
			return (BackupFile)list.get(iIndex);
		return null;
	}

	/**
	 * Returns the first full or linked full version in list order, or null.
	 */
	private BackupFile findFullVersion(ArrayList list)
	{
		Iterator iIter = list.iterator();
		while (iIter.hasNext())
		{
			BackupFile b2 = (BackupFile)iIter.next();
			if (b2.isFull() ||
					b2.isLinkedFull())
				return b2;
		}
		return null;
	}


	/**
	 * Collects the parameters sPrefix1, sPrefix2, ... in order and stops at the first missing
	 * number, so S1 and S3 without S2 yield only S1's value. When the request encoding is unset or
	 * not UTF-8, each value is turned back into its ISO-8859-1 bytes and decoded as UTF-8. If that
	 * throws, the value is kept unchanged.
	 */
	private List getSelections(HttpServletRequest request, String sPrefix)
	{
		String sEncoding = request.getCharacterEncoding();
		boolean bUTF8 = sEncoding != null && 
							(sEncoding.equalsIgnoreCase("utf8") || sEncoding.equalsIgnoreCase("utf-8"));

		ArrayList v = new ArrayList(32);
		int i = 1;
		while (true)
		{
			String sSelTemp = sPrefix + Integer.toString(i);
			String sSelVal = request.getParameter(sSelTemp);
			if (sSelVal == null)
				break;
			if (!bUTF8) 
				try
				{
					sSelVal = new String(sSelVal.getBytes("ISO8859-1"), "UTF8");
				}
				catch (Exception eErr)
				{					
				}			
			v.add(sSelVal);
			i++;
		}
		return v;
	}

	/**
	 * Decides whether a child of the normal listing is restored. Each selection string is parsed
	 * from the end. First comes a type code: two letters for LC or LD, one otherwise. Next is a
	 * second suffix, either "Current", "ALL" or a timestamp compared with the child's
	 * in-backup-job. Then a first suffix, "ALL" or a timestamp compared with the child's
	 * backup-by-job. What remains is the path. Selections can only set the result and deselections
	 * can only clear it.
	 */
	private boolean isSelected(BackupFile bfChild, List selections, List deselections, String sRootPath, String sBackupSet) throws BfsException
	{
		boolean bSelected = false;
		String sName = bfChild.getFullPath();
		String sType = bfChild.getType();
		String sSuffix1 = bfChild.getBackupByJob();
		String sSuffix2 = bfChild.getInBackupJob();
		String sSelPath = "";
		for (int i = 0; i < selections.size(); i++)
		{
			String sSelection = (String)selections.get(i);

			String sSelType = "";
			String sSelSuffix2 = "";
			String sSelSuffix1 = "";
			boolean bAll = false;

			if (sSelection.length() > 0)
			{
				// For a string ending in "LD", the type is "LD" and two characters are removed.
				// For "/a.txtF" the last two characters are "tF", so only "F" is taken.
				sSelType = sSelection.substring(sSelection.length() - 2);
				if ("LC".equals(sSelType) || "LD".equals(sSelType))
					sSelection = sSelection.substring(0, sSelection.length() - 2);
				else
				{
					sSelType = sSelection.substring(sSelection.length() - 1);
					sSelection = sSelection.substring(0, sSelection.length() - 1);
				}
			}

			if (sSelection.endsWith("Current"))
			{
				sSelSuffix2 = sSelection.substring(sSelection.length() - BfsConstants.CURRENT_SUFFIX_LENGTH);
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.CURRENT_SUFFIX_LENGTH);
			}
			else if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
				bAll = true;
			}
			else 
			{
				// The timestamp suffix is stripped only when the string is long enough to hold it;
				// a shorter remainder is kept as the path.
				if (sSelection.length() >= BfsConstants.TIMESTAMP_SUFFIX_LENGTH)
				{
					sSelSuffix2 = sSelection.substring(sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
					sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
				}
			}

			if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
				bAll = true;
			}
			else 
			{
				if (sSelection.length() >= BfsConstants.TIMESTAMP_SUFFIX_LENGTH)
				{
					sSelSuffix1 = sSelection.substring(sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
					sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
				}
			}

			// An empty path selects every child but leaves sSelPath empty, so any deselection that
			// covers the child still clears it.
			if ("".equals(sSelection))
			{
				bSelected = true;
				continue;
			}

			BackupFile bRelated = null;
			// A selection naming one version is looked up first. When that version is missing, its
			// type becomes LC for C and LD otherwise, which changes the type checks below. The
			// lookup result also feeds the link comparison.
			if (bAll == false)
			{
				try
				{					
					bRelated = ServerContext.getBackupFileService().getBackupFile(sRootPath, sBackupSet, sSelSuffix2, sSelection, sSelType, sSelSuffix1);
				}
				catch (BackupFileNotFoundException dbDeleted)
				{
					if ("C".equals(sSelType) || "CD".equals(sSelType))
						sSelType = "LC";
					else
						sSelType = "LD";
				}
			}

			// A linked child or link target is selected when its parsed link info names exactly
			// the looked-up file: the same full path, backup-by-job timestamp, in-backup-job and
			// type.
			if (bfChild.isLinked() ||
					bfChild.isLinkTarget())
			{
				LinkInfo linkInfo = LinkInfo.parse(bfChild.getLinkInfo());
				if (bRelated != null &&
						linkInfo.getFullName().equals(bRelated.getFullPath()) &&
						linkInfo.getTimestamp().equals(bRelated.getBackupByJob()) &&
						linkInfo.getBackupJob().equals(bRelated.getInBackupJob()) &&
						linkInfo.getType().equals(bRelated.getType()))
				{
					bSelected = true;
				}
			}
			// Once the child is selected, the remaining selections are still parsed and looked up
			// but cannot change the outcome.
			if (bSelected == false)
			{
				// An exact selection needs matching type codes (see isSameType) and an equal path.
				// Each suffix it gives must equal the child's, and an empty suffix matches any
				// value.
				if (isSameType(sSelType, sType))						
				{
					if (sSelSuffix1.equals("") ||
						sSuffix1.equals(sSelSuffix1))
					{
						if (sSelection.equals(sName))
						{
							if (sSelSuffix2.equals("") ||
								sSuffix2.equals(sSelSuffix2))
							{
								sSelPath = sSelection;
								bSelected = true;
							}
						}
					}
				}
				else if ("T".equals(sSelType))
				{
					// startsWith alone would let "/a/b" match "/a/bc". Walking up through
					// FileUtil.getParent only succeeds on a whole path component.
					if (sName.startsWith(sSelection) && sName.length() >= sSelection.length())
					{
						// A tree selection counts only when it is deeper than the path already
						// matched, and it then becomes the new deepest match.
						if (sSelPath.length() < sSelection.length())
						{
							String sSelPathTemp = sName;
							while (sSelPathTemp != null)
							{
								if (sSelPathTemp.equals(sSelection))
								{
									sSelPath = sSelection;
									bSelected = true;
									break;
								}
								sSelPathTemp = FileUtil.getParent(sSelPathTemp);
							}
						}
					}
				}
			}
		}

		// Deselections run after all selections, so a deeper deselection beats a shallower
		// selection. With selection "/a" and deselection "/a/b", "/a/b/c" is cleared while "/a/x"
		// stays selected. A deselection of exactly the matched path is not longer than it, so the
		// child stays selected.
		for (int i = 0; i < deselections.size(); i++)
		{
			String sSelection = (String)deselections.get(i);

			String sSelType = "";
			String sSelSuffix2 = "";
			String sSelSuffix1 = "";
			boolean bAll = false;

			if (sSelection.length() > 0)
			{
				sSelType = sSelection.substring(sSelection.length() - 2);
				if ("LC".equals(sSelType) || "LD".equals(sSelType))
					sSelection = sSelection.substring(0, sSelection.length() - 2);
				else
				{
					sSelType = sSelection.substring(sSelection.length() - 1);
					sSelection = sSelection.substring(0, sSelection.length() - 1);
				}
			}

			if (sSelection.endsWith("Current"))
			{
				sSelSuffix2 = sSelection.substring(sSelection.length() - BfsConstants.CURRENT_SUFFIX_LENGTH);
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.CURRENT_SUFFIX_LENGTH);
			}
			else if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
				bAll = true;
			}
			else 
			{
				// Deselections strip a timestamp only when the string is strictly longer than it,
				// so a remainder of exactly that length is kept whole as the path.
				if (sSelection.length() > BfsConstants.TIMESTAMP_SUFFIX_LENGTH)
				{
					sSelSuffix2 = sSelection.substring(sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
					sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
				}
			}

			if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
				bAll = true;
			}
			else 
			{
				if (sSelection.length() > BfsConstants.TIMESTAMP_SUFFIX_LENGTH)
				{
					sSelSuffix1 = sSelection.substring(sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
					sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
				}
			}

			// For deselections the lookup serves only to rewrite the type code of a missing
			// version to LC or LD.
			if (bAll == false)
			{
				try
				{					
					ServerContext.getBackupFileService().getBackupFile(sRootPath, sBackupSet, sSelSuffix2, sSelection, sSelType, sSelSuffix1);
				}
				catch (BackupFileNotFoundException dbDeleted)
				{
					if ("C".equals(sSelType) || "CD".equals(sSelType))
						sSelType = "LC";
					else
						sSelType = "LD";
				}
			}

			boolean bSameType = "T".equals(sType) || "T".equals(sSelType);
			boolean bSameName = sSelection.equals(sName);
			boolean bSelLastFull = sSelType.equals(sType);
			boolean bSameTimestamp = sSelSuffix1.equals(sSuffix1);
			boolean bSameServerCreationDate = sSelSuffix2.equals(sSuffix2);
			boolean bSelParent = "D".equals(sSelType) && "D".equals(sType);
			boolean bSelConfirmDir = "I".equals(sSelType) && "I".equals(sType);
			boolean bSelLastDir = "LD".equals(sSelType) && "LD".equals(sType);

			// a deselection only applies to the version it names, unless it covers all versions
			if ((bAll ||
					bSameServerCreationDate &&
					(bSameType ||
					 bSameName == false ||
					 bSelLastFull) &&
					((bSelParent == false ||
					  bSameTimestamp ||
					  bSameName == false) &&
					 (bSelConfirmDir == false ||
					  bSameTimestamp ||
					  bSameName == false) &&
					 (bSelLastDir == false ||
					  bSameTimestamp ||
					  bSameName == false))) &&
					sName.startsWith(sSelection) && sName.length() >= sSelection.length())
			{
				// As with selections, a deselection applies only when it is deeper than the last
				// path matched, and it then becomes the new deepest match.
				if (sSelPath.length() < sSelection.length())
				{
					String sSelPathTemp = sName;
					while (sSelPathTemp != null)
					{
						if (sSelPathTemp.equals(sSelection))
						{
							sSelPath = sSelection;
							bSelected = false;
							break;
						}
						sSelPathTemp = FileUtil.getParent(sSelPathTemp);
					}
				}
			}
		}
		return bSelected;
	}

	/**
	 * True only for the pairs F/F, D/D, I/I and LD/LD. Any other codes, including two "T"s, two
	 * "C"s or two "LC"s, give false.
	 */
	private boolean isSameType(String sSelType, String sType)
	{
		boolean bSelLastFull = "F".equals(sSelType) && "F".equals(sType);
		boolean bSelParent = "D".equals(sSelType) && "D".equals(sType);
		boolean bSelConfirmDir = "I".equals(sSelType) && "I".equals(sType);
		boolean bSelLastDir = "LD".equals(sSelType) && "LD".equals(sType);
		return bSelLastFull || bSelParent || bSelConfirmDir || bSelLastDir;
	}

	/**
	 * True when the child's path is a proper ancestor of the path of some selection or
	 * deselection, found by walking that path up through FileUtil.getParent. For child "/a" and
	 * selection "/a/b/c", the walk checks "/a/b/c", "/a/b" and "/a", then returns true. The first
	 * selection with an empty path returns false at once, before any later selection or
	 * deselection is checked.
	 */
	private boolean isPartiallySelected(BackupFile bfChild, List selections, List deselections, String sRootPath, String sBackupSet) throws BfsException
	{
		String sName = bfChild.getFullPath();
		for (int i = 0; i < selections.size(); i++)
		{
			String sSelection= (String)selections.get(i);
			String sSuffix2 = "";
			String sSuffix1 = "";
			String sSelType = "";
			boolean bAll = false;
			if (sSelection.length() > 0)
			{
				sSelType = sSelection.substring(sSelection.length() - 2);
				if ("LC".equals(sSelType) || "LD".equals(sSelType))
					sSelection = sSelection.substring(0, sSelection.length() - 2);
				else
				{
					sSelType = sSelection.substring(sSelection.length() - 1);
					sSelection = sSelection.substring(0, sSelection.length() - 1);
				}
			}
			if (sSelection.endsWith("Current"))
			{
				sSuffix2 = sSelection.substring(sSelection.length() - BfsConstants.CURRENT_SUFFIX_LENGTH);
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.CURRENT_SUFFIX_LENGTH);
			}
			else if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
				bAll = true;
			}
			else 
			{
				if (sSelection.length() >= BfsConstants.TIMESTAMP_SUFFIX_LENGTH)
				{
					sSuffix2 = sSelection.substring(sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
					sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
				}
			}

			if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
				bAll = true;
			}
			else 
			{
				if (sSelection.length() >= BfsConstants.TIMESTAMP_SUFFIX_LENGTH)
				{
					sSuffix1 = sSelection.substring(sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
					sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
				}
			}

			if ("".equals(sSelection))
				return false;

			if (bAll == false)
			{
				try
				{					
					ServerContext.getBackupFileService().getBackupFile(sRootPath, sBackupSet, sSuffix2, sSelection, sSelType, sSuffix1);
				}
				catch (BackupFileNotFoundException dbDeleted)
				{
					if ("C".equals(sSelType) || "CD".equals(sSelType))
						sSelType = "LC";
					else
						sSelType = "LD";
				}
			}

			// the child is partial when it is an ancestor of a selection
			if (sSelection.startsWith(sName) && sSelection.length() > sName.length())
			{
				String sSelectionTemp = sSelection;
				while (sSelectionTemp != null)
				{
					if (sSelectionTemp.equals(sName))
					{
						return true;
					}
					sSelectionTemp = FileUtil.getParent(sSelectionTemp);
				}
			}
		}

		// Deselections use the same ancestor test, so a folder above a deselected item is reported
		// as partial too.
		for (int i = 0; i < deselections.size(); i++)
		{
			String sSelection= (String)deselections.get(i);
			String sSelType = "";
			if (sSelection.length() > 0)
			{
				sSelType = sSelection.substring(sSelection.length() - 2);
				if ("LC".equals(sSelType) || "LD".equals(sSelType))
					sSelection = sSelection.substring(0, sSelection.length() - 2);
				else
				{
					sSelType = sSelection.substring(sSelection.length() - 1);
					sSelection = sSelection.substring(0, sSelection.length() - 1);
				}
			}
			if (sSelection.endsWith("Current"))
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.CURRENT_SUFFIX_LENGTH);
			else if (sSelection.endsWith("ALL"))
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
			else 
			{
				if (sSelection.length() > BfsConstants.TIMESTAMP_SUFFIX_LENGTH)
				{
					sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
				}
			}

			if (sSelection.endsWith("ALL"))
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
			else 
			{
				if (sSelection.length() > BfsConstants.TIMESTAMP_SUFFIX_LENGTH)
				{
					sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.TIMESTAMP_SUFFIX_LENGTH);
				}
			}

			if (sSelection.startsWith(sName) && sSelection.length() > sName.length())
			{
				String sSelectionTemp = sSelection;
				while (sSelectionTemp != null)
				{
					if (sSelectionTemp.equals(sName))
					{
						return true;
					}
					sSelectionTemp = FileUtil.getParent(sSelectionTemp);
				}
			}
		}
		return false;
	}

	/*============= Point-In-Time begin =============*/
	
	private boolean isSelectedPIT(BackupFile bfChild, List selections, List deselections)
	{
		// Point-in-time counterpart of isSelected that matches on paths alone. Type codes,
		// "Current" and "ALL" markers and up to two 19-character date-times are stripped and
		// ignored. The child is selected when it equals or lies under a selection's path, or when
		// any selection is empty, and is cleared by a deeper deselection. For "/a/b" followed by
		// two 19-character date-times and "T" (43 characters), stripping 1, 19 and 19 leaves
		// "/a/b".
		boolean bSelected = false;
		String sName = bfChild.getFullPath();
		String sSelPath = "";
		for (int i = 0; i < selections.size(); i++)
		{
			String sSelection = (String)selections.get(i);

			if (sSelection.length() > 0)
			{
				// Only the length of the type code matters here: two characters for LC or LD, one
				// otherwise.
				String sSelType = sSelection.substring(sSelection.length() - 2);
				if ("LC".equals(sSelType) || "LD".equals(sSelType))
					sSelection = sSelection.substring(0, sSelection.length() - 2);
				else
				{
					sSelType = sSelection.substring(sSelection.length() - 1);
					sSelection = sSelection.substring(0, sSelection.length() - 1);
				}
			}

			if (sSelection.endsWith("Current"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - CURRENT_LENGTH);
			}
			else if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
			}
			else 
			{
				if (sSelection.length() >= DATE_TIME_LENGTH)
				{
					sSelection = sSelection.substring(0, sSelection.length() - DATE_TIME_LENGTH);
				}
			}

			if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
			}
			else 
			{
				if (sSelection.length() >= DATE_TIME_LENGTH)
				{
					sSelection = sSelection.substring(0, sSelection.length() - DATE_TIME_LENGTH);
				}
			}

			if ("".equals(sSelection))
			{
				bSelected = true;
				continue;
			}
					
			// As in isSelected, a selection counts only when it is deeper than the path already
			// matched.
			if (sName.startsWith(sSelection) && sName.length() >= sSelection.length())
			{
				if (sSelPath.length() < sSelection.length())
				{
					String sSelPathTemp = sName;
					while (sSelPathTemp != null)
					{
						if (sSelPathTemp.equals(sSelection))
						{
							sSelPath = sSelection;
							bSelected = true;
							break;
						}
						sSelPathTemp = FileUtil.getParent(sSelPathTemp);
					}
				}
			}
		}

		// Deselections strip a date-time only when the string is strictly longer than 19
		// characters. They run after all selections, so the deepest matching path decides.
		for (int i = 0; i < deselections.size(); i++)
		{
			String sSelection = (String)deselections.get(i);

			if (sSelection.length() > 0)
			{
				String sSelType = sSelection.substring(sSelection.length() - 2);
				if ("LC".equals(sSelType) || "LD".equals(sSelType))
					sSelection = sSelection.substring(0, sSelection.length() - 2);
				else
				{
					sSelType = sSelection.substring(sSelection.length() - 1);
					sSelection = sSelection.substring(0, sSelection.length() - 1);
				}
			}

			if (sSelection.endsWith("Current"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - CURRENT_LENGTH);
			}
			else if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
			}
			else 
			{
				if (sSelection.length() > DATE_TIME_LENGTH)
				{
					sSelection = sSelection.substring(0, sSelection.length() - DATE_TIME_LENGTH);
				}
			}

			if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
			}
			else 
			{
				if (sSelection.length() > DATE_TIME_LENGTH)
				{
					sSelection = sSelection.substring(0, sSelection.length() - DATE_TIME_LENGTH);
				}
			}

			if (sName.startsWith(sSelection) && sName.length() >= sSelection.length())
			{
				if (sSelPath.length() < sSelection.length())
				{
					String sSelPathTemp = sName;
					while (sSelPathTemp != null)
					{
						if (sSelPathTemp.equals(sSelection))
						{
							sSelPath = sSelection;
							bSelected = false;
							break;
						}
						sSelPathTemp = FileUtil.getParent(sSelPathTemp);
					}
				}
			}
		}
		return bSelected;
	}

	private boolean isPartiallySelectedPIT(BackupFile bfChild, List selections, List deselections)
	{
		// Point-in-time counterpart of isPartiallySelected. After the same stripping as
		// isSelectedPIT, the child is partial when it is a proper ancestor of any selection or
		// deselection path. An empty selection path returns false at once.
		String sName = bfChild.getFullPath();
		for (int i = 0; i < selections.size(); i++)
		{
			String sSelection= (String)selections.get(i);

			if (sSelection.length() > 0)
			{
				String sSelType = sSelection.substring(sSelection.length() - 2);
				if ("LC".equals(sSelType) || "LD".equals(sSelType))
					sSelection = sSelection.substring(0, sSelection.length() - 2);
				else
				{
					sSelType = sSelection.substring(sSelection.length() - 1);
					sSelection = sSelection.substring(0, sSelection.length() - 1);
				}
			}

			if (sSelection.endsWith("Current"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - CURRENT_LENGTH);
			}
			else if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
			}
			else 
			{
				if (sSelection.length() >= DATE_TIME_LENGTH)
				{
					sSelection = sSelection.substring(0, sSelection.length() - DATE_TIME_LENGTH);
				}
			}

			if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
			}
			else 
			{
				if (sSelection.length() >= DATE_TIME_LENGTH)
				{
					sSelection = sSelection.substring(0, sSelection.length() - DATE_TIME_LENGTH);
				}
			}

			if ("".equals(sSelection))
				return false;
					
			// the child is partial when it is an ancestor of a selection
			if (sSelection.startsWith(sName) && sSelection.length() > sName.length())
			{
				String sSelectionTemp = sSelection;
				while (sSelectionTemp != null)
				{
					if (sSelectionTemp.equals(sName))
					{
						return true;
					}
					sSelectionTemp = FileUtil.getParent(sSelectionTemp);
				}
			}
		}

		for (int i = 0; i < deselections.size(); i++)
		{
			String sSelection= (String)deselections.get(i);

			if (sSelection.length() > 0)
			{
				String sSelType = sSelection.substring(sSelection.length() - 2);
				if ("LC".equals(sSelType) || "LD".equals(sSelType))
					sSelection = sSelection.substring(0, sSelection.length() - 2);
				else
				{
					sSelType = sSelection.substring(sSelection.length() - 1);
					sSelection = sSelection.substring(0, sSelection.length() - 1);
				}
			}

			if (sSelection.endsWith("Current"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - CURRENT_LENGTH);
			}
			else if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
			}
			else 
			{
				if (sSelection.length() > DATE_TIME_LENGTH)
				{
					sSelection = sSelection.substring(0, sSelection.length() - DATE_TIME_LENGTH);
				}
			}

			if (sSelection.endsWith("ALL"))
			{
				sSelection = sSelection.substring(0, sSelection.length() - BfsConstants.ALL_SUFFIX_LENGTH);
			}
			else 
			{
				if (sSelection.length() > DATE_TIME_LENGTH)
				{
					sSelection = sSelection.substring(0, sSelection.length() - DATE_TIME_LENGTH);
				}
			}

			// the child is partial when it is an ancestor of a selection
			if (sSelection.startsWith(sName) && sSelection.length() > sName.length())
			{
				String sSelectionTemp = sSelection;
				while (sSelectionTemp != null)
				{
					if (sSelectionTemp.equals(sName))
					{
						return true;
					}
					sSelectionTemp = FileUtil.getParent(sSelectionTemp);
				}
			}
		}
		return false;
	}

	/**
	 * Throws the given throwable unchanged and never returns. T is inferred as RuntimeException at
	 * the call site and the cast to T is unchecked, so the compiler sees no checked exception. The
	 * RuntimeException return type only lets callers write throw rethrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}

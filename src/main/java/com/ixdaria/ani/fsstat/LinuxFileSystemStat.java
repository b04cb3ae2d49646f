package com.ixdaria.ani.fsstat;

import com.ixdaria.ani.Debug;
import com.ixdaria.ani.Platform;

import java.io.File;

/**
 * Class to get file system information.
 * 
 *
 */
class LinuxFileSystemStat extends FileSystemStat {

  private static final String LIBRARY_NAME_X86 = "LinFileSysStat32";
  private static final String LIBRARY_NAME_X64 = "LinFileSysStat64";
  private static final String LIBRARY_NAME_PPC32 = "LinFileSysStatPPC32";
  private static final String LIBRARY_NAME_ARM = "LinFileSysStatARM";
  
  private static boolean bLoaded=false;
  
  public LinuxFileSystemStat()
  {
	  init();
  }
  
  /**
   * Loads one native library at most once per class. It is synchronized so concurrent constructors
   * do not load twice.
   */
  private static synchronized void init() {
	  if (!bLoaded)
	  {
		  // Branches are tested in order, so Platform.IS_ARM takes precedence over Platform.IS_PPC, Platform.IS_X86 and Platform.IS_X86_64.
		  if (Platform.IS_ARM) {
			  System.loadLibrary(LIBRARY_NAME_ARM);
		  } else if (Platform.IS_PPC) {
			  // Under Platform.IS_PPC, Platform.IS_PPC64 makes init throw instead of loading the PPC32 library.
			  if (Platform.IS_PPC64)
				  throw new RuntimeException("[LinuxFileSystemStat.init] " + Platform.NAME + " not supported");
			  System.loadLibrary(LIBRARY_NAME_PPC32);
		  } else if (Platform.IS_X86)
			  System.loadLibrary(LIBRARY_NAME_X86);
		  else if (Platform.IS_X86_64)
			  System.loadLibrary(LIBRARY_NAME_X64);			  
		  else
			  throw new RuntimeException("[LinuxFileSystemStat.init] " + Platform.NAME + " not supported");			
		  // Set only after a successful load; a throw leaves it false, so the next constructor
		  // retries.
		  bLoaded=true;		  
	  }	  
  }

  /**
   * Get the free space for the file system specified by the path.
   * 
   * @param sPath  String
   *               a path belonging to the file system
   * @return       long
   *               the free spaces for the file system in bytes.
   */  
  public long getFreeSpace(String sPath) {
	  long lFreeSpace = 0;
	  UnixFileSysStat FileSysStat=null;
	  File file = new File(sPath);
	  if (! file.exists()) {
		  // A missing path returns 0 without calling native code, the same value a full file
		  // system gives.
		  return PATH_NOT_EXIST_SIZE;
	  }
	  
	  if (DEBUG) {
		  System.out.println(Debug.getLinePrefix() + "[LinuxFileSystemStat.getFreeSpace][Start] sPath=" + sPath);
	  }
	  
	  FileSysStat=getFileSysStat(sPath);
	  // Blocks available to non-superusers times the fragment size; lbFree is only printed.
	  // Example: 250000 × 4096 = 1024000000 bytes.
	  lFreeSpace = (FileSysStat.getlbAvail() * FileSysStat.getlfrSize());
	  
	  if (DEBUG) {
		  System.out.print(Debug.getLinePrefix() + "[LinuxFileSystemStat.getFreeSpace][End] lbFree=" + FileSysStat.getlbFree());
		  System.out.print(" lbAvail=" + FileSysStat.getlbAvail());
		  System.out.print(" lfrSize=" + FileSysStat.getlfrSize());		  
		  System.out.println(" lbSize=" + FileSysStat.getlbSize());
	  }
	  
	  return lFreeSpace;
  }

  /**
   * Get the total space for the file system specified by the path.
   * 
   * @param sPath  String
   *               a path belonging to the file system
   * @return       long
   *               the total spaces for the file system in bytes.
   */  
  public long getTotalSpace(String sPath) {
	  long lTotalSpace = 0;
	  UnixFileSysStat FileSysStat=null;
	  File file = new File(sPath);
	  if (! file.exists()) {
		  return PATH_NOT_EXIST_SIZE;
	  }	  
	  
	  if (DEBUG) {
		  System.out.println(Debug.getLinePrefix() + "[LinuxFileSystemStat.getTotalSpace][Start] sPath=" + sPath);
	  }	  
	  
	  FileSysStat=getFileSysStat(sPath);
	  // For example, 1000000 blocks of 4096 bytes give 4096000000 bytes.
	  lTotalSpace = (FileSysStat.getlblocks() * FileSysStat.getlfrSize());
	  
	  if (DEBUG) {
		  System.out.print(Debug.getLinePrefix() + "[LinuxFileSystemStat.getTotalSpace][End] lblocks=" + FileSysStat.getlblocks());
		  System.out.print(" lfrSize=" + FileSysStat.getlfrSize());
		  System.out.println(" lbSize=" + FileSysStat.getlbSize());
	  }
	  
	  return lTotalSpace;
	  
  }

  /**
   * Get the file system statistics for the file system specified by the path.
   * 
   * @param sPath  String
   *               a path belonging to the file system
   * @return       UnixFileSysStat
   *               the file system statistics object.
   */  
  private native UnixFileSysStat getFileSysStat(String sPath);
   
}// end of class LinuxFileSystemStat

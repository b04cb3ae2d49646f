package com.ixdaria.ani.fsstat;

import com.ixdaria.ani.Debug;
import com.ixdaria.ani.Platform;

import java.io.File;

/**
 * Class to get file system information.
 * 
 *
 */
class SunFileSystemStat extends FileSystemStat {

  private static final String LIBRARY_NAME_X32 = "SunFileSysStat32";
  private static final String LIBRARY_NAME_X64 = "SunFileSysStat64";
  
  private static boolean bLoaded=false;
  
  public SunFileSystemStat()
  {
	  init();
  }
  
  /**
   * Loads one library at most once per class. It is synchronized so concurrent constructors do not
   * load twice.
   */
  private static synchronized void init() {
	  if (!bLoaded)
	  {
		  // There is no unsupported branch: anything other than Platform.IS_64_BIT loads the 32-bit library, and
		  // only a failing loadLibrary stops it.
		  if (Platform.IS_64_BIT)
			  System.loadLibrary(LIBRARY_NAME_X64);
		  else
			  System.loadLibrary(LIBRARY_NAME_X32);			
		  // Set only after loadLibrary returns, so a failed load is retried by the next
		  // constructor.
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
		  // A missing path returns 0 without calling native code.
		  return PATH_NOT_EXIST_SIZE;
	  }	  
	  
	  if (DEBUG) {
		  System.out.println(Debug.getLinePrefix() + "[SunFileSystemStat.getFreeSpace][Start] sPath=" + sPath);
	  }

	  FileSysStat=getFileSysStat(sPath);
	  // Blocks available to non-superusers times the fragment size; lbFree is only logged.
	  // Example: 250000 × 4096 = 1024000000 bytes.
	  lFreeSpace = (FileSysStat.getlbAvail() * FileSysStat.getlfrSize());
	  
	  if (DEBUG) {
		  System.out.print(Debug.getLinePrefix() + "[SunFileSystemStat.getFreeSpace][End] lbFree=" + FileSysStat.getlbFree());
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
		  System.out.println(Debug.getLinePrefix() + "[SunFileSystemStat.getTotalSpace][Start] sPath=" + sPath);
	  }

	  FileSysStat=getFileSysStat(sPath);
	  // For example, 1000000 blocks of 4096 bytes give 4096000000 bytes.
	  lTotalSpace = (FileSysStat.getlblocks() * FileSysStat.getlfrSize());
	
	  if (DEBUG) {
		  System.out.print(Debug.getLinePrefix() + "[SunFileSystemStat.getTotalSpace][End] lblocks=" + FileSysStat.getlblocks());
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
  
}// end of class SunFileSystemStat

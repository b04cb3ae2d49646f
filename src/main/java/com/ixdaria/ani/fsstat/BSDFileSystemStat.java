package com.ixdaria.ani.fsstat;

import com.ixdaria.ani.Debug;
import com.ixdaria.ani.Platform;

import java.io.File;

/**
 * Class to get file system information.
 * 
 *
 */
class BSDFileSystemStat extends FileSystemStat {

  private static final String LIBRARY_NAME_X86 = "BsdFileSysStat32";
  private static final String LIBRARY_NAME_X64 = "BsdFileSysStat64";
  
  private static boolean bLoaded=false;
  
  public BSDFileSystemStat()
  {
	  init();
  }
  
  /**
   * Loads the native library at most once per class. It is synchronized so concurrent constructors
   * do not both load it.
   */
  private static synchronized void init() {
	  if (!bLoaded)
	  {
		  if (Platform.IS_X86)
			  System.loadLibrary(LIBRARY_NAME_X86);
		  else if (Platform.IS_X86_64)
			  System.loadLibrary(LIBRARY_NAME_X64);			  
		  else
			  throw new RuntimeException("[BSDFileSystemStat.init] " + Platform.NAME + " not supported");			
		  // Set only after a successful load, so if loadLibrary or the unsupported branch throws,
		  // the next constructor tries again.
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
		  System.out.println(Debug.getLinePrefix() + "[BSDFileSystemStat.getFreeSpace][Start] sPath=" + sPath);
	  }
	  
	  FileSysStat=getFileSysStat(sPath);
	  // Uses blocks available to non-superusers, not lbFree, so reserved blocks are left out.
	  // Example: 250000 blocks × 4096 bytes = 1024000000 bytes.
	  lFreeSpace = (FileSysStat.getlbAvail() * FileSysStat.getlfrSize());
	  
	  if (DEBUG) {
		  System.out.print(Debug.getLinePrefix() + "[BSDFileSystemStat.getFreeSpace][End] lbFree=" + FileSysStat.getlbFree());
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
		  System.out.println(Debug.getLinePrefix() + "[BSDFileSystemStat.getTotalSpace][Start] sPath=" + sPath);
	  }	  
	  
	  FileSysStat=getFileSysStat(sPath);
	  // Total is the block count times the fragment size. For example, 1000000 blocks of 4096
	  // bytes give 4096000000 bytes.
	  lTotalSpace = (FileSysStat.getlblocks() * FileSysStat.getlfrSize());
	  
	  if (DEBUG) {
		  System.out.print(Debug.getLinePrefix() + "[BSDFileSystemStat.getTotalSpace][End] lblocks=" + FileSysStat.getlblocks());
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
   
}// end of class BSDFileSystemStat

package com.ixdaria.ani.fsstat;

import com.ixdaria.ani.Debug;
import com.ixdaria.ani.Platform;

import java.io.File;

/**
 * Class to get file system information.
 * 
 *
 */
class MacFileSystemStat extends FileSystemStat {

  private static final String LIBRARY_NAME_INTEL_X32 = "MacIntelFileSysStat32";
  private static final String LIBRARY_NAME_PPC_X32 = "MacPPCFileSysStat32";
  
  private static boolean bLoaded=false;
  
  public MacFileSystemStat()
  {
	  init();
  }
  
  /**
   * Loads one native library at most once per class. A failed load or the unsupported case leaves
   * bLoaded false, so the next constructor retries.
   */
  private static synchronized void init() {
	  if (!bLoaded)
	  {
		  // Platform.IS_PPC is tested before Platform.IS_INTEL, so it wins when both are set.
		  if (Platform.IS_PPC)
			  System.loadLibrary(LIBRARY_NAME_PPC_X32);
		  else if (Platform.IS_INTEL)
			  System.loadLibrary(LIBRARY_NAME_INTEL_X32);			  
		  else
			  throw new RuntimeException("[MacFileSystemStat.init] " + Platform.NAME + " not supported");			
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
	  File file = new File(sPath);
	  if (! file.exists()) {
		  // A missing path returns 0 without calling native code.
		  return PATH_NOT_EXIST_SIZE;
	  }	  
	  
	  if (DEBUG) {
		  System.out.println(Debug.getLinePrefix() + "[MacFileSystemStat.getFreeSpace][Start] sPath=" + sPath);
	  }
	  // The native call returns bytes directly, with no UnixFileSysStat involved, and no end line
	  // is logged.
	  return getFreeSpaceN(sPath);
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
	  File file = new File(sPath);
	  if (! file.exists()) {
		  return PATH_NOT_EXIST_SIZE;
	  }	  
	  
	  if (DEBUG) {
		  System.out.println(Debug.getLinePrefix() + "[MacFileSystemStat.getTotalSpace][Start] sPath=" + sPath);
	  }

	  return getTotalSpaceN(sPath);
  }

  private native long getFreeSpaceN(String sPath);
   
  private native long getTotalSpaceN(String sPath);
}// end of class MacFileSystemStat

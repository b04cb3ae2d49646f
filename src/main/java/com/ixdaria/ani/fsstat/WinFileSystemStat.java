package com.ixdaria.ani.fsstat;

import com.ixdaria.ani.Debug;
import com.ixdaria.ani.Platform;

/**
 * Class to get file system information.
 * 
 *
 */
class WinFileSystemStat extends FileSystemStat {

  private static final String LIBRARY_NAME_X32 = "WinFileSysStat32";
  private static final String LIBRARY_NAME_X64 = "WinFileSysStat64";
  
  private static boolean bLoaded=false;
  
  public WinFileSystemStat()
  {
	  init();
  }
  
  private static synchronized void init() {
	  // Checked on every construction and before bLoaded, so a non-Windows host always gets
	  // UnsatisfiedLinkError.
	  if (!Platform.IS_WINDOWS)
		  throw new UnsatisfiedLinkError("[WinFileSystemStat] Not Windows");
	  if (!bLoaded)
	  {
		  // Anything other than Platform.IS_64_BIT loads the 32-bit library.
		  if (Platform.IS_64_BIT)
			  System.loadLibrary(LIBRARY_NAME_X64);
		  else
			  System.loadLibrary(LIBRARY_NAME_X32);
		  // Set only after loadLibrary returns; a failed load is retried on the next construction.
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
	  if (DEBUG) {
		  System.out.println(Debug.getLinePrefix() + "[WinFileSystemStat.getFreeSpace][Start] sPath=" + sPath);
	  }
	  // The path goes straight to native code, without the existence check the Unix classes make,
	  // so PATH_NOT_EXIST_SIZE is not returned here.
	  long lFreeSpace = getFreeSpaceN(sPath);
	  if (DEBUG) {
		System.out.println(Debug.getLinePrefix() + "[WinFileSystemStat.getFreeSpace][End] lFreeSpace=" + lFreeSpace);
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
	  if (DEBUG) {
		  System.out.println(Debug.getLinePrefix() + "[WinFileSystemStat.getTotalSpace][Start] sPath=" + sPath);
	  }
	  long lTotalSpace = getTotalSpaceN(sPath);
	  if (DEBUG) {
		  System.out.println(Debug.getLinePrefix() + "[WinFileSystemStat.getTotalSpace][End] lTotalSpace=" + lTotalSpace);
	  }
	  return lTotalSpace;
  }

  private native long getFreeSpaceN(String sPath);
   
  private native long getTotalSpaceN(String sPath);
}// end of class WinFileSystemStat

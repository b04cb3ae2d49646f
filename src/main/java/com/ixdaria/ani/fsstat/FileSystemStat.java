package com.ixdaria.ani.fsstat;

import com.ixdaria.ani.Platform;

/**
 * Abstract class to get file system information.
 * 
 *
 */
public abstract class FileSystemStat {

  /**
   * 2^41 bytes (2 TB), reported when the OS is not supported.
   */
  protected static final long UNSUPPORTED_SIZE = 2l<<40;
  protected static final long PATH_NOT_EXIST_SIZE = 0;
  
  // Debug output is enabled when this system property is "true".
  private final static String FILESYSTEMSTAT_DEBUG_PROPERTY = "com.ixdaria.ani.fsstat.FileSystemStat.debug";
  /**
   * Read once when the class loads; setting the property later has no effect.
   */
  protected final static boolean DEBUG = "true".equalsIgnoreCase(System.getProperty(FILESYSTEMSTAT_DEBUG_PROPERTY));
  
  // When this system property is "true", the unsupported stat is always used.
  private static final String FORCE_UNSUPPORTED_FSSTAT_PROPERTY = "com.ixdaria.ani.fsstat.FileSystemStat.UnsupportedOS";
  /**
   * Also read once when the class loads.
   */
  private static final boolean FORCE_UNSUPPORTED_FSSTAT = "true".equalsIgnoreCase(System.getProperty(FORCE_UNSUPPORTED_FSSTAT_PROPERTY));
  
  /**
   * Returns a new instance on each call. A platform constructor may throw when its native library
   * cannot be loaded, and that is not caught here.
   */
  public static FileSystemStat getInstance() {

	  // Checked before any platform test, so the property overrides detection.
	  if (FORCE_UNSUPPORTED_FSSTAT)
		  return new UnsupportedOSFileSystemStat();
	  
      // The first matching test wins, so this order decides the class when several flags are set.
      if (Platform.IS_LINUX)
          return new LinuxFileSystemStat();
      else if (Platform.IS_WINDOWS)
    	  return new WinFileSystemStat();
      else if (Platform.IS_BSD)
    	  return new BSDFileSystemStat();
      else if (Platform.IS_SOLARIS_SPARC || Platform.IS_SOLARIS_X86)
    	  return new SunFileSystemStat();
      else if (Platform.IS_MAC)
    	  return new MacFileSystemStat();    	  
      else
    	  return new UnsupportedOSFileSystemStat();
  }// end of method getInstance

  /**
   * Get the free space for the file system specified by the path.
   * 
   * @param sPath  String
   *               a path belonging to the file system
   * @return       long
   *               the free spaces for the file system in bytes.
   */  
  public abstract long getFreeSpace(String sPath);
  
  /**
   * Get the total space for the file system specified by the path.
   * 
   * @param sPath  String
   *               a path belonging to the file system
   * @return       long
   *               the total spaces for the file system in bytes.
   */  
  public abstract long getTotalSpace(String sPath);
  
  /**
   * Expects the path as args[0]; without it, the index error is caught and printed.
   * UnsatisfiedLinkError is an Error, not an Exception, so it escapes the catch.
   */
  public static void main(String[] args) {
	  try {
		  FileSystemStat oFSS = FileSystemStat.getInstance();
		  long lFreeSpaceInBytes = oFSS.getFreeSpace(args[0]);
		  System.out.println("Free space for " + args[0] + " = " + lFreeSpaceInBytes);
		  long lTotalSpaceInBytes = oFSS.getTotalSpace(args[0]);
		  System.out.println("Total space for " + args[0] + " = " + lTotalSpaceInBytes);
	  }
	  catch (Exception e) {
		  System.out.println(e.getMessage());
		  e.printStackTrace();
	  }	  
  }// end of method main

  /**
   * Class to get file system information with all unsupported OS for now.
   * 
   *
   */
  public static class UnsupportedOSFileSystemStat extends FileSystemStat {

	  public UnsupportedOSFileSystemStat() {
	  }

	  @Override
	  public long getFreeSpace(String sPath) {
		  // The path is ignored even if it does not exist, and free and total space come back
		  // equal.
		  return UNSUPPORTED_SIZE;
	  }

	  @Override
	  public long getTotalSpace(String sPath) {
		  return UNSUPPORTED_SIZE;
	  }

  }
  
}// end of abstract class FileSystemStat

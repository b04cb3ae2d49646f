package com.ixdaria.ani.fsstat;

/**
 * Class for Unix system to return the file system statistics.
 * 
 *
 */
public class UnixFileSysStat {

  /**
   * Callers turn block counts into bytes by multiplying by lfrSize, not lbSize.
   */
  private long lbSize;  // ideal file system block size
  private long lfrSize; // fundamental file system blocks (size if supported)
  private long lblocks; // total blocks of f_frsize on fs
  private long lbFree;  // total free blocks of f_frsize
  private long lbAvail; // free blocks avail to non-superuser
  private long lFiles;  // total file nodes (inodes)
  private long lfFree;  // total free file nodes
  private long lfAvail; // free nodes avail to non-superuser
  private long lfsid;   // file system id
  private long lfFlag;  // bit-mask of f_flag values
  private long lfNameMax; // maximum file name length
  
  /**
   * Every value is stored as given except lfrSize. There are no setters, so an instance does not
   * change after construction.
   */
  public UnixFileSysStat(long lbSize, 
                         long lfrSize, 
                         long lblocks, 
                         long lbFree, 
                         long lbAvail,
                         long lFiles,
                         long lfFree,
                         long lfAvail,
                         long lfsid,
                         long lfFlag,
                         long lfNameMax) {
    
    this.lbSize = lbSize;
    // fall back to the block size when no fragment size is reported
    if (lfrSize == 0 )
    {
      // Example: lfrSize 0 with lbSize 4096 stores 4096, so byte figures still use 4096-byte
      // blocks. If both are 0, free and total space both compute to 0.
      this.lfrSize = lbSize;
    } else {
      this.lfrSize = lfrSize;
    }    
    this.lblocks = lblocks;
    this.lbFree  = lbFree;
    this.lbAvail = lbAvail;
    this.lFiles  = lFiles;
    this.lfFree  = lfFree;
    this.lfAvail = lfAvail;
    this.lfsid   = lfsid;
    this.lfFlag  = lfFlag;
    this.lfNameMax = lfNameMax;
  }// end of UnixFileSysStat constructor with all parameters
  
  public long getlbSize() {
    return lbSize;
  }// end of getlbSize method 
  
  public long getlfrSize() {
    return lfrSize;
  }// end of getlfrSize method

  public long getlblocks() {
    return lblocks;
  }// end of getlblocks method
  
  public long getlbFree() {
    return lbFree;
  }// end of getlbFree method
  
  public long getlbAvail() {
    return lbAvail;
  }// end of getlbAvail method

  public long getlFiles() {
    return lFiles;
  }// end of getlFiles method

  public long getlfFree() {
    return lfFree;
  }// end of getlfFree method
  
  public long getlfAvail() {
    return lfAvail;
  }// end of getlfAvail method
  
  public long getlfsid() {
    return lfsid;
  }// end of getlfsid method
  
  public long getlfFlag() {
    return lfFlag;
  }// end of getlfFlag method

  public long getlfNameMax() {
    return lfNameMax;
  }// end of getlfNameMax method
}// end of class UnixFileSysStat

/*
 * Reads the first line of a file, passes its bytes to client.trd with a fixed local host, port and
 * API path, and returns the stream it gives back.
 */
package com.ixdaria.obs.api;

import com.ixdaria.obs.kt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BackupSetTester$LSConnector
{
  private kt client;
  private InputStream stream;
  private byte[] payload;
  private final BackupSetTester owner;
	
  public BackupSetTester$LSConnector(BackupSetTester owner) 
  {
  	this.owner = owner;
  	client = new kt();
  	stream = null;
  	payload = null;
  }
  
  public InputStream send(File file) throws IOException
  {
    String line = "";
    BufferedReader reader = new BufferedReader(new FileReader(file));
    try { line = reader.readLine();
    } finally {
      reader.close();
    }

    // getBytes uses the platform default charset. An empty file makes readLine return null, so
    // this line throws NullPointerException.
    this.payload = line.getBytes();

    this.stream = this.client.trd(
      "localhost", 
      "80", 
      "/obs/api/UpdateBackupSet.do?SysUser=system&SysPwd=system&LoginName=FP&BackupSetID=1143684305531", 
      this.payload);

    return this.stream;
  }

  public void copy(InputStream inputStream, OutputStream outputStream)
    throws IOException
  {
    // copy moves data in 64 KiB chunks until read returns -1 and closes neither stream.
    byte[] buffer = new byte[65536];
    int read = 0;

    while ((read = inputStream.read(buffer, 0, 65536)) != -1)
      outputStream.write(buffer, 0, read);
  }
}

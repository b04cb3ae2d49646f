package com.ixdaria.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the replication peer, the other server that this server replicates its data to and
 * that is not part of this build: it receives each shipped log file and keeps a copy in its folder
 * (the server gives it <obs.home>/peer/).
 */
public class ReplicationPeer
{
	private final File folder;

	public ReplicationPeer(File folder)
	{
		this.folder = folder;
	}

	public void receive(File log) throws IOException
	{
		folder.mkdirs();
		Files.copy(log.toPath(), new File(folder, log.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}

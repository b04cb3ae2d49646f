package com.ixdaria.obs;

import java.util.Date;

/**
 * One line of a backup job's log or report, kept as the text line
 * "kind TAB time TAB size TAB name TAB text" (time in milliseconds). A log line has its level
 * (info, warn, error) as kind, its time and its message as text; a report line has its kind (new,
 * upd, pmt, del, mov, cpy), the file's last modified time (0: none), size and name, and for a move
 * the destination as text.
 */
public class ReportLine
{
	/** level or kind */
	public String kind;
	/** time of a log line, last modified time of a file */
	public Date time;
	/** file name, the source of a move */
	public String name;
	/** file size */
	public long size;
	/** message, the destination of a move */
	public String text;

	/** Reads a line; the text, last, may hold tabs. */
	ReportLine(String line)
	{
		String[] field = line.split("\t", 5);
		kind = field[0];
		time = new Date(Long.parseLong(field[1]));
		size = Long.parseLong(field[2]);
		name = field[3];
		text = field[4];
	}
}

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
	public String d;
	/** time of a log line, last modified time of a file */
	public Date n;
	/** file name, the source of a move */
	public String p;
	/** file size */
	public long a;
	/** message, the destination of a move */
	public String v;

	/** Reads a line; the text, last, may hold tabs. */
	ReportLine(String line)
	{
		String[] field = line.split("\t", 5);
		d = field[0];
		n = new Date(Long.parseLong(field[1]));
		a = Long.parseLong(field[2]);
		p = field[3];
		v = field[4];
	}
}

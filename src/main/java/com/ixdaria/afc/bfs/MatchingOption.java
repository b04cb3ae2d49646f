package com.ixdaria.afc.bfs;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Which files a restore list keeps: when enabled, those whose name (target PATH: full path)
 * matches the pattern (* any run of characters, ? one), as a whole (type EXACT), at its start
 * (START), at its end (END) or anywhere (any other type); the backup set's match scope CASE
 * compares case-sensitively, any other in lower case of the locale. Folders are always kept.
 */
public class MatchingOption
{
	private final boolean enabled;
	private final boolean path;
	private final Locale locale;
	private final Pattern pattern;

	public MatchingOption()
	{
		this(false, "", "", "", Locale.getDefault(), "");
	}

	public MatchingOption(boolean enabled, String pattern, String type, String target, Locale locale, String scope)
	{
		this.enabled = enabled;
		this.path = "PATH".equals(target);
		this.locale = "CASE".equals(scope) ? null : locale;
		StringBuilder regex = new StringBuilder("EXACT".equals(type) || "START".equals(type) ? "" : ".*");
		for (String part : (this.locale == null ? pattern : pattern.toLowerCase(locale)).split("(?=[*?])|(?<=[*?])"))
		{
			regex.append("*".equals(part) ? ".*" : "?".equals(part) ? "." : Pattern.quote(part));
		}
		this.pattern = Pattern.compile(regex.append("EXACT".equals(type) || "END".equals(type) ? "" : ".*").toString(), Pattern.DOTALL);
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public boolean matches(BackupFile file)
	{
		String text = path ? file.getFullPath() : file.getName();
		return !enabled || file.isFolder() || pattern.matcher(locale == null ? text : text.toLowerCase(locale)).matches();
	}
}

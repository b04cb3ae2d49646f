/**
 * How ListBackupFileIndex takes the parser's findings in obs.xml: as ExtractBackupFileHeaders does.
 */
public class ListBackupFileIndexErrorHandler extends ExtractBackupFileHeadersErrorHandler
{
}

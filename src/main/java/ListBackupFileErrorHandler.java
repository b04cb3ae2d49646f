/**
 * How ListBackupFile takes the parser's findings in obs.xml: as ExtractBackupFileHeaders does.
 */
public class ListBackupFileErrorHandler extends ExtractBackupFileHeadersErrorHandler
{
}

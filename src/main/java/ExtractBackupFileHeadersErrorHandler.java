import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * How ExtractBackupFileHeaders takes the parser's findings in obs.xml: a warning is printed to the
 * error stream, an error ends the parse.
 */
public class ExtractBackupFileHeadersErrorHandler implements ErrorHandler
{
	public void warning(SAXParseException e)
	{
		System.err.println("[obs.xml] line " + e.getLineNumber() + ": " + e.getMessage());
	}

	public void error(SAXParseException e) throws SAXException
	{
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException
	{
		throw e;
	}
}

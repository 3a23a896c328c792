// Stand-in for the maker's unavailable helper library (vn.kloon.android.core): base SAX handler of
// the app's XML parsers, written from its callers.
package vn.kloon.android.core.data.parser.xml;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects element text into sb; subclasses read and empty it. Run it with a namespace-aware SAX
 * parser so localName is filled.
 */
public class BaseXMLParser extends DefaultHandler {

	protected StringBuilder sb = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}
}

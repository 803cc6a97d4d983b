/*
 * Under Robolectric, replaces Android's Xml.parse(InputStream, Encoding, ContentHandler) with a
 * JDK SAX parse that feeds the same stream to the same handler.
 */
package com.peldelin.u14439p24206;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Test-only shadow: Robolectric has no native Expat behind Xml.parse(InputStream, ...), so the
 * stream goes to the JDK's SAX parser, namespace-aware as Android's is.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill localName, which FeedHandler matches on.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		InputSource source = new InputSource(in);
		// Enum names use underscores, so UTF_8 becomes UTF-8, the form the parser expects.
		source.setEncoding(encoding.name().replace('_', '-'));
		reader.parse(source);
	}
}

/*
 * Small static helpers shared by the plug-ins: one copies a stream into a file, and two parse
 * plug-in XML from a string and read a child element's text, as the map and table parsers do.
 */
package com.peldelin.u14439p24206;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

public class Utils {

	/**
	 * Writes the whole stream to the file at path, replacing it, and closes the stream.
	 */
	public static void streamToFile(InputStream is, String path) throws IOException {
		try {
			// REPLACE_EXISTING lets a repeated download overwrite the old file instead of throwing
			// FileAlreadyExistsException.
			Files.copy(is, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
		}
		finally {
			is.close();
		}
	}

	/**
	 * The root element of a plug-in's XML data.
	 */
	public static Element parseXml(String data) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(data))).getDocumentElement();
	}

	/**
	 * The text of the element's first child with that tag, or "".
	 */
	public static String getText(Element parent, String tag) {
		// Only direct children are searched, so on a map element this finds the map's own title
		// and never a nested location's title.
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if(tag.equals(node.getNodeName()))
				return node.getTextContent().trim();
		}
		return "";
	}
}

// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.egf.common.utils.xml;

import java.io.StringReader;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {
    public static Element createRoot(String name) {
        return new Element(name);
    }

    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    public static Element addChild(Element parent, String name, String text) {
        return addChild(parent, name).setText(text);
    }

    public static Element getChildElement(Element parent, String name) {
        return parent.getChild(name);
    }

    /** The child's text, or null when there is no such child. */
    public static String getChildText(Element parent, String name) {
        return parent.getChildText(name);
    }

    /** The child's text, or "" when there is no such child. */
    public static String getChildTextNotNull(Element parent, String name) {
        String text = parent.getChildText(name);
        return text == null ? "" : text;
    }

    /** The document with an XML declaration naming the charset, no indent and no line breaks. */
    public static String root2StringNoIndentLineNoSeparator(Element root, String charset) {
        Format format = Format.getRawFormat().setEncoding(charset).setLineSeparator(LineSeparator.NONE);
        Document document = root.getDocument() != null ? root.getDocument() : new Document(root);
        return new XMLOutputter(format).outputString(document);
    }

    public static Element string2Root(String text, String charset) {
        try {
            return new SAXBuilder().build(new StringReader(text)).getRootElement();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("XML: " + e.getMessage(), e);
        }
    }
}

/*
 * A SAX handler: parse runs the JDK parser with this object as handler, startElement turns each
 * annotation element into an Annotation kept in a private list, and complete copies that list into
 * the target list.
 */
package core.app.shared.lib.scripture.annotations;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads what AnnotationXmlWriter writes. parse collects the annotations, and complete adds them
 * to the list given to setAnnotations.
 */
public class AnnotationXmlReader extends DefaultHandler {
    /**
     * The target list; it must be set before complete is called.
     */
    private AnnotationList annotations;
    /**
     * Accumulates over every parse call and is never cleared, so a second complete adds the same
     * annotations again.
     */
    private final AnnotationList parsed = new AnnotationList();

    public void setAnnotations(AnnotationList annotations) {
        this.annotations = annotations;
    }

    /**
     * Malformed XML gives an IOException too.
     */
    public void parse(InputStream stream) throws IOException {
        try {
            // The factory's parser is not namespace-aware by default, so qName carries the element
            // name as written.
            SAXParserFactory.newInstance().newSAXParser().parse(stream, this);
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Skips the root annotations element and any other element.
        if (!qName.equals("annotation")) {
            return;
        }

        Annotation annotation = new Annotation(AnnotationType.fromString(attributes.getValue("type")));
        Map<String, String> properties = new HashMap<String, String>();
        for (int i = 0; i < attributes.getLength(); i++) {
            properties.put(attributes.getQName(i), attributes.getValue(i));
        }
        // The id is removed from the map so it lives only in the id field; a missing id leaves
        // hasId false.
        annotation.setId(properties.remove("id"));
        annotation.setProperties(properties);
        this.parsed.add(annotation);
    }

    public void complete() {
        this.annotations.addAll(this.parsed);
    }
}

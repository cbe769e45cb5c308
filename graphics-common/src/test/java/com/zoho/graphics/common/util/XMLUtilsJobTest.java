/*
 * Builds a DOM with XMLUtils, writes it to a temporary file and to bytes, and checks that both
 * outputs match. It then reloads the file and reads back attributes and text. A second test shows
 * how getRootNode can drop whitespace-only text nodes.
 */
package com.zoho.graphics.common.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zoho.graphics.common.server.GraphicsStartupListener;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.transform.dom.DOMSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** J30: XML built, written, and read. */
class XMLUtilsJobTest {

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    @Test
    void buildsWritesAndLoadsXml(@TempDir Path dir) throws Exception {
        // Parses the markup and returns the root element; its owner document is needed to create
        // further nodes.
        Node root = XMLUtils.createDocument("<store/>", true);
        Document doc = root.getOwnerDocument();
        Node file = XMLUtils.addChildNode(doc, root, "file", Map.of("id", "7"));
        XMLUtils.addAttribute(doc, file, "type", "png");
        XMLUtils.addAttributes(doc, root, Map.of("version", "2"));
        // The text is escaped on write, so "a & <b>" reads back unchanged.
        XMLUtils.addTextNode(doc, file, "name", "a & <b>");
        XMLUtils.addTextNodeWithAttributes(doc, root, "note", "hi", Map.of("lang", "en"));
        String path = dir + "/store.xml";
        XMLUtils.writeToFile(new DOMSource(doc), path);
        // Writing to a file and to a byte array must give identical bytes.
        assertArrayEquals(Files.readAllBytes(Path.of(path)), XMLUtils.getDocByteArray(new DOMSource(doc)));
        // Missing folders are not created, so a path under an absent folder fails.
        assertThrows(FileNotFoundException.class, () -> XMLUtils.writeToFile(new DOMSource(doc), dir + "/none/store.xml"));

        Element loaded = XMLUtils.loadXML(path);
        Element loadedFile = (Element) loaded.getElementsByTagName("file").item(0);
        // Attributes set at creation and set afterwards both survive, on the root as well as on
        // the child.
        assertEquals("2|7|png|a & <b>|en:hi", loaded.getAttribute("version") + "|" + loadedFile.getAttribute("id") + "|"
                + loadedFile.getAttribute("type") + "|" + loadedFile.getTextContent() + "|"
                + ((Element) loaded.getElementsByTagName("note").item(0)).getAttribute("lang") + ":"
                + loaded.getElementsByTagName("note").item(0).getTextContent());
    }

    @Test
    void dropsBlankTextOnRequest() throws Exception {
        byte[] xml = "<r>\n  <a/>\n</r>".getBytes(UTF_8);
        // Without options, the whitespace on each side of <a/> counts as a text node, giving three
        // children.
        assertEquals(3, XMLUtils.getRootNode(new ByteArrayInputStream(xml)).getChildNodes().getLength());
        // With both flags true, only the element is left.
        assertEquals(1, XMLUtils.getRootNode(new ByteArrayInputStream(xml), true, true).getChildNodes().getLength());
    }
}

/*
 * Parses XML into DOM trees, adds elements, text and attributes to them, and serialises DOM
 * sources to bytes or to files. Every parse goes through getDocumentBuilder, which sets namespace
 * awareness and turns off external general and parameter entities before delegating to
 * SecurityUtil. The parse methods return the root element; callers extend that tree with the add
 * methods, each of which needs the Document that owns the parent node. Serialisation runs the tree
 * through a Transformer with no stylesheet, which copies it as it is.
 */
package com.zoho.graphics.common.util;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.components.server.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XMLUtils {
	
	public static Logger logger = Logger.getLogger(XMLUtils.class.getName());

	/**
	 * Always parses namespace-aware and returns only the root element; the Document can still be
	 * reached through getOwnerDocument.
	 */
	public static Element loadXML(String filePath) throws Exception
	{
		File file = new File(filePath); 
		DocumentBuilder docBuilder = getDocumentBuilder(true);
		Document doc = docBuilder.parse(file.getPath());
		Element root = doc.getDocumentElement();
		return root;
	}

	public static DocumentBuilder getDocumentBuilder(boolean nameSpaceAware) throws Exception
	{
		Properties props = new Properties();
		// Features are passed as properties keyed by their SAX feature URIs.
		props.put("http://xml.org/sax/features/namespaces",nameSpaceAware);
		props.put("http://xml.org/sax/features/external-general-entities", false);
		props.put("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = SecurityUtil.createDocumentBuilder(false, false, props);
		return docBuilder;

	}

	/**
	 * Creates an element owned by doc and appends it as the last child of parentNode. A null
	 * attribMap only skips the attributes, and setNamedItem replaces any attribute with the same
	 * name.
	 */
	public static Node addChildNode(Document doc, Node parentNode, String tagName, Map<String, String> attribMap)
	{
		Node node = doc.createElement(tagName);
		if(attribMap != null)
		{
			NamedNodeMap attrNodes = node.getAttributes();
			Object[] keys = attribMap.keySet().toArray();
			int size  = keys.length;
			for (int j = 0; j < size; j++) 
			{
				String key = (String)keys[j];

				String value = attribMap.get(key);
				Attr attrNode = doc.createAttribute(key);
				attrNode.setValue(value);
				attrNodes.setNamedItem(attrNode);

			}
		}

		parentNode.appendChild(node);
		return node;		
	}
	
	/**
	 * Unlike addChildNode, this needs a non-null attribMap; an attribute that already exists with
	 * the same name is replaced.
	 */
	public static void addAttributes(Document doc, Node node, Map<String, String> attribMap)
	{
		NamedNodeMap attrNodes = node.getAttributes();
		Object[] keys = attribMap.keySet().toArray();
		int size  = keys.length;
		for (int j = 0; j < size; j++) 
		{
			String key = (String)keys[j];

			String value = attribMap.get(key);
			Attr attrNode = doc.createAttribute(key);
			attrNode.setValue(value);
			attrNodes.setNamedItem(attrNode);
		}
	}

	public static void addAttribute(Document doc, Node node, String key, String value)
	{
		NamedNodeMap attrNodes = node.getAttributes();
		Attr attrNode = doc.createAttribute(key);
		attrNode.setValue(value);
		attrNodes.setNamedItem(attrNode);
	}

	/**
	 * A null text gives an empty element, so tag "name" with null becomes <name/>.
	 */
	public static Node addTextNode(Document doc ,Node parentNode ,String tagName,String text)
	{
		Node textNode = doc.createElement(tagName);
		if(text != null)
		{
			Text textN =  doc.createTextNode(text);
			textNode.appendChild(textN);
		}
		parentNode.appendChild(textNode);
		return textNode;
	}

	/**
	 * attribMap must be non-null here, and text is used as given.
	 */
	public static Node addTextNodeWithAttributes(Document doc ,Node parentNode ,String tagName,String text,Map<String, String>attribMap)
	{
		Node textNode = doc.createElement(tagName);
		NamedNodeMap attrNodes = textNode.getAttributes();
		Object[] keys = attribMap.keySet().toArray();
		int size  = keys.length;
		for (int j = 0; j < size; j++) 
		{
			String key = (String)keys[j];

			String value = attribMap.get(key);
			Attr attrNode = doc.createAttribute(key);
			attrNode.setValue(value);
			attrNodes.setNamedItem(attrNode);

		}
		Text textN =  doc.createTextNode(text);
		textNode.appendChild(textN);
		parentNode.appendChild(textNode);
		return textNode;
	}

	/**
	 * Parses a whole XML string, such as "<root/>", not just a tag name. Any failure is logged and
	 * returns null, so callers must check for null.
	 */
	public static Node createDocument(String rootNodeString,boolean nameSpaceAware)
	{		
		try
		{
			DocumentBuilder docBuilder = getDocumentBuilder(nameSpaceAware);
			Document doc = docBuilder.parse(new InputSource(new StringReader(rootNodeString)));
			Element rootElement = doc.getDocumentElement();
			Node rootNode = rootElement;
			return rootNode;
		}
		catch(Exception e)
		{
			logger.log(Level.INFO, "Exception: {0} ", new Object[] { IOUtil.getExceptionAsString(e) });
		}

		return null;	
	}

	/**
	 * With no stylesheet the transform copies the tree to bytes using default output settings.
	 */
	public static byte[] getDocByteArray(DOMSource docSrc) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringWriter sw = new StringWriter();
		Result result = new StreamResult(out);
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.transform(docSrc,result);
		return out.toByteArray();
	}

	/**
	 * Does the same copy as getDocByteArray, but into fileName, creating or overwriting it. The
	 * stream is closed in finally even when the transform fails, and the failure is rethrown after
	 * logging.
	 */
	public static void writeToFile(DOMSource docSrc, String fileName) throws Exception
	{
		FileOutputStream os = null;
		try 
		{
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			os = new FileOutputStream(fileName);
			StreamResult result = new StreamResult(os);
			transformer.transform(docSrc, result);
		} 
		catch (Exception e) 
		{
			logger.log(Level.INFO, "Exception: {0} ", new Object[] { IOUtil.getExceptionAsString(e) });
			throw e;
		}
		finally
		{
			if(os != null)
			{
				try
				{
					os.close();
					os = null;
				}
				catch(Exception e){}
			}
		}	
	}

	
	/**
	 * Defaults to namespace-aware parsing and keeps whitespace text nodes.
	 */
	public static Node getRootNode(InputStream is) throws Exception{
		boolean nameSpaceAware = true;
		boolean trimEmptySpace = false;
		return getRootNode(is, nameSpaceAware, trimEmptySpace);
	}
	
	/**
	 * Use this only for small xml.
	 * In Big xml/GB it is not advisable to use since the node is built under memory
	 * 
	 * @param is InputStream object of XML String
	 * @param nameSpaceAware set to parse as nameSpace aware
	 * @param trimEmptySpace set to true to remove empty text node spaces
	 * @return Root Node
	 * @throws Exception if any parsing errors occurs
	 */
	
	public static Node getRootNode(InputStream is, boolean nameSpaceAware,boolean trimEmptySpace) throws Exception 
	{
		DocumentBuilder docBuilder = getDocumentBuilder(nameSpaceAware);
		Node rootNode = null;
		InputSource source = new InputSource(is);
		Document doc = docBuilder.parse(source);
		// Trimming runs on the whole Document before the root is taken, so it reaches nodes
		// anywhere in the tree.
		if(trimEmptySpace) {
			removeEmptySpace(doc);
		}
		rootNode = doc.getDocumentElement();
		return rootNode;
	}
	
	/**
	 * Removes the empty text nodes
	 */
	private static void removeEmptySpace(Document doc) throws Exception {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		 // Selects every text node that is empty after whitespace normalisation. In "<a>\n
		 // <b>x</b>\n</a>" the two newline-and-indent nodes match, but "x" does not.
		 XPathExpression xpathExp = xpathFactory.newXPath().compile("//text()[normalize-space(.) = '']");//No I18N
		 NodeList emptyTextNodes = (NodeList)xpathExp.evaluate(doc, XPathConstants.NODESET);
		 for (int i = 0; i < emptyTextNodes.getLength(); i++) {
		     Node emptyTextNode = emptyTextNodes.item(i);  
		     // Each match is detached from its parent. A text node with any non-space character is
		     // kept whole, including its surrounding spaces.
		     emptyTextNode.getParentNode().removeChild(emptyTextNode);
		} 
	}
}

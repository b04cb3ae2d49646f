package com.ixdaria.afc.cxp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A settings file: the objects it holds (its keys), loaded from and saved to one XML file. The
 * file is a <setting> element with one child element per key, named after the key's class in
 * com.ixdaria.afc.cpf; the class is built from that element and writes itself back into one.
 */
public class Setting
{
	private static final String KEY_PACKAGE = "com.ixdaria.afc.cpf.";

	private File file;
	private Collection keys = new ArrayList();

	public Setting()
	{
	}

	/** Loads the keys from the file; a missing file holds none. */
	@SneakyThrows
	public Setting(File pFile)
	{
		file = pFile;
		if (!file.exists())
		{
			return;
		}
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element)
			{
				keys.add(newKey((Element) node));
			}
		}
	}

	public Collection getKeys()
	{
		return keys;
	}

	/** Holds a new list of the given keys; the key objects themselves are shared. */
	public void setKeys(Collection pKeys)
	{
		keys = new ArrayList(pKeys);
	}

	public void addKey(Object pKey)
	{
		keys.add(pKey);
	}

	public void removeKey(Object pKey)
	{
		keys.remove(pKey);
	}

	/** Writes the keys to the file the setting was loaded from. */
	@SneakyThrows
	public void save()
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("setting");
		document.appendChild(root);
		for (Object key : keys)
		{
			root.appendChild(write(document, (Key) key));
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		OutputStream out = new FileOutputStream(file);
		try
		{
			transformer.transform(new DOMSource(document), new StreamResult(out));
		}
		finally
		{
			out.close();
		}
	}

	/** An object of the com.ixdaria.afc.cpf class that the element names, built from the element. */
	@SneakyThrows
	public static Object newKey(Element pElement)
	{
		return Class.forName(KEY_PACKAGE + pElement.getTagName()).getConstructor(Element.class).newInstance(pElement);
	}

	/** A new element of the document, named after the key's class, that the key has written itself into. */
	public static Element write(Document pDocument, Key pKey)
	{
		Element element = pDocument.createElement(pKey.getClass().getSimpleName());
		pKey.write(element);
		return element;
	}

	/** An object a settings file holds. */
	public interface Key
	{
		void write(Element pElement);
	}
}

/*
 * Parses an XML stream into a DOM without validation, turns off external entity resolution where
 * the parser supports it, merges adjacent text nodes under the root with normalize(), and wraps
 * the root element in a ConfigNode.
 */
package com.b.a.recurrence;

import com.school.model.ConfigNode;
import com.school.model.DataNode;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlParser implements PropertyFactory
{
	@Override
	public DataNode createProperty( String propertyName )
	{
		return null;
	}


	public ConfigNode parseXml( InputStream is )
	{
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setValidating( false );

			// external entities are not resolved; parsers without these features keep their defaults
			try
			{
				docBuilderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				docBuilderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			}
			catch(ParserConfigurationException e)
			{
			}

			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse( is );

			Node node = doc.getDocumentElement();
			node.normalize();

			return new ConfigNode( node );
		}
		catch(Throwable t)
		{
			// Any failure, including a null or malformed stream, gives null instead of an
			// exception.
			return null;
		}
	}
}

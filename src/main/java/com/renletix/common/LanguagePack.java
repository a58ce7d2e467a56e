/*
 * Holds one language's localisation entries as a key-to-text table and converts the table to and
 * from UTF-8 XML. toByteArray encodes serialize's output, and fromByteArray parses the bytes into
 * a node tree and hands it to deserialize, which replaces the language id and all entries.
 * getEntry looks up the table and falls back to the key itself.
 */
package com.renletix.common;

import com.renletix.common.xml.objectmodel.Node;
import com.renletix.common.xml.objectmodel.TreeBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class holds the localisation entries of a language.
 */
public class LanguagePack implements XmlSerializable
{
	/**
	 * Shared instance, created empty on the first getInstance call; its entries arrive only
	 * through deserialize or through the table that getEntries returns.
	 */
	private static LanguagePack _this = null;
	private String _lang = "";
	private Hashtable _entries = new Hashtable();

	private LanguagePack()
	{
		
	}
	
	private LanguagePack( String language, Hashtable entries )
	{
		_lang = language;
		_entries = entries;
	}

	public static LanguagePack getInstance()
	{
		if ( _this == null )
		{
			// create an empty language pack.
			_this = new LanguagePack();
		}

		return _this;
	}

	public String getNodeName()
	{
		return "language";
	}

	public String serialize()
	{
		String result = "";

		try
		{
			StringBuffer doc = new StringBuffer();


			doc.append( "<?xml version='1.0' encoding='UTF-8'?>" );

			doc.append( "<" );
			doc.append( getNodeName() );
			doc.append( " " );
			doc.append( "id" );
			doc.append( "=" );
			doc.append( "\"" + _lang + "\"" );		//language
			doc.append( ">" );

			// Entries are written in the Hashtable's enumeration order, not insertion order, and
			// each key becomes an element name around its text.
			Enumeration keys = _entries.keys();

			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				String value = (String) _entries.get( key );
				if ( key != null && value != null && key.length() > 0 )
				{
					doc.append( com.renletix.common.xml.Util.startTag( key ) );
					// & and < are escaped so the text reads back as written; a newline stays as is.
					doc.append( value.replace( "&", "&amp;" ).replace( "<", "&lt;" ) );
					doc.append( com.renletix.common.xml.Util.endTag( key ) );
				}
			}

			doc.append( com.renletix.common.xml.Util.endTag( getNodeName() ) );

			result = doc.toString();
		}
		catch (Exception e){}

		return result;
	}

	public boolean deserialize ( Node node )
	{
		boolean result = true;
		
		// A root without an id is rejected, and the current language and entries stay unchanged.
		if ( node.getAttribute( "id" ) == null )
		{
			result = false;
		}
		else
		{
			_lang = node.getAttribute( "id" );
			// Clearing first makes the loaded pack replace the old one rather than merge with it;
			// a repeated child name keeps the last text.
			_entries.clear();
			
			for ( int i=0; i<node.getChildren().size(); i++ )
			{
				Node elem = ( Node ) node.getChildren().elementAt( i );
				_entries.put( elem.getName(), elem.getText() );
			}
		}
		return result;
	}

	public String getLanguage()
	{
		return _lang;
	}

	public Hashtable getEntries()
	{
		return _entries;
	}

	public String getEntry( String key )
	{
		String entry = "";

		if( key == null || "".equals(key) )
			return entry;
		
		entry = (String) _entries.get(key);

		// A missing key yields the key itself, e.g. getEntry("title") returns "title" when no such
		// entry exists.
		if ( entry == null )
			entry = getDefault(key);

		return entry;
	}

	private String getDefault(String key)
	{
		return key;
	}

	public byte[] toByteArray()
	{
		byte[] bin = null;

		try
		{
			bin = this.serialize().getBytes("UTF-8");
		}
		catch (Exception ex)
		{
			// On an encoding failure a one-byte array is returned instead of null.
			bin = new byte[1];
		}

		return bin;
	}

	public boolean fromByteArray(byte[] bin)
	{
		boolean result = false;

		try
		{
			TreeBuilder tBld = new TreeBuilder();
			Node doc = tBld.createTree( new InputStreamReader( new ByteArrayInputStream( bin, 0, bin.length ), "UTF-8" ) );
			// Any parse failure or a null tree leaves the result false.
			if ( doc != null )
			{
				result = deserialize( doc );
			}
		}
		catch (Exception e){}

		return result;
	}
}

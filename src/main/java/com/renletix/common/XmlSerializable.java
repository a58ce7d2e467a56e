package com.renletix.common;

import com.renletix.common.xml.objectmodel.Node;

/**
 * This interface should be used for all XML elements which should be able to deserialize an XML object.
 */
public interface XmlSerializable
{
	/**
	 * This method should return the DOM Node name of the object.
	 */
	public String getNodeName();

	/**
	 * This method should serialize an object based on the node name
	 * <node/>
	 */
	public String serialize();

	/**
	 * This method should deserialize the Node object into this object code.
	 * @param node
	 * @return true if it was successful.
	 */
	public boolean deserialize( Node node );
}

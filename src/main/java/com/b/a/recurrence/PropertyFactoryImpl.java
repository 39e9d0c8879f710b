/*
 * Creates each property by passing its name to a new DataObject; the factory holds no state.
 */
package com.b.a.recurrence;

import com.school.model.DataNode;
import com.school.model.DataObject;

public class PropertyFactoryImpl
	implements PropertyFactory
{
	/**
	 * Default constructor
	 */
	public PropertyFactoryImpl()
		{ }

	/** {@inheritDoc} */
	@Override
	public DataNode createProperty(String nodeName)
	{
		return new DataObject(nodeName);
	}
}

package com.b.a.recurrence;

import com.school.model.DataNode;

public interface PropertyFactory
{
	/** creates a property from the specified string */
	public DataNode createProperty(String name);
}

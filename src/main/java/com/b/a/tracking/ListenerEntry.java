/*
 * Pairs a request id with its handler and counts registrations of that pair beyond the first.
 */
package com.b.a.tracking;

class ListenerEntry
{
	int requestId;

	RequestHandler handler;

	int refCount;


	public ListenerEntry(int requestId, RequestHandler handler)
	{
		this.requestId = requestId;
		this.handler = handler;
	}


	public void retain()
	{
		refCount++;
	}


	public void release()
	{
		refCount--;
	}
}

/*
 * Routes request and result callbacks through one static registry shared by every instance:
 * register and unregister add or remove (requestId, this) entries, and deliverResponse,
 * deliverResult and nextRequestId call onResponse or onResult on every handler registered under an
 * id. Subclasses override those two no-op hooks. Callbacks run on the caller's thread while the
 * lock is held, and an exception from one handler is printed so the rest are still called.
 */
package com.b.a.tracking;

import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.util.Random;
import java.util.Vector;

public class RequestHandler
{
	private static Vector listeners = new Vector();

	private static Integer lock = new Integer(1);

	private int requestCounter;


	public RequestHandler()
	{
		// Starts the counter at a random value from 0 to Integer.MAX_VALUE - 1.
		requestCounter = new Random().nextInt(Integer.MAX_VALUE);
	}


	private static ListenerEntry findListener(int requestId, RequestHandler handler)
	{
		synchronized (lock)
		{
			ListenerEntry entry;

			for (int i = 0; i < listeners.size(); i++)
			{
				entry = (ListenerEntry) listeners.elementAt(i);

				// Handlers match by equals, which is identity unless a subclass overrides it.
				if (requestId == entry.requestId && handler.equals(entry.handler))
				{
					return entry;
				}
			}
		}

		return null;
	}


	private static void addListener(int requestId, RequestHandler handler)
	{
		ListenerEntry entry = findListener(requestId, handler);

		if (entry == null)
		{
			synchronized (lock)
			{
				entry = new ListenerEntry(requestId, handler);
				listeners.addElement(entry);
			}
		}
		else
		{
			entry.retain();
		}
	}


	private static void notifyResponse(int requestId, int requestCode, HttpRequest request)
	{
		synchronized (lock)
		{
			ListenerEntry entry;

			for (int i = 0; i < listeners.size(); i++)
			{
				entry = (ListenerEntry) listeners.elementAt(i);

				if (requestId == entry.requestId)
				{
					try
					{
						entry.handler.onResponse(requestId, requestCode, request);
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
			}
		}
	}


	private static void notifyResult(int requestId, int responseCode, NetworkResponse response)
	{
		synchronized (lock)
		{
			ListenerEntry entry;

			for (int i = 0; i < listeners.size(); i++)
			{
				entry = (ListenerEntry) listeners.elementAt(i);

				if (requestId == entry.requestId)
				{
					try
					{
						entry.handler.onResult(requestId, responseCode, response);
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * Example: registering one pair twice leaves refCount 1; the first unregister drops it to 0
	 * and the second removes the entry.
	 */
	private static void removeListener(int requestId, RequestHandler handler)
	{
		ListenerEntry entry = findListener(requestId, handler);

		if (entry != null)
		{
			if (entry.refCount <= 0)
			{
				synchronized (lock)
				{
					listeners.removeElement(entry);
				}
			}
			else
			{
				entry.release();
			}
		}
	}


	public void register(int requestId)
	{
		addListener(requestId, this);
	}


	protected void onResponse(int requestId, int requestCode, HttpRequest request)
	{}


	protected void onResult(int requestId, int responseCode, NetworkResponse response)
	{}


	public void unregister(int requestId)
	{
		removeListener(requestId, this);
	}


	public void deliverResponse(int requestId, int requestCode, HttpRequest request)
	{
		request.setCode(requestCode);

		notifyResponse(requestId, requestCode, request);
	}


	public void deliverResult(int requestId, int responseCode, NetworkResponse response)
	{
		notifyResult(requestId, responseCode, response);
	}


	public int nextRequestId(int requestId)
	{
		// Hands out the counter then increments it, wrapping to Integer.MIN_VALUE after
		// Integer.MAX_VALUE; listeners of requestId receive a request built from null whose code
		// is the new id.
		int ret = requestCounter;

		requestCounter++;

		HttpRequest request = new HttpRequest(null);
		request.setCode(ret);

		notifyResponse(requestId, ret, request);

		return ret;
	}
}

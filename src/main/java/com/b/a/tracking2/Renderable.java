/*
 * Lets an object produce its own string form; ServiceRequest returns its JSON envelope as text.
 */
package com.b.a.tracking2;

public interface Renderable
{
  public String render();
}

package com.b.a.recurrence;

/* package */ class RecurrenceHolder
{ 
}

package com.renrilor.northeastern.illinois.university.mobile.campuslife;

/**
 * Declares no fields or methods, so an instance carries no state.
 */
class EmptyHolder
{
}

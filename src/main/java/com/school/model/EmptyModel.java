/*
 * An empty class with no members that does not implement DataNode.
 */
package com.school.model;

public class EmptyModel {

}

/*
 * Common type for model values; redeclaring toString makes a text form part of every node's
 * contract.
 */
package com.school.model;

public interface DataNode {
    @Override
    String toString();
}

/*
 * Holds a byte array as a DataNode; from() hands back the same node, cast, when it is a
 * BinaryModel, and null otherwise.
 */
package com.school.model;

public class BinaryModel implements DataNode {

  private byte[] data;

  public BinaryModel(final byte[] data) {
    this.data = data;
  }

  public static BinaryModel from(final DataNode node) {
    return node instanceof BinaryModel ? (BinaryModel) node : null;
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public String toString() {

    // A null array is reported as size 0.
    return "BinaryModel data size=" + (data == null ? 0 : data.length);
  }

}

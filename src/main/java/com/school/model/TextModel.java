/*
 * Holds a string as a DataNode; from() returns the node cast when it is a TextModel, else null.
 */
package com.school.model;

public class TextModel implements DataNode {

  private String text;

  public TextModel(final String text) {
    this.text = text;
  }

  public static TextModel from(final DataNode node) {
    return node instanceof TextModel ? (TextModel) node : null;
  }

  public String getText() {
    return text;
  }

  @Override
  public String toString() {

    // Returns the stored text itself, so it is null when built with null.
    return text;
  }

}

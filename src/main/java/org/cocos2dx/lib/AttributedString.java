/*
 * A plain holder pairing a text run with its attributes; both fields start as null.
 */
package org.cocos2dx.lib;

/**
 * One run of text with the attributes it is drawn with, as the engine hands it to
 * FontImageRenderer.
 */
public class AttributedString {
    public String text;
    public StringAttributeInfo attr;
}

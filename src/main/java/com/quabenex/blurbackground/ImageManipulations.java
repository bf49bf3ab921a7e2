/*
 * Declares an empty public class in this package, with no members.
 */
package com.quabenex.blurbackground;

public class ImageManipulations {}

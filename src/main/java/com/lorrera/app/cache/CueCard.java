/*
 * Holds a single mutable static string that any code can read or replace.
 */
package com.lorrera.app.cache;

public class CueCard {
  public static String VALUE = "";
}

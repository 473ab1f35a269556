/*
 * Holds one album photo's thumbnail URL, full-size source URL and id.
 */
package com.lorrabex.facebookutil;

public class Photo {
  public String thumbnail;
  public String source;
  public String id;
  
  @Override
  public String toString() {
      return "Photo [thumbnail=" + thumbnail + ", source=" + source + ", id=" + id + "]";
  }
}

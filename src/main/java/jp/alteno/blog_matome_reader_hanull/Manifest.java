/*
 * Holds an app-specific permission name as a string constant, nested under permission.
 */
package jp.alteno.blog_matome_reader_hanull;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "jp.alteno.blog_matome_reader_hanull.permission.C2D_MESSAGE";
  }
}

/*
 * Exposes one permission name as a string constant inside a nested permission class.
 */
package colm.localhost.redqtime;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.urbanbustime.qro.permission.C2D_MESSAGE";
  }
}

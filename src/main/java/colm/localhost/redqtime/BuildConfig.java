package colm.localhost.redqtime;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.urbanbustime.qro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productive";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0.9.prod";
  // Fields from product flavor: productive
  public static final String BASE_URL = "http://localhost:8765/";
  public static final String DATABASE_NAME = "myDataBase.db";
  public static final Boolean ADSENSE = true;
  public static final Boolean PRINT_LOG = false;
}

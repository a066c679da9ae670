package net.ralnetra.raysurvey;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.ralnetra.raysurvey";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "3.1.3";
  public static final long TIMESTAMP = 1666005083358L;
}

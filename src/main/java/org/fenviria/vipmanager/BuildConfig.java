package org.fenviria.vipmanager;

/** 构建配置  */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String UTSVersion = "41424638464433";
  public static final String APPLICATION_ID = "org.fenviria.vipmanager";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 62010;
  public static final String VERSION_NAME = "7.3.0";
  public static final String OAK = "0740d0051756d726ff44d8164a4d7c4df";
}

package com.dralera.mock;

public final class Manifest  {
  public static final class permission {
    /**
     * Permission name kept as a plain string constant.
     */
    public static final String C2D_MESSAGE="com.dralera.mocklocation.permission.C2D_MESSAGE";
  }
}

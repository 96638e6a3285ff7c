package com.soldetia.oka;

/** 
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.soldetia.oka.permission.JPUSH_MESSAGE";
  }
}

package de.braretix.jdoc.application;

/**
 * The version of Just Documents Online, used as the environment's version.
 */
public final class JudoVersion {

  /**
   * The version as a compile-time constant.
   */
  public static final String VALUE = "26.1.0-6108";
}

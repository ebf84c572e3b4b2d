/*
 * Holds the area code's default and the value that CheckUtils treats as disabled.
 */
package com.dorvalor.plugin.manager;

public class AreaConfig {

    public static class AreaCode {
        public static final int defaultValue = 0;
        public static final int expectedValue = 1;
    }
}

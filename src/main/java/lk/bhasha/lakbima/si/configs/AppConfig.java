/*
 * Holds one global switch, showLog, which is off by default.
 */
package lk.bhasha.lakbima.si.configs;

public class AppConfig {

    public static boolean showLog = false;
}

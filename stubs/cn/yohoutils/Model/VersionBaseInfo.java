/*
 * STAND-IN for the cn.yohoutils utility library (a private library), which is not served here: an
 * app version as SystemUtil.getAppVerInfo reports it.
 */
package cn.yohoutils.Model;

public class VersionBaseInfo {

    /** The version name, e.g. "1.0". */
    public String mVerName;
}

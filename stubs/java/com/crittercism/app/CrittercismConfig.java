/*
 * Stand-in for Crittercism's crash-reporting configuration (com.crittercism.app.CrittercismConfig,
 * not served by any registry). Holds the settings Indy sets so that Crittercism's stand-in keeps
 * them; nothing is reported anywhere.
 */
package com.crittercism.app;

public class CrittercismConfig {
    public boolean logcatReportingEnabled;
    public boolean versionCodeIncluded;
    public String customVersionName;

    public void setLogcatReportingEnabled(boolean enabled) {
        logcatReportingEnabled = enabled;
    }

    public void setVersionCodeToBeIncludedInVersionString(boolean included) {
        versionCodeIncluded = included;
    }

    public void setCustomVersionName(String name) {
        customVersionName = name;
    }
}

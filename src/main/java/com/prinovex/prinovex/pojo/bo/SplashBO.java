/*
 * Holds one version string, which the no-argument constructor sets to "3.0", with a plain getter
 * and setter.
 */
package com.prinovex.prinovex.pojo.bo;

public class SplashBO {
    private String version;

    public SplashBO() {
        this.version = "3.0";
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

/*
 * Lombok @Data bean holding four version strings; the hand-written getters replace Lombok's, which
 * skips any accessor already declared, so only setters, equals, hashCode and toString are
 * generated.
 */
package com.talmetra.app.manager.bean;

import lombok.Data;

@Data
public class AppVersion {
    /**
     * version
     */
    private String version;
    /**
     * new_version
     */
    private String new_version;
    /**
     * des
     */
    private String des;
    /**
     * downloadurl
     */
    private String downloadurl;


    public String getVersion() {
        return version;
    }

    public String getNew_version() {
        return new_version;
    }

    public String getDes() {
        return des;
    }

    public String getDownloadurl() {
        return downloadurl;
    }
}

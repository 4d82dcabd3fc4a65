/*
 * Mutable bean of seven string fields with getters and setters. channel, desc and system_os start
 * with fixed literal defaults, and adid, advertising_id, aid and gaid stay null until set.
 */
package com.prinovex.prinovex.pojo.vo;

public class HDataVO {
    private String adid;
    private String advertising_id;
    private String aid;
    /**
     * The defaults are assigned per instance at construction. A later setter call, including one
     * with null, replaces them, and nothing restores the default afterwards.
     */
    private String channel = "melalucky007";
    private String desc = "B500";
    private String gaid;
    private String system_os = "Android";

    public String getAdid() {
        return this.adid;
    }

    public String getAdvertising_id() {
        return this.advertising_id;
    }

    public String getAid() {
        return this.aid;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getGaid() {
        return this.gaid;
    }

    public String getSystem_os() {
        return this.system_os;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setAdvertising_id(String advertising_id) {
        this.advertising_id = advertising_id;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setSystem_os(String system_os) {
        this.system_os = system_os;
    }
}

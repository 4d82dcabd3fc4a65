/*
 * Holds one share request: an image URL, the target platform name, the text content and a link,
 * each exposed only through a getter.
 */
package com.prinovex.prinovex.pojo.vo;

public class PlatformVO {
    private String imgUrl;
    private String platform;
    private String content;
    private String link;

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getContent() {
        return this.content;
    }

    public String getLink() {
        return this.link;
    }
}

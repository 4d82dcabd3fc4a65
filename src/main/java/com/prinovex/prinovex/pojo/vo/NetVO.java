/*
 * Read-only holder for an update reply: a download link, an official-site link, and the popup's
 * title, content lines and buttons. Fields have only getters, and any key missing from the reply
 * leaves its getter returning null.
 */
package com.prinovex.prinovex.pojo.vo;

import java.util.List;

public class NetVO {
    private String apkUrl;
    private String officialUrl;
    private UpdateInfo updateInfo;

    public String getApkUrl() {
        return this.apkUrl;
    }

    public String getOfficialUrl() {
        return this.officialUrl;
    }

    public UpdateInfo getUpdateInfo() {
        return this.updateInfo;
    }

    public static class UpdateInfo {
        private String title;
        private List<String> content;
        private List<ButtonInfo> button;

        public String getTitle() {
            return this.title;
        }

        public List<String> getContent() {
            return this.content;
        }

        public List<ButtonInfo> getButton() {
            return this.button;
        }
    }

    public static class ButtonInfo {
        private String text;
        private String type;

        public String getText() {
            return this.text;
        }

        public String getType() {
            return this.type;
        }
    }
}

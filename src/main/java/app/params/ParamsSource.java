/*
 * Declares getters for the code, URL, debug flag, pn, channel, share config id and key.
 */
package app.params;

/**
 * 通过方法获取参数
 */
public interface ParamsSource {
    String getCode();

    String getUrl();

    boolean isDebug();

    String getPn();

    String getChannel();

    String getShareConfigId();

    String getPrivateKey();
}

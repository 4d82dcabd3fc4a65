/*
 * Implements ParamsSource by forwarding each getter to the matching static ParamsCache method.
 * Values therefore come from memory, preferences or the APK comment, and the string getters return
 * empty until ParamsCache.init has loaded a comment.
 */
package app.params;

public class ParamsSourceImpl implements ParamsSource {
    @Override
    public String getCode() {
        return ParamsCache.getCode();
    }

    @Override
    public String getUrl() {
        return ParamsCache.getUrl();
    }

    @Override
    public boolean isDebug() {
        return ParamsCache.isDebug();
    }

    @Override
    public String getPn() {
        return ParamsCache.getPn();
    }

    @Override
    public String getChannel() {
        return ParamsCache.getChannel();
    }

    @Override
    public String getShareConfigId() {
        return ParamsCache.getShareConfigId();
    }

    @Override
    public String getPrivateKey() {
        return ParamsCache.getPrivateKey();
    }
}

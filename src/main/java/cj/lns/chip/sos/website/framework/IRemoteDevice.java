/*
 * Describes the requesting client's device through classification tests (pad, cellphone, pc,
 * browser, mobile) and browser and platform descriptors with setters, plus a static lookup that
 * reads a device stored in an HTTP session.
 */
package cj.lns.chip.sos.website.framework;

import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.net.web.HttpFrame;

/**
 * <pre>
 * 请求端远程设备接口
 * </pre>
 *
 */
public interface IRemoteDevice {
    String KEY_REMOTEDEVICE_IN_SESSION = "$.remoteDevice";
    /**
     * Returns null for any frame that is not an HttpFrame; otherwise the session attribute under
     * KEY_REMOTEDEVICE_IN_SESSION is cast, so a value of another type fails with
     * ClassCastException.
     */
    public static IRemoteDevice remoteDevice(Frame frame) {
        if (frame instanceof HttpFrame) {
            return (IRemoteDevice) ((HttpFrame) frame).session()
                    .attribute(KEY_REMOTEDEVICE_IN_SESSION);
        }
        return null;
    }
    boolean isPad();
    boolean isCellphone();
    boolean isPc();
    boolean isBrowser();
    boolean isMobile();

    String getBrowserType();

    void setBrowserType(String browserType);

    String getBrowserVersion();

    void setBrowserVersion(String browserVersion);

    String getPlatformType();

    void setPlatformType(String platformType);

    String getPlatformSeries();

    void setPlatformSeries(String platformSeries);

    String getPlatformVersion();

    void setPlatformVersion(String platformVersion);
}

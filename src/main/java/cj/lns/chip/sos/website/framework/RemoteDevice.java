/*
 * Serializable device record that is built empty, from explicit values, or by parsing a frame's
 * User-Agent header through UserAgentUtil; its classification methods derive their answers only
 * from the isMobile flag and the browserType and platformType strings.
 */
package cj.lns.chip.sos.website.framework;

import cj.studio.ecm.frame.Frame;
import cj.ultimate.util.StringUtil;

import java.io.Serializable;

public class RemoteDevice implements IRemoteDevice, Serializable {
    private static final long serialVersionUID = 1L;
    private String browserType;// 在浏览器(browser)场景下用于判断是哪家浏览器（chrome等），
                               // 在应用(app)及设备(pad)等非browser场景进一步判断设备类型。
    private String browserVersion;// 在浏览器(browser)场景下的浏览器版本
    private String platformType;// 设备所用的平台
    private String platformSeries;// 设备所用的平台系列
    private String platformVersion;// 设备所用的平台版本
    /**
     * Package-visible flag that drives isPad, isCellphone, isPc and isMobile; it is false after
     * the no-argument constructor.
     */
    boolean isMobile;

    public RemoteDevice() {
    }

    /**
     * Note the argument order: isMobile comes between platformType and platformSeries.
     */
    public RemoteDevice(String browserType, String browserVersion, String platformType, boolean isMobile,
            String platformSeries, String platformVersion) {
        this.browserType = browserType;
        this.browserVersion = browserVersion;
        this.platformType = platformType;
        this.platformSeries = platformSeries;
        this.platformVersion = platformVersion;
        this.isMobile = isMobile;
    }

    /**
     * Reads the User-Agent header and returns whatever UserAgentUtil.getUserAgent builds from it.
     */
    public static IRemoteDevice parse(Frame frame) {
        String uAgent = frame.head("User-Agent");
        return UserAgentUtil.getUserAgent(uAgent);
    }

    @Override
    public String getBrowserType() {
        return browserType;
    }

    @Override
    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }

    @Override
    public String getBrowserVersion() {
        return browserVersion;
    }

    @Override
    public void setBrowserVersion(String browserVersion) {
        this.browserVersion = browserVersion;
    }

    @Override
    public String getPlatformType() {
        return platformType;
    }

    @Override
    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    @Override
    public String getPlatformSeries() {
        return platformSeries;
    }

    @Override
    public void setPlatformSeries(String platformSeries) {
        this.platformSeries = platformSeries;
    }

    @Override
    public String getPlatformVersion() {
        return platformVersion;
    }

    @Override
    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    /**
     * The iPad match ignores case, unlike the exact-case checks in isCellphone.
     */
    @Override
    public boolean isPad() {
        // TODO 需要补充完善，目前检查平板电脑只用了ipad这个条件。
        return isMobile && "iPad".equalsIgnoreCase(browserType);
    }

    /**
     * True for every mobile device, pads included, and also when browserType is exactly iPhone or
     * platformType is exactly Android even with isMobile false; for example, isMobile=false with
     * platformType=Android gives true here while isPc is also true.
     */
    @Override
    public boolean isCellphone() {
        return isMobile || "iPhone".equals(browserType) || "Android".equals(platformType);
    }

    /**
     * Purely the negation of isMobile, so a non-mobile device counts as a pc whatever its
     * platform.
     */
    @Override
    public boolean isPc() {
        return !isMobile;
    }

    @Override
    public boolean isMobile() {
        return isMobile;
    }

    /**
     * True when StringUtil does not report browserType as empty, or when platformType is exactly
     * MAC regardless of browserType.
     */
    @Override
    public boolean isBrowser() {
        return !StringUtil.isEmpty(browserType) || "MAC".equals(platformType);
    }

}

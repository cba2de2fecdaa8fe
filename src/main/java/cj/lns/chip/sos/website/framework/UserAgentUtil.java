/*
 * Parses a User-Agent string into a RemoteDevice in two independent passes. The first pass takes
 * the browser name and version from the first browser pattern that matches. The second pass takes
 * platform, series and version from the first platform pattern that matches, tried in the order
 * iOS, Android, Mac, Windows. Only the iOS and Android branches mark the device as mobile.
 */
package cj.lns.chip.sos.website.framework;

import cj.ultimate.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从User-Agent解析远程设备
 */
public class UserAgentUtil {
	private static final Pattern IOS = Pattern.compile("(iPad|iPhone).*? OS ([\\d_]+)");
	/**
	 * The series is the text after the version up to the next ; or ), e.g. "Android 14; Pixel 8)"
	 * gives version 14 and series Pixel 8; that group is optional, so the series may be null.
	 */
	private static final Pattern ANDROID = Pattern.compile("Android ([\\d.]+)(?:; ([^;)]+))?");
	private static final Pattern MAC = Pattern.compile("(Mac OS X) ([\\d_.]+)");
	private static final Pattern WINDOWS = Pattern.compile("Windows (NT) ([\\d.]+)");
	/**
	 * Checked in this order, since Edge and Opera name Chrome, and Chrome names Safari.
	 */
	private static final String[] BROWSER_TYPES = { "Edge", "Opera", "Chrome", "Firefox", "Safari", "IE" };
	private static final Pattern[] BROWSERS = { Pattern.compile("Edg\\w*/([\\d.]+)"), Pattern.compile("OPR/([\\d.]+)"),
			Pattern.compile("Chrome/([\\d.]+)"), Pattern.compile("Firefox/([\\d.]+)"),
			Pattern.compile("Version/([\\d.]+).*Safari"), Pattern.compile("(?:MSIE |Trident/.*rv:)([\\d.]+)") };

	/**
	 * An iPad or iPhone gives its device as browserType; an empty User-Agent gives a device with
	 * nothing set.
	 */
	public static IRemoteDevice getUserAgent(String userAgent) {
		if (StringUtil.isEmpty(userAgent)) {
			return new RemoteDevice();
		}
		String browserType = null, browserVersion = null, platformType = null, series = null, version = null;
		boolean isMobile = false;
		// The first pattern that finds a match wins, e.g. an Edge agent also contains Chrome/ and
		// Safari/, but Edg/ is found first.
		for (int i = 0; i < BROWSERS.length; i++) {
			Matcher m = BROWSERS[i].matcher(userAgent);
			if (m.find()) {
				browserType = BROWSER_TYPES[i];
				browserVersion = m.group(1);
				break;
			}
		}
		Matcher m;
		// iOS is tested before Mac because iOS agents also contain "like Mac OS X"; on a match the
		// device name replaces the browser type found above, while the browser version from
		// Version/ stays.
		if ((m = IOS.matcher(userAgent)).find()) {
			browserType = m.group(1);
			platformType = "iOS";
			series = m.group(1);
			// Underscored versions become dotted, e.g. 13_2 gives 13.2, and Mac's 10_15_7 gives
			// 10.15.7.
			version = m.group(2).replace('_', '.');
			isMobile = true;
		} else if ((m = ANDROID.matcher(userAgent)).find()) {
			platformType = "Android";
			version = m.group(1);
			series = m.group(2);
			isMobile = true;
		} else if ((m = MAC.matcher(userAgent)).find()) {
			platformType = "MAC";
			series = m.group(1);
			version = m.group(2).replace('_', '.');
		} else if ((m = WINDOWS.matcher(userAgent)).find()) {
			platformType = "Windows";
			series = m.group(1);
			version = m.group(2);
		}
		return new RemoteDevice(browserType, browserVersion, platformType, isMobile, series, version);
	}
}

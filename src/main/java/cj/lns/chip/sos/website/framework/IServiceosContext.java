/*
 * Carries serviceos-wide context and hands out the subject and remote device for a given frame;
 * the static context method fetches the instance kept in an HTTP session under
 * KEY_SERVICEOSCONTEXT_IN_SESSION.
 */
package cj.lns.chip.sos.website.framework;

import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.net.web.HttpFrame;

/**
 * <pre>
 * serviceos上下文。（有别于IServicewsContext只作用于ws站点)
 * serviceos上下文用于在整个serviceos体系中传递上下文信息，划分为subject、remotedevice两类。
 * </pre>
 */
public interface IServiceosContext {
	String KEY_SERVICEOSCONTEXT_IN_SESSION = "$.serviceosContext";
    /**
     * Non-HTTP frames yield null.
     */
    public static IServiceosContext context(Frame frame) {
        if (frame instanceof HttpFrame) {
            return (IServiceosContext) ((HttpFrame) frame).session()
                    .attribute(KEY_SERVICEOSCONTEXT_IN_SESSION);
        }
        return null;
    }
	IRemoteDevice device(Frame frame);

	ISubject subject(Frame frame);
	
}

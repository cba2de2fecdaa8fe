/*
 * Serves the framework home page at path "/". Its single remote method, index, asks the container
 * for the JSON index of every registered service. It writes that index, encoded as UTF-8, into a
 * fresh RemoteResult that keeps the default 200 status.
 */
package cj.lns.chip.sos.service.framework;

import cj.lns.chip.sos.service.framework.annotation.CjRemoteMethod;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteService;
import cj.studio.ecm.annotation.CjService;
import cj.studio.ecm.graph.CircuitException;

import java.io.UnsupportedEncodingException;

@CjService(name = "/")
@CjRemoteService(usage = "服务框架首页")
class HomeRemoteService implements IRemoteService {
    IRemoteServiceContainer container;

    public HomeRemoteService() {
    }

    /**
     * The container creates this service through this constructor, and index dereferences
     * container, so it needs this constructor rather than the empty one.
     */
    public HomeRemoteService(RemoteServiceContainer remoteServiceContainer) {
        this.container = remoteServiceContainer;
    }

    @CjRemoteMethod(usage = "列出服务框架内所有服务",
            returnUsage = "所有服务",
            returnChartset = "utf-8",
            returnContentType = "text/json")
    public RemoteResult index(HomeRemoteParameters params) throws CircuitException {
        byte[] data = null;
        String json = container.indexAll();
        try {
            data = json.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        RemoteResult result = new RemoteResult();
        result.content().writeBytes(data);
        return result;
    }
}

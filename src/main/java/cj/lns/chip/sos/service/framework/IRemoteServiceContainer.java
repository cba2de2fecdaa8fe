/*
 * Registry contract for remote services: load replaces the registry and append adds to it. Lookups
 * go by service path, then by method name, and indexAll renders everything as JSON.
 */
package cj.lns.chip.sos.service.framework;

import cj.studio.ecm.ServiceCollection;
import cj.ultimate.IDisposable;

import java.lang.reflect.Method;

public interface IRemoteServiceContainer  extends IDisposable{
	boolean containsService(String url);
	void append(ServiceCollection<IRemoteService> services);
	void load(ServiceCollection<IRemoteService> services);
	IRemoteService findService(String url);
	boolean containsMethod(String url,String method);
	Method findMethod(String url,String method) throws NoSuchMethodException;
	String indexService(IRemoteService rs);
	String indexAll();
}

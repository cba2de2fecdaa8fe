/*
 * Extends the module service provider with the module's context path and access to net disks: one
 * per owner principal and two system-level disks.
 */
package cj.lns.chip.sos.website.framework;

import cj.lns.chip.sos.disk.INetDisk;
import cj.studio.ecm.plugins.moduleable.IModuleServiceProvider;

/**
 * serviceos的模块服务
 *
 */
public interface IServiceosModuleServiceProvider extends IModuleServiceProvider {
	/**
	 * 获取当前模块的上下文路径
	 */
	String contextPath();
    INetDisk diskOwner(String principal);
    INetDisk diskLnsSystem();
    INetDisk diskLnsData();
}

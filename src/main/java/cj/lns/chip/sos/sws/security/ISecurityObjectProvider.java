package cj.lns.chip.sos.sws.security;

import cj.lns.chip.sos.website.framework.IServicewsContext;
import cj.lns.chip.sos.website.framework.ISubject;
import cj.studio.ecm.graph.CircuitException;

import java.util.List;

/**
 * Supplies a tree of secured data for one category, starting at root() and expanding through
 * getChilds.
 */
public interface ISecurityObjectProvider {
	/**
	 * 提供者的分类
	 * 
	 * @return
	 */
	String category();

	/**
	 * 根结点数据
	 *
	 */
	Object root();

	/**
	 * 查询子结点
	 * 
	 * @param resourceId
	 * @param valueId
	 * @param subject
	 * @param context
	 * @return
	 * @throws CircuitException
	 */
	List<?> getChilds(String resourceId, String valueId, ISubject subject, IServicewsContext context)
			throws CircuitException;

	/**
	 * 根据resourceId与valueId定位数据
	 * 
	 * @param resourceId
	 * @param valueId
	 * @param subject
	 * @param sws
	 * @return
	 */
	Object find(String resourceId, String valueId, ISubject subject, IServicewsContext sws);

	/**
	 * 根结点对该主体是否可见
	 * 
	 * @param root
	 * @param subject
	 * @param sws
	 * @return
	 */
	boolean isRootVisible(Object root, ISubject subject, IServicewsContext sws);

	/**
	 * Binds the provider to one site with its ACL finder and setter; returns the handler that
	 * takes the security site.
	 */
	ISoProviderHandler init(String swsId, IAclFinder aclFinder, IAclSetting aclSetting);

}

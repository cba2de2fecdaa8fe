/*
 * Module provider that also hands out JPA entity manager factories by persistence unit name,
 * optionally with properties, plus an untyped database object.
 */
package cj.lns.chip.sos.service.framework;

import cj.studio.ecm.annotation.CjExotericalType;
import cj.studio.ecm.plugins.moduleable.IModuleServiceProvider;

import java.util.Map;

import javax.persistence.EntityManagerFactory;

@CjExotericalType
public interface IServiceosModuleServiceProvider extends IModuleServiceProvider {
	EntityManagerFactory factory(String persistenceName);
	EntityManagerFactory factory(String persistenceName, Map<String, Object> param);
	Object databaseCloud();
}

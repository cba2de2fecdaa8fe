/*
 * Hands out JPA entity manager factories looked up by persistence unit name, optionally with extra
 * properties.
 */
package cj.lns.chip.sos.service.framework;

import cj.studio.ecm.annotation.CjExotericalType;

import java.util.Map;

import javax.persistence.EntityManagerFactory;

@CjExotericalType
public interface IPersistenceFactory {

    EntityManagerFactory getFactory(String persistenceName, Map<String, Object> arg);

    EntityManagerFactory getFactory(String persistenceName);

}

/*
 * Accessor pair for the token that every remote method parameter object carries.
 */
package cj.lns.chip.sos.service.framework;

public interface IRemoteParameters {
	public String cjtoken();
	public void cjtoken(String token);
}

/*
 * Empty interface that declares no methods for implementers to provide.
 */
package cj.lns.chip.sos.disk;

public interface INetDisk {

}

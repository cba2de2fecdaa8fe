package cj.lns.chip.sos.service.framework;

/**
 * 远程服务的标记接口，所有远程服务都须实现此接口
 **/
public interface IRemoteService {

}

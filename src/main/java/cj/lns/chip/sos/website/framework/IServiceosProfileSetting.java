package cj.lns.chip.sos.website.framework;

import java.io.Serializable;

/**
 *serviceos所属的配置文件
 */
public interface IServiceosProfileSetting extends Serializable {
	/**
	 * 主体的全局id
	 */
	public abstract String sosid();

	/**
	 * 使用场景
	 */
	public abstract String usingScene();
}

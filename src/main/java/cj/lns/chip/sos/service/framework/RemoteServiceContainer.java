/*
 * Keeps a registry of remote services keyed by URL path and, for each path, their remote methods
 * keyed by name. append reads each service's annotations from the unwrapped real class, validates
 * every annotated method's signature and records it; load clears both maps first. Once a service
 * is stored, a HomeRemoteService is added at "/" if that path is still free. Its index method
 * calls indexAll, which renders both maps as a JSON array through indexService, printMethod and
 * printMethodParameters. findService and findMethod serve lookups by the normalised path, for
 * example "/user/".
 */
package cj.lns.chip.sos.service.framework;

import cj.lns.chip.sos.service.framework.annotation.CjRemoteContentParameter;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteMethod;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteParameter;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteService;
import cj.studio.ecm.CJSystem;
import cj.studio.ecm.EcmException;
import cj.studio.ecm.ServiceCollection;
import cj.studio.ecm.adapter.IAdaptable;
import cj.studio.ecm.adapter.IPrototype;
import cj.studio.ecm.annotation.CjService;
import cj.studio.ecm.frame.IFlowContent;
import cj.studio.ecm.graph.CircuitException;
import cj.studio.ecm.resource.IResource;
import cj.studio.ecm.resource.SystemResource;
import cj.ultimate.net.sf.cglib.proxy.Enhancer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RemoteServiceContainer implements IRemoteServiceContainer {
	/**
	 * Keys are service names normalised to end with "/", so lookups must use the trailing slash.
	 */
	Map<String, IRemoteService> services;
	/**
	 * Outer keys match the keys of services; inner maps go from method name to Method, and "/"
	 * holds only the home service's index method.
	 */
	Map<String, Map<String, Method>> methods;

	public RemoteServiceContainer() {
		services = new HashMap<>();
		methods = new HashMap<>();
	}

	@Override
	public void dispose() {
		this.services.clear();
		this.methods.clear();
	}

	@Override
	public boolean containsService(String url) {
		return this.services.containsKey(url);
	}

	@Override
	public String indexAll() {
		StringBuffer sb = new StringBuffer();
		Set<String> set = services.keySet();
		List<String> list = new ArrayList<>();
		list.addAll(set);
		// Sorting the paths gives the JSON array a stable order; methods within one service follow
		// HashMap order instead.
		Collections.sort(list);

		sb.append("[");
		for (String url : list) {
			IRemoteService rs = services.get(url);
			String json = indexService(rs);
			sb.append(json);
			sb.append(",");
		}
		// Drops the last separator: two services give "[{..},{..}," and then "[{..},{..}]", while
		// an empty registry leaves "[" and yields "[]".
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public String indexService(IRemoteService rs) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		Class<?> clazz = rs.getClass();

		// A run-time enhanced proxy is replaced by its wrapped prototype's class, so the
		// annotations are read from the real service class as in append.
		if (Enhancer.isEnhanced(clazz) && IAdaptable.class.isAssignableFrom(clazz)) {
			IAdaptable adaptable = (IAdaptable) rs;
			IPrototype prototype = (IPrototype) adaptable.getAdapter(IPrototype.class);
			clazz = prototype.unWrapper().getClass();
		}

		CjRemoteService crs = clazz.getAnnotation(CjRemoteService.class);
		CjService cs = clazz.getAnnotation(CjService.class);
		// Normalises the name the same way append does, so "/user" becomes "/user/" and "/" stays
		// "/", and the methods map is found under the same key.
		String url = cs.name().endsWith("/") ? cs.name() : String.format("%s/", cs.name());
		sb.append(String.format("\"path\":\"%s\",", url));
		sb.append(String.format("\"usage\":\"%s\",", crs.usage()));
		sb.append(String.format("\"indexMethod\":\"%s\",", crs.indexMethod()));

		sb.append(String.format("\"methods\":["));
		Map<String, Method> map = methods.get(url);
		// A path with no recorded method map still prints an empty "methods":[] array.
		if (map != null) {
			Set<String> set = map.keySet();
			for (String name : set) {
				Method m = map.get(name);
				printMethod(m, sb);
				sb.append(",");
			}
		}

		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");

		sb.append("}");

		return sb.toString();
	}

	private void printMethod(Method m, StringBuffer sb) {
		CjRemoteMethod rsm = m.getAnnotation(CjRemoteMethod.class);
		sb.append("{");
		sb.append(String.format("\"name\":\"%s\",", m.getName()));
		sb.append(String.format("\"usage\":\"%s\",", rsm.usage()));
		sb.append(String.format("\"returnUsage\":\"%s\",", rsm.returnUsage()));
		sb.append(String.format("\"returnDataType\":\"%s\",", rsm.returnContentType()));
		sb.append(String.format("\"returnChartset\":\"%s\",", rsm.returnChartset()));
		sb.append("\"parameters\":[");

		// append only accepts methods with exactly one parameter, so index 0 is always present
		// here.
		Class<?> pType = m.getParameterTypes()[0];// 只可能有一个参数
		Field[] fields = pType.getDeclaredFields();
		CjRemoteContentParameter crcp = null;
		// Only fields declared on the parameter class itself are listed. A content-typed field is
		// not printed as a parameter; its annotation is kept for paramContent, and the last such
		// field wins.
		for (Field f : fields) {
			if (IFlowContent.class.isAssignableFrom(f.getType())) {
				crcp = f.getDeclaredAnnotation(CjRemoteContentParameter.class);
				continue;
			}
			CjRemoteParameter crp = f.getAnnotation(CjRemoteParameter.class);
			printMethodParameters(f.getName(), crp, sb);
			sb.append(",");
		}
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		// paramContent is added as a sibling of parameters, after its closing bracket and a comma.
		if (crcp != null) {
			sb.append(",");
			sb.append("\"paramContent\":{");
			sb.append(String.format("\"must\":\"%s\",", crcp.must()));
			sb.append(String.format("\"usage\":\"%s\",", crcp.usage()));
			sb.append(String.format("\"chartset\":\"%s\",", crcp.chartset()));
			sb.append(String.format("\"contentType\":\"%s\"", crcp.dataType()));
			sb.append("}");
		}
		sb.append("}");
	}

	private void printMethodParameters(String name, CjRemoteParameter crp, StringBuffer sb) {
		sb.append("{");
		sb.append(String.format("\"name\":\"%s\",", name));
		sb.append(String.format("\"must\":\"%s\",", crp.must()));
		sb.append(String.format("\"usage\":\"%s\"", crp.usage()));

		sb.append("}");
	}

	@Override
	public void load(ServiceCollection<IRemoteService> services) {
		// Clearing both maps first makes load a full replacement; append then registers the home
		// service again.
		methods.clear();
		this.services.clear();
		this.append(services);
	}

	@Override
	public void append(ServiceCollection<IRemoteService> services) {
		for (IRemoteService rs : services) {
			Class<?> clazz = rs.getClass();
			if (Enhancer.isEnhanced(clazz) && IAdaptable.class.isAssignableFrom(clazz)) {
				IAdaptable adaptable = (IAdaptable) rs;
				IPrototype prototype = (IPrototype) adaptable.getAdapter(IPrototype.class);
				clazz = prototype.unWrapper().getClass();
			}

			CjService cjs = clazz.getAnnotation(CjService.class);
			// The check runs on the unwrapped class, not on the proxy.
			if (!IRemoteService.class.isAssignableFrom(clazz)) {
				throw new EcmException(String.format("%s 类未实现IRemoteService接口", clazz));
			}
			String url = cjs.name().endsWith("/") ? cjs.name() : String.format("%s/", cjs.name());
			// When two services share a path, the first one kept wins; the later one is logged and
			// skipped before any of its methods are scanned.
			if (this.services.containsKey(url)) {
				ClassLoader cl = clazz.getClassLoader();
				if (cl instanceof IResource) {
					IResource sr = (SystemResource) cl;
					CJSystem.current().environment().logging().warn(
							String.format("%s 由于服务已存在，此服务不被加载，位置：%s", url, sr.getResourcefile()));
				} else {
					CJSystem.current().environment().logging()
							.warn(String.format("%s 由于服务已存在，此服务不被加载", url));
				}
				continue;
			}

			CjRemoteService ars = clazz.getAnnotation(CjRemoteService.class);

			if (ars == null) {
				throw new EcmException(String.format("%s 类没有注解为：CjRemoteService", clazz));
			}

			List<Method> list = new ArrayList<>();

			// Collects annotated methods from the class and from every superclass up to Object.
			scanMethods(clazz, list);
			Method arr[] = list.toArray(new Method[0]);
			Map<String, Method> map;
			if (!this.methods.containsKey(url)) {
				map = new HashMap<>();
				this.methods.put(url, map);
			} else {
				map = this.methods.get(url);
			}
			for (Method m : arr) {
				CjRemoteMethod rsm = m.getAnnotation(CjRemoteMethod.class);
				if (rsm == null) {
					continue;
				}
				// Method names must be unique per path: a second annotated method with the same
				// name throws, including one found again on a superclass.
				if (map.containsKey(m.getName())) {
					throw new EcmException(String.format("不支持方法重载：%s.%s", clazz, m.getName()));
				}
				// 方法只能有一个参数，且实现IRemoteParameters接口，返回值必须为RemoteResult
				Class<?> retType = m.getReturnType();
				// The checks run in this order: the return type is RemoteResult, the throws clause
				// names CircuitException or a subclass, there is exactly one parameter, that
				// parameter is a public concrete IRemoteParameters class, and it has an annotated
				// cjtoken field.
				if (retType == null || !RemoteResult.class.isAssignableFrom(retType)) {
					throw new EcmException(String.format("方法%s返回值为空，或不是RemoteResult类型", m.toString()));
				}
				Class<?>[] throwArr = m.getExceptionTypes();
				boolean hasCircuitException = false;
				for (Class<?> zz : throwArr) {
					if (CircuitException.class.isAssignableFrom(zz)) {
						hasCircuitException = true;
						break;
					}
				}
				if (!hasCircuitException) {
					throw new EcmException(
							String.format("方法%s没有定义约束异常，请在方法后加 throws CircuitException", m.toString()));
				}
				Class<?>[] paramsType = m.getParameterTypes();
				if (paramsType == null || !(paramsType.length == 1)) {
					throw new EcmException(String.format("%s.%s方法的参数只能有一个，且为IRemoteParameters派生类型", clazz, m.getName()));
				}
				if (paramsType[0].isInterface() || Modifier.isAbstract(paramsType[0].getModifiers())
						|| !Modifier.isPublic(paramsType[0].getModifiers())
						|| !IRemoteParameters.class.isAssignableFrom(paramsType[0])) {
					throw new EcmException(
							String.format("%s.%s方法参数必须是IRemoteParameters的派生非抽像public实现类类型", clazz, m.getName()));
				}
				if (!this.hasTokenParamter(m.getParameterTypes()[0])) {
					throw new EcmException(String.format("参数中未定义令牌参数 cjtoken .%s.%s", clazz, m.getName()));
				}
				// Each method is registered only after it passes every check.
				map.put(m.getName(), m);
			}
			// The service itself is stored only after all of its methods have passed.
			this.services.put(url, rs);
			// The home service is added only while "/" is free, so if the first service stored has
			// path "/", no HomeRemoteService is created.
			if (!this.services.containsKey("/")) {
				rs = newHomeRemoteService();
				this.services.put("/", rs);

				clazz = rs.getClass();
				if (Enhancer.isEnhanced(clazz) && IAdaptable.class.isAssignableFrom(clazz)) {
					IAdaptable adaptable = (IAdaptable) rs;
					IPrototype prototype = (IPrototype) adaptable.getAdapter(IPrototype.class);
					clazz = prototype.unWrapper().getClass();
				}
				// Only the home class's own declared methods are examined, and only one named
				// index with CjRemoteMethod is stored, without the signature checks applied above.
				arr = clazz.getDeclaredMethods();
				if (this.methods.containsKey("/")) {
					map = this.methods.get("/");
				} else {
					map = new HashMap<>();
					this.methods.put("/", map);
				}
				for (Method m : arr) {
					CjRemoteMethod crsm = m.getDeclaredAnnotation(CjRemoteMethod.class);
					if (!"index".equals(m.getName()) || crsm == null) {
						continue;
					}
					map.put("index", m);
				}
			}
		}

	}

	/**
	 * Recursion stops at Object, after Object's own declared methods have been scanned.
	 */
	private void scanMethods(Class<?> clazz, List<Method> list) {
		Method[] arr = clazz.getDeclaredMethods();
		for (Method m : arr) {
			if (m.isAnnotationPresent(CjRemoteMethod.class)) {
				list.add(m);
			}
		}
		if (clazz.equals(Object.class)) {
			return;
		}
		scanMethods(clazz.getSuperclass(), list);
	}

	private boolean hasTokenParamter(Class<?> clazz) {
		// getDeclaredField throws rather than returning null, so the upward search happens in the
		// catch block. For P extends Base extends Object: P lacks the field, so Base is checked;
		// if Base also lacks it, its superclass is Object and the result is false.
		try {
			Field f = clazz.getDeclaredField("cjtoken");
			if (f == null) {
				return false;
			}
			// A cjtoken field found without CjRemoteParameter returns false at once, without
			// checking superclasses.
			if (f.getAnnotation(CjRemoteParameter.class) != null) {
				return true;
			}
			return false;
		} catch (NoSuchFieldException | SecurityException e) {
			if (clazz.getSuperclass().equals(Object.class)) {
				return false;
			}
			return hasTokenParamter(clazz.getSuperclass());
		}
	}

	private IRemoteService newHomeRemoteService() {
		return new HomeRemoteService(this);
	}

	@Override
	public IRemoteService findService(String url) {
		// Returns null for an unknown path; the path must include the trailing slash.
		return services.get(url);
	}

	@Override
	public boolean containsMethod(String url, String methodName) {
		// Returns false both for an unknown path and for an unknown method name under a known
		// path.
		if (!this.methods.containsKey(url)) {
			return false;
		}
		Map<String, Method> map = this.methods.get(url);

		if (!map.containsKey(methodName)) {
			return false;
		}
		return true;
	}

	@Override
	public Method findMethod(String url, String methodName) throws NoSuchMethodException {
		Map<String, Method> map = this.methods.get(url);
		// Both the unknown path case and the unknown name case raise NoSuchMethodException, with
		// the path and method name in the message.
		if (map == null || !map.containsKey(methodName)) {
			throw new NoSuchMethodException(String.format("未发现远程方法:%s.%s", url, methodName));
		}
		return map.get(methodName);
	}
}

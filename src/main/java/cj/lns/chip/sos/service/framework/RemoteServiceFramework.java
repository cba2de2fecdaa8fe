/*
 * Routes each incoming frame to a remote service object held in a container, keyed by the frame
 * path, and answers by writing onto the circuit. load must run first so the container holds the
 * site's IRemoteService instances. flow adds a trailing slash to the path, then sends index
 * requests to index handling and other commands to a method looked up by the command name. A
 * method's single parameters object is built and filled from the frame by reflection, and the
 * returned RemoteResult is copied onto the circuit. Failures leave flow as a CircuitException, and
 * causes that are not circuit exceptions become 503.
 */
package cj.lns.chip.sos.service.framework;

import cj.lns.chip.sos.service.framework.annotation.CjRemoteContentParameter;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteMethod;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteParameter;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteService;
import cj.studio.ecm.EcmException;
import cj.studio.ecm.IServiceSite;
import cj.studio.ecm.ServiceCollection;
import cj.studio.ecm.adapter.IAdaptable;
import cj.studio.ecm.adapter.IPrototype;
import cj.studio.ecm.bridge.IBridge;
import cj.studio.ecm.bridge.IBridgeable;
import cj.studio.ecm.frame.Circuit;
import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.frame.IFlowContent;
import cj.studio.ecm.graph.CircuitException;
import cj.studio.ecm.graph.IPlug;
import cj.ultimate.IDisposable;
import cj.ultimate.net.sf.cglib.proxy.Enhancer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Subclasses may replace the container factory and both invoke hooks, but flow is final, so the
 * routing order stays fixed.
 */
public abstract class RemoteServiceFramework implements IRemoteServiceFramework, IDisposable {
	private IRemoteServiceContainer container;
	private boolean isLoaded;

	public RemoteServiceFramework() {
		// The container is created once, when the framework is built, and the same instance serves
		// every load and dispose.
		this.container = newRemoteServiceContainer();
	}

	protected IRemoteServiceContainer newRemoteServiceContainer() {
		return new RemoteServiceContainer();
	}
 
	@Override
	public void load(IServiceSite site) {
		ServiceCollection<IRemoteService> col = site.getServices(IRemoteService.class);
		// With no registered services the container is not loaded at all, yet the framework is
		// still marked loaded.
		if (!col.isEmpty()) {
			container.load(col);
		}
		isLoaded = true;
	}

	@Override
	public void dispose() {
		isLoaded = false;
		container.dispose();
	}

	@Override
	public boolean isLoaded() {
		return isLoaded;
	}

	@Override
	public IRemoteServiceContainer container() {
		return container;
	}

	@Override
	final public void flow(Frame frame, Circuit circuit, IPlug plug) throws CircuitException {
		// Frames using the NET/1.1 protocol are dropped without any response content or error.
		if("NET/1.1".equals(frame.protocol())) {
			return;
		}
		String url = frame.path();
		// Container lookups use slash-terminated keys, so "/user" becomes "/user/" and "/user/" is
		// left as it is.
		url = url.endsWith("/") ? url : String.format("%s/", url);
		IRemoteService rs = container.findService(url);
		if (rs == null) {
			throw new CircuitException("404", String.format("请求的服务不存在。%s", url));
		}
		
		try {
			// The root path always takes the index route, whatever the command is.
			if ("index".equals(frame.command()) || "/".equals(url)) {
				invokeRemoteIndex(url, rs, frame, circuit);
				return;
			}
			Method m = container.findMethod(url, frame.command());
			// The method's first parameter type must be a concrete IRemoteParameters class with a
			// no-arg constructor. A method with no parameters fails here and ends as a 503.
			Class<?>[] parr = m.getParameterTypes();
			Class<?> pType = parr[0];
			IRemoteParameters params = (IRemoteParameters) pType.newInstance();
			fillParameters(frame, pType, params);
			RemoteResult result = invokeRemoteMethod(url, rs, m, params);
			if (result == null) {
				throw new CircuitException("503", String.format("方法%s返回值不能为空", m.toString()));
			}
			CjRemoteMethod crsm = m.getAnnotation(CjRemoteMethod.class);
			initMethodResult(circuit, crsm, result);
		} catch (Exception e) {
			// Reflection wraps the service's own exception, so it is unwrapped before
			// CircuitException.search is applied to it.
			Throwable t = e;
			if (e instanceof InvocationTargetException) {
				t = ((InvocationTargetException) e).getTargetException();
			}
			CircuitException ce = CircuitException.search(t);
			if (ce == null) {
				// When search finds nothing, the deepest cause that is not an
				// InvocationTargetException is wrapped in a 503.
				Throwable source = searchExptionSource(t);
				ce = new CircuitException("503", source);
			}
			throw ce;
		}
	}

	/**
	 * Follows getCause only while the throwable is an InvocationTargetException, so
	 * ITE(ITE(IOException)) yields the IOException.
	 */
	private Throwable searchExptionSource(Throwable e) {
		Throwable source = e;
		if (source instanceof InvocationTargetException) {
			source = source.getCause();
			source = searchExptionSource(source);
		}
		return source;
	}

	private void initMethodResult(Circuit circuit, CjRemoteMethod crsm, RemoteResult result) {
		// A status below 1, such as the default 0, is treated as unset. The result becomes 200 OK,
		// but the circuit's own status and message are left untouched.
		if (result.status < 1) {
			result.status=200;
			result.message="OK";
		} else {
			circuit.status(String.valueOf(result.status));
			circuit.message(result.message);
		}

		// Content type and charset come from the method's CjRemoteMethod annotation, so a method
		// lacking it fails here and ends as a 503.
		circuit.contentType(crsm.returnContentType());
		circuit.contentChartset(crsm.returnChartset());
		Set<String> keys = result.head.keySet();
		for (String key : keys) {
			circuit.head(key, result.head.get(key));
		}

		IFlowContent rettxt = result.content();
		// Content is copied, and its buffer released, only when it holds bytes.
		if (rettxt.readableBytes() > 0) {
			circuit.content().writeBytes(rettxt.readFully());
			rettxt.release();
		}
	}

	private void invokeRemoteIndex(String url, IRemoteService rs, Frame frame, Circuit circuit)
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			CircuitException {
		Class<?> clazz = rs.getClass();
		// A cglib-enhanced proxy class does not carry the CjRemoteService annotation, so the
		// wrapped prototype's real class is read instead.
		if (Enhancer.isEnhanced(clazz) && IAdaptable.class.isAssignableFrom(clazz)) {
			IAdaptable adaptable = (IAdaptable) rs;
			IPrototype pt = (IPrototype) adaptable.getAdapter(IPrototype.class);
			clazz = pt.unWrapper().getClass();
		}
		CjRemoteService crs = clazz.getAnnotation(CjRemoteService.class);
		Method m = null;
		try {
			// A missing index method is not an error: the swallowed NoSuchMethodException leaves m
			// null, and the JSON description is written instead.
			m = container.findMethod(url, crs.indexMethod());
		} catch (NoSuchMethodException e) {
		}
		if (m == null) {
			invokeRemoteIndexMethod(url, rs, circuit);
		} else {
			Class<?>[] parr = m.getParameterTypes();
			Class<?> pType = parr[0];
			IRemoteParameters params = (IRemoteParameters) pType.newInstance();
			fillParameters(frame, pType, params);
			RemoteResult result = invokeRemoteIndexMethod(url, rs, m, params);
			if (result == null) {
				throw new CircuitException("503", String.format("方法%s返回值不能为空", m.toString()));
			}
			CjRemoteMethod crsm = m.getAnnotation(CjRemoteMethod.class);
			initMethodResult(circuit, crsm, result);
		}
	}

	// Writes the service's index description as JSON.
	protected void invokeRemoteIndexMethod(String url, IRemoteService rs, Circuit circuit) {
		// The container builds the JSON description of the service.
		String json = container.indexService(rs);
		circuit.contentChartset("utf-8");
		circuit.contentType("text/json");
		try {
			// UTF-8 is always supported by the platform, so the empty catch is never reached.
			circuit.content().writeBytes(json.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}

	protected RemoteResult invokeRemoteIndexMethod(String url, IRemoteService rs, Method m, IRemoteParameters params)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Bridgeable services are called through their bridge by method name and parameter types,
		// not by invoking m directly on rs.
		if (rs instanceof IBridgeable) {
			IBridgeable bg = (IBridgeable) rs;
			IBridge b = (IBridge) bg.getBridge(null);
			return (RemoteResult) b.cutMethod(m.getName(), m.getParameterTypes(), new Object[] { params });
		} else {
			return (RemoteResult) m.invoke(rs, params);
		}

	}

	protected RemoteResult invokeRemoteMethod(String url, IRemoteService rs, Method m, IRemoteParameters params)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// This is the same dispatch as the index variant, but kept as a separate hook so a
		// subclass can change ordinary calls alone.
		if (rs instanceof IBridgeable) {
			IBridgeable bg = (IBridgeable) rs;
			IBridge b = (IBridge) bg.getBridge(null);
			return (RemoteResult) b.cutMethod(m.getName(), m.getParameterTypes(), new Object[] { params });
		} else {

			return (RemoteResult) m.invoke(rs, params);

		}
	}

	private void fillParameters(Frame frame, Class<?> pType, IRemoteParameters params)
			throws IllegalArgumentException, IllegalAccessException {
		// Fields from the parameters class and all its superclasses are gathered, so inherited
		// annotated fields are bound too.
		List<Field> list = new ArrayList<>();
		getFields(pType, list);
		for (Field f : list) {
			if (IFlowContent.class.isAssignableFrom(f.getType())) {
				CjRemoteContentParameter crcp = f.getAnnotation(CjRemoteContentParameter.class);
				// Content fields are bound only when marked must. Otherwise they stay unset even
				// if the request carries content.
				if (crcp == null || !crcp.must())
					continue;
				// Type and charset are compared with equals, so "UTF-8" and "utf-8" do not match
				// and the request is rejected.
				if (!crcp.dataType().equals(frame.contentType())) {
					throw new EcmException(String.format("参数类：%s 中的内容参数类型定义与请求不符。请求的内容类型是：%s，要求的内容类型是：%s", pType,
							frame.contentType(), crcp.dataType()));
				}
				if (!crcp.chartset().equals(frame.contentChartset())) {
					throw new EcmException(String.format("参数类：%s 中的内容参数编码定义与请求不符。请求的编码是：%s，要求的编码是：%s", pType,
							frame.contentChartset(), crcp.chartset()));
				}
				f.setAccessible(true);
				f.set(params, frame.content());
				continue;
			}
			CjRemoteParameter crp = f.getAnnotation(CjRemoteParameter.class);
			if (crp == null)
				continue;
			// A parameter that is present is converted from its string form. One that is absent
			// and optional keeps the field's default value.
			if (frame.containsParameter(f.getName())) {
				f.setAccessible(true);
				Object v = convertParamValue(f.getType(), frame.parameter(f.getName()));
				f.set(params, v);
			} else if (crp.must()) {
				throw new EcmException(String.format("参数类：%s 中的必选参数：%s 未指定", pType, f.getName()));
			}
		}
	}

	private Object convertParamValue(Class<?> type, String parameter) {
		// Conversion is tried in this order: String as is, then primitives, then BigInteger and
		// BigDecimal, and finally any static valueOf(String), for example Integer.valueOf("42")
		// for an Integer field.
		if (String.class.equals(type)) {
			return parameter;
		}
		// Parse failures on primitives throw NumberFormatException (a char that is not one character
		// throws EcmException), which flow reports as a 503.
		// For boolean, any value except "true" in any case yields false.
		if (type.isPrimitive()) {// 基本类型
			Object v = null;
			String name = type.getName();
			switch (name) {
			case "byte":
				v = Byte.valueOf(parameter);
				break;
			case "short":
				v = Short.valueOf(parameter);
				break;
			case "int":
				v = Integer.valueOf(parameter);
				break;
			case "long":
				v = Long.valueOf(parameter);
				break;
			case "float":
				v = Float.valueOf(parameter);
				break;
			case "double":
				v = Double.valueOf(parameter);
				break;
			case "boolean":
				v = Boolean.valueOf(parameter);
				break;
			case "char":
				if (parameter.length() != 1) {
					throw new EcmException(String.format("char参数只能是一个字符：%s", parameter));
				}
				v = parameter.charAt(0);
				break;
			default:
				return parameter;
			}
			return v;
		}
		// BigInteger and BigDecimal have no valueOf(String), so they are built through their
		// string constructors.
		if (type.equals(BigInteger.class)) {
			return new BigInteger(parameter);
		}
		if (type.equals(BigDecimal.class)) {
			return new BigDecimal(parameter);
		}
		try {
			Method m = type.getMethod("valueOf", String.class);
			// valueOf is looked up as a public static method, so it is invoked with a null target.
			return m.invoke(null, parameter);
		} catch (NoSuchMethodException e) {
			// A type with no valueOf(String), such as a List field, is rejected here.
			throw new EcmException(
					String.format("远程参数仅支持基本类型及基本类型对应类型，参数%s错误设定了错误的数据类型:%s", type.getSimpleName(), type.getName()));
		} catch (SecurityException e) {
			throw new EcmException("参数武值错误：" + e);
		} catch (IllegalAccessException e) {
			throw new EcmException("参数武值错误：" + e);
		} catch (IllegalArgumentException e) {
			throw new EcmException("参数武值错误：" + e);
		} catch (InvocationTargetException e) {
			throw new EcmException("参数武值错误：" + e);
		}
	}

	private void getFields(Class<?> pType, List<Field> list) {
		// getDeclaredFields also returns private fields; fillParameters makes them accessible
		// before setting them.
		Field[] arr = pType.getDeclaredFields();
		for (Field f : arr) {
			if (f.getAnnotation(CjRemoteParameter.class) != null
					|| f.getAnnotation(CjRemoteContentParameter.class) != null) {
				list.add(f);
			}
		}
		// Object is scanned before the recursion stops, which ends the walk up the class chain.
		if (pType.equals(Object.class)) {
			return;
		}

		getFields(pType.getSuperclass(), list);
	}

}

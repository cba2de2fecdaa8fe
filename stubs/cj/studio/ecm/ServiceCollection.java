/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceCollection<T> implements Iterable<T> {
	private final List<T> list;

	public ServiceCollection(List<T> list) {
		this.list = list;
	}

	/** The items of that type, once each, in their order. */
	public static <T> ServiceCollection<T> of(Iterable<?> items, Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Object o : items) {
			if (type.isInstance(o) && !list.contains(o)) {
				list.add(type.cast(o));
			}
		}
		return new ServiceCollection<>(list);
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public T get(int index) {
		return list.get(index);
	}

	public List<T> asList() {
		return list;
	}

	public boolean contains(Object o) {
		return list.contains(o);
	}

	@Override
	public Iterator<T> iterator() {
		return list.iterator();
	}
}

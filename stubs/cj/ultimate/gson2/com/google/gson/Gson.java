/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.ultimate.gson2.com.google.gson;

/** Hands on to com.google.code.gson. */
public class Gson {
	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public String toJson(Object src) {
		return gson.toJson(src);
	}
}

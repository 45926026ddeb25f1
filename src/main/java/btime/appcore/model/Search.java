package btime.appcore.model;

/**
 * An id and name the back end's search gives (customer, service or service type). The customer
 * drop-down shows its name.
 */
public class Search {

	public String id;
	public String name;

	public Search(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}

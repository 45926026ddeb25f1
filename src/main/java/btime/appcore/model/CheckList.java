/*
 * Stores one checklist entry as a Realm row: type, category, name and ask text, an int order and a
 * link to its ServiceOrder. Every realmGet$/realmSet$ pair reads or writes the matching public
 * field with no extra logic.
 */
package btime.appcore.model;

import io.realm.CheckListRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CheckList extends RealmObject implements CheckListRealmProxyInterface {

	/**
	 * internalId, not id, is the primary key, so several entries may share the same id as long as
	 * their internalId values differ.
	 */
	@PrimaryKey
	public String internalId;
	public String id;
	public String type;
	public String category;
	public String categoryOrder; //somente para diferenciar categorias com mesmo nome
	public String name;
	public String ask;
	/**
	 * Int column that reads 0 when unset; nothing in this class sorts by it.
	 */
	public int order;

	/**
	 * Single link to the owning order; ServiceOrder.checkLists is a separate list column, so
	 * setting this field does not add the entry to that list.
	 */
	public ServiceOrder serviceOrder;

	@Override
	public void realmSet$id(String id){
		this.id = id;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public String realmGet$internalId() {
		return internalId;
	}

	@Override
	public void realmSet$internalId(String internalId) {
		this.internalId = internalId;
	}

	@Override
	public String realmGet$type() {
		return type;
	}
	@Override
	public void realmSet$type(String type) {
		this.type = type;
	}
	@Override
	public String realmGet$category() {
		return category;
	}
	@Override
	public void realmSet$category(String category) {
		this.category = category;
	}

	@Override
	public String realmGet$categoryOrder() {
		return categoryOrder;
	}

	@Override
	public void realmSet$categoryOrder(String categoryOrder) {
		this.categoryOrder = categoryOrder;
	}

	@Override
	public String realmGet$name() {
		return name;
	}
	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}
	@Override
	public String realmGet$ask() {
		return ask;
	}
	@Override
	public void realmSet$ask(String ask) {
		this.ask = ask;
	}

	@Override
	public int realmGet$order() {
		return order;
	}
	@Override
	public void realmSet$order(int order) {
		this.order = order;
	}

	@Override
	public ServiceOrder realmGet$serviceOrder() {
		return serviceOrder;
	}

	@Override
	public void realmSet$serviceOrder(ServiceOrder serviceOrder) {
		this.serviceOrder = serviceOrder;
	}
}

/*
 * Keeps one named entry, keyed by a unique id, as a Realm row; name is a plain column, and the
 * accessors read and write both fields directly.
 */
package btime.appcore.model;

import io.realm.RealmObject;
import io.realm.UnProductiveTypeRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class UnProductiveType extends RealmObject implements UnProductiveTypeRealmProxyInterface {
		
	@PrimaryKey
	public String id;
	public String name; 

	@Override
	public String realmGet$name() {
		return name;
	}
	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}

	
	@Override
	public String realmGet$id() {
		return id;
	}

	
	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}
	
	
	
}

/*
 * Persists an id, an accept flag and a long datetime as one Realm row. The realmGet$/realmSet$
 * pairs read and write the public fields directly, satisfying the generated proxy interface.
 */
package btime.appcore.model;

import io.realm.AcceptRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Accept extends RealmObject implements AcceptRealmProxyInterface {
	
	/**
	 * Primary key, so Realm keeps one Accept per id.
	 */
	@PrimaryKey
	public String id;
	public boolean accept;
	public long datetime;
	
	@Override
	public String realmGet$id() {
		return id;
	}
	
	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}
	@Override
	public boolean realmGet$accept() {
		return accept;
	}
	@Override
	public void realmSet$accept(boolean accept) {
		this.accept = accept;
	}
	@Override
	public long realmGet$datetime() {
		return datetime;
	}
	@Override
	public void realmSet$datetime(long datetime) {
		this.datetime = datetime;
	}		
}

/*
 * Stores a paused flag and a long datetime under a unique id as one Realm row, with accessors that
 * read and write the public fields directly; unset values stay false and 0.
 */
package btime.appcore.model;

import io.realm.PausedRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Paused extends RealmObject implements PausedRealmProxyInterface {
	
	@PrimaryKey
	public String id;
	public boolean paused;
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
	public boolean realmGet$paused() {
		return paused;
	}
	@Override
	public void realmSet$paused(boolean paused) {
		this.paused = paused;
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

/*
 * Stores only a unique id and a long datetime as a Realm row, with accessors that read and write
 * the two public fields directly.
 */
package btime.appcore.model;

import io.realm.RealmObject;
import io.realm.ReceivedRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class Received extends RealmObject implements ReceivedRealmProxyInterface {

	@PrimaryKey
	public String id;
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
	public long realmGet$datetime() {
		return datetime;
	}

	@Override
	public void realmSet$datetime(long datetime) {
		this.datetime = datetime;
	}

}

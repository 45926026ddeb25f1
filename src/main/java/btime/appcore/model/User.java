/*
 * Stores one user profile as a Realm row keyed by id: name, cell and phone numbers, email, a
 * picture string, firstAccess, company and apikey, all as Strings. Each realmGet$/realmSet$ pair
 * reads or writes its public field unchanged, with no validation or formatting.
 */
package btime.appcore.model;

import io.realm.RealmObject;
import io.realm.UserRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject implements UserRealmProxyInterface {
	
	@PrimaryKey
	public String id;
	public String name;
    /**
     * Cell and phone numbers are separate columns and either may stay null.
     */
    public String cellNumber;
	public String phoneNumber;
	public String email;
	public String picture;
	/**
	 * firstAccess is text, not a boolean, so any check on it compares string values.
	 */
	public String firstAccess;
    public String company;
	public String apikey;


	/**
	 * Accessors follow a different order from the fields; each still maps to the field of the same
	 * name.
	 */
	@Override
	public String realmGet$cellNumber() {
		return cellNumber;
	}

	@Override
	public void realmSet$cellNumber(String cellNumber) {
		this.cellNumber = cellNumber;
	}

	@Override
	public String realmGet$phoneNumber() {
		return phoneNumber;
	}

	@Override
	public void realmSet$phoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public String realmGet$firstAccess() {
		return firstAccess;
	}

	@Override
	public void realmSet$firstAccess(String firstAccess) {
		this.firstAccess = firstAccess;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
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
	public String realmGet$email() {
		return email;
	}

	@Override
	public void realmSet$email(String email) {
		this.email = email;
	}

	@Override
	public String realmGet$picture() {
		return picture;
	}

	@Override
	public void realmSet$picture(String picture) {
		this.picture = picture;
	}

	@Override
	public String realmGet$company() {
		return company;
	}

	@Override
	public void realmSet$company(String company) {
		this.company = company;
	}

	@Override
	public String realmGet$apikey() {
		return apikey;
	}

	@Override
	public void realmSet$apikey(String apikey) {
		this.apikey = apikey;
	}
}

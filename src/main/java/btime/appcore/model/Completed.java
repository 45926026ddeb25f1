/*
 * Records how a service ended as a Realm row keyed by id: a datetime, a reason with its free-text
 * description, unproductive and systemStatus flags, a stored signPath and the employee code and
 * name. Accessors read and write the public fields one to one, and the class holds no link to a
 * ServiceOrder.
 */
package btime.appcore.model;

import io.realm.CompletedRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Completed extends RealmObject implements CompletedRealmProxyInterface {
	
	@PrimaryKey
	public String id; 
	public long datetime;
	public String reason;
	public String reasonDescription;
	/**
	 * Both booleans default to false, so a row saved without setting them stores false for each.
	 */
	public boolean unproductive; 
	public boolean systemStatus;
	/**
	 * Only a path string is stored, not file contents.
	 */
	public String signPath;

	/**
	 * Code and name are independent columns; nothing here keeps them in step.
	 */
	public String employeeCode;

	public String employeeName;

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
	@Override
	public String realmGet$reason() {
		return reason;
	}
	@Override
	public String realmGet$reasonDescription(){ return reasonDescription; }
	@Override
	public void realmSet$reasonDescription(String reasonDescription){ this.reasonDescription = reasonDescription; }
	@Override
	public boolean realmGet$unproductive(){ return unproductive; }
	@Override
	public void realmSet$unproductive(boolean unproductive){ this.unproductive = unproductive; }
	@Override
	public boolean realmGet$systemStatus(){ return systemStatus; }
	@Override
	public void realmSet$systemStatus(boolean systemStatus){ this.systemStatus = systemStatus; }
	@Override
	public void realmSet$reason(String reason) {
		this.reason = reason;
	}

	@Override
	public String realmGet$signPath() {
		return signPath;
	}

	@Override
	public void realmSet$signPath(String signPath) {
		this.signPath = signPath;
	}

	@Override
	public String realmGet$employeeCode() {
		return employeeCode;
	}

	@Override
	public void realmSet$employeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	@Override
	public String realmGet$employeeName() {
		return employeeName;
	}

	@Override
	public void realmSet$employeeName(String employeeName) {
		this.employeeName = employeeName;
	}
}

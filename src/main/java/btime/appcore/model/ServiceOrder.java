/*
 * Holds one service order as a Realm row keyed by id: customer name, address and phone columns,
 * coordinates, scheduling and date longs, type and status strings, a cached distance and lists of
 * ProjectPicture and CheckList children. Three calculateDistance overloads fill distance from the
 * customer coordinates and a reference point taken from stored preferences, a live Location, or a
 * live Location inside a transaction. Only the Realm overload opens that transaction itself; the
 * other two assign the field directly. All remaining methods are one-to-one accessors over the
 * public fields.
 */
package btime.appcore.model;

import android.content.SharedPreferences;
import android.location.Location;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ServiceOrderRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class ServiceOrder extends RealmObject implements ServiceOrderRealmProxyInterface {
	
	@PrimaryKey
	public String id;
	public String idByProvider;
	public String customerName;
	public String customerHeadquarters;
	public String description;
	public String customerAddress;
	public String customerAdressNumber;

	public String customerComplement;
	public String customerNeighborhood;

	public String customerCity;
	public String customerState;
	public String customerCountry;
	public String customerPhoneNumber;
	public String customerPhoneNumber2;

	public String customerCellNumber;
	public String customerCellNumber2;

	public String customerPictureSrc;
	/**
	 * Both coordinates default to 0.0, not NaN, so an order whose coordinates were never set
	 * passes the NaN guards below and is measured as the point at latitude 0, longitude 0.
	 */
	public double customerlatitude;
	public double customerLongitude;
	public String serviceType;
	/**
	 * Child lists; each child's own serviceOrder link is a separate column that this class does
	 * not fill.
	 */
	public RealmList<ProjectPicture> projectPictures;
	public String serviceStatus;
	public String createdAt;
	/**
	 * scheduling, startDate and endDate are raw long values, while createdAt is a String, so these
	 * cannot be compared without parsing createdAt.
	 */
	public long scheduling;
	public long startDate;
	public long endDate;
	public String service;
	/**
	 * Cached result of calculateDistance in meters, as Location.distanceTo returns; stays 0 until
	 * an overload writes it.
	 */
	public float distance = 0;
	public String customerPostcode;
	public RealmList<CheckList> checkLists;
	
	/**
	 * Measures from a reference point stored in SharedPreferences under "latitude" and
	 * "longitude". Only "latitude" is checked for presence, so a missing "longitude" reads as 0.
	 * Preferences hold floats, which keep about seven significant digits, so the reference point
	 * is less precise than the double customer coordinates.
	 */
	public void calculateDistance(SharedPreferences preferences){
		// Without a stored latitude the method returns at once and distance keeps its earlier
		// value.
		if(preferences.contains("latitude")){
			// A NaN on either customer axis also leaves distance unchanged.
			if(!Double.isNaN(realmGet$customerlatitude()) && !Double.isNaN(realmGet$customerLongitude())){
				// The provider name is empty; distanceTo uses only the coordinates.
				Location serviceOrderLocation = new Location("");
				serviceOrderLocation.setLongitude(realmGet$customerLongitude());
				serviceOrderLocation.setLatitude(realmGet$customerlatitude());
				
				Location locationReference = new Location("");
				// getFloat throws ClassCastException if the key holds a non-float value.
				locationReference.setLongitude(preferences.getFloat("longitude", 0));
				locationReference.setLatitude(preferences.getFloat("latitude", 0));
				
				// distanceTo returns meters as a float: a reference at 0,0 and a customer at
				// latitude 1, longitude 0 give roughly 110,000.
				realmSet$distance(locationReference.distanceTo(serviceOrderLocation));
			}
			
		}
	}
	
	/**
	 * Sets distance from a live Location without opening a transaction, like its SharedPreferences
	 * twin, so the caller must already be inside a write transaction. Distance is left unchanged
	 * when a customer coordinate is NaN.
	 */
	public void calculateDistance(Location location){
		if(!Double.isNaN(realmGet$customerlatitude()) && !Double.isNaN(realmGet$customerLongitude())){
			Location serviceOrderLocation = new Location("");
			serviceOrderLocation.setLongitude(realmGet$customerLongitude());
			serviceOrderLocation.setLatitude(realmGet$customerlatitude());
			// When the coordinates are valid, location is dereferenced with no null check, so a
			// null argument throws NullPointerException here.
			realmSet$distance(location.distanceTo(serviceOrderLocation));
		}
	}

	/**
	 * Opens its own write transaction through executeTransaction, which runs synchronously on the
	 * calling thread and commits when execute returns; Realm does not allow nested transactions,
	 * so this must not be called while one is already open.
	 */
	public void calculateDistance(final Location location, Realm realm){
		// Unlike the other two overloads there is no NaN guard; the stored coordinates are used as
		// they are.
		final Location serviceOrderLocation = new Location("osso");
		serviceOrderLocation.setLongitude(realmGet$customerLongitude());
		serviceOrderLocation.setLatitude(realmGet$customerlatitude());
		
		// A null location skips the transaction entirely, leaving distance unchanged.
		if(location != null){
			realm.executeTransaction(new Realm.Transaction() {
				
				@Override
				public void execute(Realm realm) {
					// The realm parameter goes unused; the write targets this order through
					// ServiceOrder.this, and an exception thrown here makes executeTransaction
					// cancel the transaction.
					ServiceOrder.this.realmSet$distance(location.distanceTo(serviceOrderLocation));
				}
			});
		}
		
	}
	
	@Override
	public String realmGet$serviceType() {
		return serviceType;
	}

	@Override
	public void realmSet$serviceType(String serviceType) {
		this.serviceType = serviceType;
	}

	@Override
	public String realmGet$description() {
		return description;
	}

	@Override
	public void realmSet$description(String description) {
		this.description = description;
	}


	@Override
	public long realmGet$scheduling() {
		return scheduling;
	}


	@Override
	public void realmSet$scheduling(long scheduling) {
		this.scheduling = scheduling;
	}


	@Override
	public String realmGet$serviceStatus() {
		return serviceStatus;
	}


	@Override
	public void realmSet$serviceStatus(String serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	@Override
	public String realmGet$customerName() {
		return customerName;
	}

	@Override
	public void realmSet$customerName(String customerName) {
		this.customerName = customerName;
	}

	@Override
	public String realmGet$customerHeadquarters() {
		return customerHeadquarters;
	}

	@Override
	public void realmSet$customerHeadquarters(String customerHeadquarters) {
		this.customerHeadquarters = customerHeadquarters;
	}

	@Override
	public String realmGet$customerAddress() {
		return customerAddress;
	}

	@Override
	public void realmSet$customerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	@Override
	public String realmGet$customerAdressNumber() {
		return customerAdressNumber;
	}

	@Override
	public void realmSet$customerAdressNumber(String customerAdressNumber) {
		this.customerAdressNumber = customerAdressNumber;
	}

	@Override
	public String realmGet$customerComplement() {
		return customerComplement;
	}

	@Override
	public void realmSet$customerComplement(String customerComplement) {
		this.customerComplement = customerComplement;
	}

	@Override
	public String realmGet$customerCity() {
		return customerCity;
	}

	@Override
	public void realmSet$customerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	@Override
	public String realmGet$customerState() {
		return customerState;
	}

	@Override
	public void realmSet$customerState(String customerState) {
		this.customerState = customerState;
	}

	@Override
	public String realmGet$customerCountry() {
		return customerCountry;
	}

	@Override
	public void realmSet$customerCountry(String customerCountry) {
		this.customerCountry = customerCountry;
	}

	@Override
	public String realmGet$customerPhoneNumber() {
		return customerPhoneNumber;
	}

	@Override
	public void realmSet$customerPhoneNumber(String customerPhoneNumber) {
		this.customerPhoneNumber = customerPhoneNumber;
	}

	@Override
	public String realmGet$customerPhoneNumber2() {
		return customerPhoneNumber2;
	}

	@Override
	public void realmSet$customerPhoneNumber2(String customerPhoneNumber2) {
		this.customerPhoneNumber2 = customerPhoneNumber2;
	}

	@Override
	public String realmGet$customerPictureSrc() {
		return customerPictureSrc;
	}

	@Override
	public void realmSet$customerPictureSrc(String customerPictureSrc) {
		this.customerPictureSrc = customerPictureSrc;
	}

	@Override
	public double realmGet$customerlatitude() {
		return customerlatitude;
	}

	@Override
	public void realmSet$customerlatitude(double customerlatitude) {
		this.customerlatitude = customerlatitude;
	}

	@Override
	public double realmGet$customerLongitude() {
		return customerLongitude;
	}

	@Override
	public void realmSet$customerLongitude(double customerLongitude) {
		this.customerLongitude = customerLongitude;
	}

	@Override
	public String realmGet$idByProvider() {
		return idByProvider;
	}

	@Override
	public void realmSet$idByProvider(String idByProvider) {
		this.idByProvider = idByProvider;
	}

	@Override
	public String realmGet$service() {
		return service;
	}

	@Override
	public void realmSet$service(String service) {
		this.service = service;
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
	public float realmGet$distance() {
		return distance;
	}


	/**
	 * Each calculateDistance overload ends in this setter; calling it directly on a managed object
	 * also needs an open write transaction.
	 */
	@Override
	public void realmSet$distance(float distance) {
		this.distance = distance;
	}


	@Override
	public long realmGet$startDate() {
		return startDate;
	}


	@Override
	public void realmSet$startDate(long startDate) {
		this.startDate = startDate;
	}


	@Override
	public long realmGet$endDate() {
		return endDate;
	}


	@Override
	public void realmSet$endDate(long endDate) {
		this.endDate = endDate;
	}

	@Override
	public String realmGet$createdAt() {
		return createdAt;
	}

	@Override
	public void realmSet$createdAt(String createdAt) {
		this.createdAt = createdAt;
	}
	@Override
	public String realmGet$customerCellNumber() {
		return customerCellNumber;
	}
	@Override
	public void realmSet$customerCellNumber(String customerCellNumber) {
		this.customerCellNumber = customerCellNumber;
	}

	@Override
	public String realmGet$customerCellNumber2() {
		return customerCellNumber2;
	}

	@Override
	public void realmSet$customerCellNumber2(String customerCellNumber2) {
		this.customerCellNumber2 = customerCellNumber2;
	}

	@Override
	public String realmGet$customerNeighborhood() {
		return customerNeighborhood;
	}

	@Override
	public void realmSet$customerNeighborhood(String customerNeighborhood) {
		this.customerNeighborhood = customerNeighborhood;
	}

	/**
	 * Typed getter, while the checkLists accessors below use the raw RealmList type declared by
	 * the generated interface.
	 */
	@Override
	public RealmList<ProjectPicture> realmGet$projectPictures() {
		return projectPictures;
	}

	@Override
	public void realmSet$projectPictures(RealmList<ProjectPicture> projectPictures) {
		this.projectPictures = projectPictures;
	}

	@Override
	public String realmGet$customerPostcode() {
		return customerPostcode;
	}

	@Override
	public void realmSet$customerPostcode(String customerPostcode) {
		this.customerPostcode = customerPostcode;
	}

	@Override
	public RealmList realmGet$checkLists() {
		return checkLists;
	}

	@Override
	public void realmSet$checkLists(RealmList checkLists) {
		this.checkLists = checkLists;
	}
}

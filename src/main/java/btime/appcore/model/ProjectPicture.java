/*
 * Groups the pictures taken for one place under a ServiceOrder, holding a RealmList of Picture
 * rows and an int quantity. With no @PrimaryKey, id is an ordinary column and several rows may
 * share it.
 */
package btime.appcore.model;

import io.realm.ProjectPictureRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

public class ProjectPicture extends RealmObject implements ProjectPictureRealmProxyInterface {

	public String id;
	public String place;
	public RealmList<Picture> pictures;
	/**
	 * Stored on its own, not derived from pictures.size().
	 */
	public int quantity;
	public ServiceOrder serviceOrder;


	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public String realmGet$place() {
		return place;
	}

	@Override
	public void realmSet$place(String place) {
		this.place = place;
	}

	/**
	 * The raw RealmList type is what the generated interface declares; the field keeps its Picture
	 * element type.
	 */
	@Override
	public RealmList realmGet$pictures() {
		return pictures;
	}

	@Override
	public void realmSet$pictures(RealmList pictures) {
		this.pictures = pictures;
	}

	@Override
	public int realmGet$quantity() {
		return quantity;
	}

	@Override
	public void realmSet$quantity(int quantity) {
		this.quantity = quantity;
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

/*
 * Keeps one photo as a Realm row keyed by id: the local file path, an uploaded flag, and links to
 * both the owning ServiceOrder and the ProjectPicture group. Accessors copy the fields in and out
 * with no logic.
 */
package btime.appcore.model;

import io.realm.PictureRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Picture extends RealmObject implements PictureRealmProxyInterface {

	@PrimaryKey
	public String id;
	public String path; //só guardo o path no telefone, não o serviço
	public boolean uploaded = false; //esta variavel vai dizer se foi feito upload ou não
	/**
	 * These two links are separate columns; adding a Picture to ProjectPicture.pictures does not
	 * set projectPicture, and neither is filled from the other.
	 */
	public ServiceOrder serviceOrder;
	public ProjectPicture projectPicture;

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public String realmGet$path() {
		return path;
	}

	@Override
	public void realmSet$path(String path) {
		this.path = path;
	}

	@Override
	public boolean realmGet$uploaded() { return uploaded; }

	@Override
	public void realmSet$uploaded(boolean uploaded){ this.uploaded = uploaded; }

	@Override
	public ServiceOrder realmGet$serviceOrder() {
		return serviceOrder;
	}

	@Override
	public void realmSet$serviceOrder(ServiceOrder serviceOrder) {
		this.serviceOrder = serviceOrder;
	}

	@Override
	public ProjectPicture realmGet$projectPicture() {
		return projectPicture;
	}

	@Override
	public void realmSet$projectPicture(ProjectPicture projectPicture) {
		this.projectPicture = projectPicture;
	}

}

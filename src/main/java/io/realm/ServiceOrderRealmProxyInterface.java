package io.realm;

/**
 * Realm reads and writes a service order through these realmGet$ and realmSet$ pairs, one pair per
 * stored field. The fields are the order's identity and status strings; the customer's contact,
 * address and location data; three long time values; a float distance; and two to-many lists.
 * CheckList, Picture and ProjectPicture records link back to this type, which makes it the hub of
 * the stored model.
 */
public interface ServiceOrderRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    /**
     * Unlike startDate, endDate and scheduling, which are stored as long, createdAt is stored as a
     * String.
     */
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    public String realmGet$service();
    public void realmSet$service(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$customerName();
    public void realmSet$customerName(String value);
    public String realmGet$customerPictureSrc();
    public void realmSet$customerPictureSrc(String value);
    public String realmGet$customerCellNumber();
    public void realmSet$customerCellNumber(String value);
    /**
     * Each contact number has a second slot, so a customer can store two cell numbers and two
     * phone numbers.
     */
    public String realmGet$customerCellNumber2();
    public void realmSet$customerCellNumber2(String value);
    public String realmGet$customerPhoneNumber();
    public void realmSet$customerPhoneNumber(String value);
    public String realmGet$customerPhoneNumber2();
    public void realmSet$customerPhoneNumber2(String value);
    public String realmGet$customerAddress();
    public void realmSet$customerAddress(String value);
    /**
     * The field names customerAdressNumber and customerlatitude keep their exact spelling;
     * accessor names must match the field names character for character, so any rename must change
     * every matching getter and setter too.
     */
    public String realmGet$customerAdressNumber();
    public void realmSet$customerAdressNumber(String value);
    public String realmGet$customerComplement();
    public void realmSet$customerComplement(String value);
    public String realmGet$customerHeadquarters();
    public void realmSet$customerHeadquarters(String value);
    public String realmGet$customerNeighborhood();
    public void realmSet$customerNeighborhood(String value);
    public String realmGet$customerCity();
    public void realmSet$customerCity(String value);
    public String realmGet$customerState();
    public void realmSet$customerState(String value);
    public String realmGet$customerPostcode();
    public void realmSet$customerPostcode(String value);
    public String realmGet$customerCountry();
    public void realmSet$customerCountry(String value);
    public String realmGet$serviceType();
    public void realmSet$serviceType(String value);
    public String realmGet$idByProvider();
    public void realmSet$idByProvider(String value);
    public String realmGet$serviceStatus();
    public void realmSet$serviceStatus(String value);
    public long realmGet$startDate();
    public void realmSet$startDate(long value);
    public long realmGet$endDate();
    public void realmSet$endDate(long value);
    public long realmGet$scheduling();
    public void realmSet$scheduling(long value);
    /**
     * Longitude and latitude are kept as separate double fields rather than as one point object.
     */
    public double realmGet$customerLongitude();
    public void realmSet$customerLongitude(double value);
    public double realmGet$customerlatitude();
    public void realmSet$customerlatitude(double value);
    /**
     * To-many links: each ProjectPicture and each CheckList in these lists also holds a single
     * link back to this order.
     */
    public RealmList<btime.appcore.model.ProjectPicture> realmGet$projectPictures();
    public void realmSet$projectPictures(RealmList<btime.appcore.model.ProjectPicture> value);
    public RealmList<btime.appcore.model.CheckList> realmGet$checkLists();
    public void realmSet$checkLists(RealmList<btime.appcore.model.CheckList> value);
    /**
     * Stored as a float, unlike the double coordinates it sits beside.
     */
    public float realmGet$distance();
    public void realmSet$distance(float value);
}

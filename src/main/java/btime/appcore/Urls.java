/*
 * Builds every server endpoint from one base address, so changing the base address retargets all
 * requests at once. Each constant is a full URL string; its name's prefix (POST, PUT, DELETE)
 * hints at the intended HTTP method, while the others carry none. URL_MAPS is separate from the
 * base address and is a map query prefix that expects a start address appended after saddr.
 * Activities pass these constants to RequestAsyncTask along with a parameter map.
 */
package btime.appcore;

public class Urls {

    public static final String HOST = "https://app.workorders.example/api/v2/";
    public static final String POST_LOGIN = HOST + "security/login.json";
    public static final String POST_PASSWORD = HOST + "security/password.json";
    public static final String POST_PROFILE = HOST + "contributor/update.json";
    public static final String PUT_REGISTRATION_DEVICE = HOST + "contributor/device.json";
    public static final String POST_START_SERVICE = HOST + "serviceorder/start.json";
    public static final String POST_PAUSE = HOST + "serviceorder/pause.json";
    public static final String POST_ACCEPT = HOST + "serviceorder/accept.json";
    public static final String POST_INFO = HOST + "location/new.json";
    public static final String POST_RECEIVE = HOST + "serviceorder/receive.json";
    public static final String POST_RECOVERY_PASSWORD = HOST + "security/reset-password.json";
    public static final String DELETE_LOGOUT = HOST + "security/logout.json";
    public static final String NEW = HOST + "serviceorder/new.json";
    public static final String CHAMADOS = HOST + "serviceorder/list.json";
    public static final String CHAMADOS_CONCLUIDOS = HOST + "serviceorder/endlist.json";
    public static final String END = HOST + "serviceorder/end.json";
    public static final String UNPRODUCTIVE = HOST + "unproductive/list.json";
    public static final String UPLOAD_PHOTOS = HOST + "photo/new.json";
    public static final String SEARCH_CUSTOMER = HOST + "search/customer.json";
    public static final String SEARCH_SERVICE = HOST + "search/service.json";
    public static final String SEARCH_SERVICE_TYPE = HOST + "search/servicetype.json";
    public static final String CHECKLIST = HOST + "reply/new.json";

    public static final String URL_MAPS = "http://maps.google.com/maps?saddr=";
}

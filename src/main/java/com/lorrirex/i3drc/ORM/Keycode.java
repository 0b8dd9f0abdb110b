/*
 * Plain value object for one device keycode entry. The constructor sets all eleven fields in one
 * call, and the getters return them as given; no setters are offered. Unlike the neighbouring
 * records, it does not extend SugarRecord, so Sugar ORM does not store it.
 */
package com.lorrirex.i3drc.ORM;

public class Keycode {
    Long id;
    String user_id;
    String keycode;
    String android_id;
    String mac_address;
    String serial_no;
    String domain;
    String reseller_path;
    String cms_url;
    String status;
    String date_created;

    public Keycode(Long id, String user_id, String keycode, String android_id,
                   String mac_address, String serial_no, String domain, String reseller_path,
                   String cms_url, String status, String date_created) {
        this.id = id;
        this.user_id = user_id;
        this.keycode = keycode;
        this.android_id = android_id;
        this.mac_address = mac_address;
        this.serial_no = serial_no;
        this.domain = domain;
        this.reseller_path = reseller_path;
        this.cms_url = cms_url;
        this.status = status;
        this.date_created = date_created;
    }

    public Long getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getKeycode() {
        return keycode;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public String getDomain() {
        return domain;
    }

    public String getReseller_path() {
        return reseller_path;
    }

    public String getCms_url() {
        return cms_url;
    }

    /**
     * GridKeycodeAdapter compares this with "online" to pick the status icon. Any other text,
     * including a different letter case, counts as offline, and the value must not be null there.
     */
    public String getStatus() {
        return status;
    }

    public String getDate_created() {
        return date_created;
    }
}

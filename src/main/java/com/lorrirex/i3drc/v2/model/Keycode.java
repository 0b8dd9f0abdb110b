/*
 * Plain holder for one record of thirteen string fields, built by the thirteen-argument
 * constructor or by setters after the empty constructor. KeycodeAdapter reads it to label a card,
 * to fill intent extras for ActivityDevice and AddDeviceImage, and to decide whether the
 * description and image count as present.
 */
package com.lorrirex.i3drc.v2.model;

public class Keycode {

    /**
     * No field is validated here: description and image may hold null, "" or the text "null", and
     * KeycodeAdapter treats all three as missing.
     */
    private String id, batch_id, product_key, package_id, package_name, package_type, reseller_id,
            device_id, channel_id, description, image, android_id, mac_address;

    public Keycode() {

    }

    /**
     * Parameter order matches field declaration order, ending with image, android_id and
     * mac_address. Since all are Strings, a misordered call still compiles.
     */
    public Keycode(String id, String batch_id, String product_key, String package_id,
                 String package_name, String package_type, String reseller_id, String device_id,
                   String channel_id, String description, String image, String android_id, String mac_address) {
        this.id = id;
        this.batch_id = batch_id;
        this.product_key = product_key;
        this.package_id = package_id;
        this.package_name = package_name;
        this.package_type = package_type;
        this.reseller_id = reseller_id;
        this.device_id = device_id;
        this.channel_id = channel_id;
        this.description = description;
        this.image = image;
        this.android_id = android_id;
        this.mac_address = mac_address;
    }

    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getbatch_id() {
        return batch_id;
    }

    public void setbatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getproduct_key() {
        return product_key;
    }

    public void setproduct_key(String product_key) {
        this.product_key = product_key;
    }

    public String getpackage_id() {
        return package_id;
    }

    public void setpackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getpackage_name() {
        return package_name;
    }

    public void setpackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getpackage_type() {
        return package_type;
    }

    public void setpackage_type(String package_type) {
        this.package_type = package_type;
    }

    public String getreseller_id() {
        return reseller_id;
    }

    public void setreseller_id(String reseller_id) {
        this.reseller_id = reseller_id;
    }

    public String getdevice_id() {
        return device_id;
    }

    public void setdevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getchannel_id() {
        return channel_id;
    }

    public void setchannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    /**
     * Returned unchanged, so a stored "null" string is not turned into null; callers must check
     * for both.
     */
    public String getdescription() {
        return description;
    }

    public void setdescription(String description) {
        this.description = description;
    }

    public String getimage() {
        return image;
    }

    public void setimage(String image) {
        this.image = image;
    }

    /**
     * In KeycodeAdapter, android_id and mac_address are forwarded only to AddDeviceImage, never to
     * ActivityDevice.
     */
    public void setandroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getandroid_id() {
        return android_id;
    }

    public void setmac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getmac_address() {
        return mac_address;
    }
}

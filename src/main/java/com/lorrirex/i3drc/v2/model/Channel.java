/*
 * Plain mutable holder for six string fields, filled either all at once by the six-argument
 * constructor or one by one through setters after the empty constructor. Getters return exactly
 * what was stored, including null.
 */
package com.lorrirex.i3drc.v2.model;

public class Channel {

    private String fmt_id, resolution_id, fmt_code, fmt_name, last_update, keycode_list_path;

    public Channel() {

    }

    /**
     * Arguments are positional and all Strings, so swapping two of them still compiles. The order
     * is fmt_id, resolution_id, fmt_code, fmt_name, last_update, keycode_list_path.
     */
    public Channel(String fmt_id, String resolution_id, String fmt_code, String fmt_name,
                 String last_update, String keycode_list_path) {
        this.fmt_id = fmt_id;
        this.resolution_id = resolution_id;
        this.fmt_code = fmt_code;
        this.fmt_name = fmt_name;
        this.last_update = last_update;
        this.keycode_list_path = keycode_list_path;
    }

    public String getfmt_id() {
        return fmt_id;
    }

    public void setfmt_id(String fmt_id) {
        this.fmt_id = fmt_id;
    }

    public String getresolution_id() {
        return resolution_id;
    }

    public void setresolution_id(String resolution_id) {
        this.resolution_id = resolution_id;
    }

    public String getfmt_code() {
        return fmt_code;
    }

    public void setfmt_code(String fmt_code) {
        this.fmt_code = fmt_code;
    }

    public String getfmt_name() {
        return fmt_name;
    }

    public void setfmt_name(String fmt_name) {
        this.fmt_name = fmt_name;
    }

    public String getlast_update() {
        return last_update;
    }

    public void setlast_update(String last_update) {
        this.last_update = last_update;
    }

    public String getkeycode_list_path() {
        return keycode_list_path;
    }

    public void setkeycode_list_path(String keycode_list_path) {
        this.keycode_list_path = keycode_list_path;
    }
}

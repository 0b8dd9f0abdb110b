/*
 * Sugar ORM entity for the SCREENSHOT_SCHEDULE table, describing one scheduled screenshot command
 * for a keycode. It also holds the device identifiers, CMS address, channel and server that the
 * command targets. All values are Strings set by the twelve-argument constructor, and ss_id can
 * also be changed later through its setter. getId is overridden to return this class's own id
 * field.
 */
package com.lorrirex.i3drc.ORM;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "SCREENSHOT_SCHEDULE")
public class ScreenshotSchedule extends SugarRecord {
String ss_id;
Long id;
String user_id;
String command_id;
String keycode;
String schedule_time;
String execution_time;

String server;
String android_id;
String mac_address;
String cms_url;
String fmt_id;
String fmt_name;

/**
 * No-argument constructor, which Sugar ORM uses to build instances when it reads rows.
 */
public ScreenshotSchedule(){

}
/**
 * The parameter order puts fmt_name before fmt_id, the reverse of the field order, so callers must
 * pass the channel name eleventh and the channel id twelfth.
 */
public ScreenshotSchedule(String ss_id, String user_id, String command_id, String keycode,
        String schedule_time, String execution_time, String server,
                          String android_id, String mac_address, String cms_url, String fmt_name, String fmt_id) {
    this.ss_id = ss_id;
    this.id = id;
    this.user_id = user_id;
    this.command_id = command_id;
    this.keycode = keycode;
    this.schedule_time = schedule_time;
    this.execution_time = execution_time;
    this.server = server;
    this.android_id = android_id;
    this.mac_address = mac_address;
    this.cms_url = cms_url;
    this.fmt_id = fmt_id;
    this.fmt_name = fmt_name;
}

    public void setSs_id(String ss_id) {
        this.ss_id = ss_id;
    }
    @Override
    public Long getId() {
        return id;
    }

    public String getSs_id() {
        return ss_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getCommand_id() {
        return command_id;
    }

    public String getKeycode() {
        return keycode;
    }

    public String getSchedule_time() {
        return schedule_time;
    }

    public String getExecution_time() {
        return execution_time;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public String getServer() {
        return server;
    }

    public String getCms_url() {
        return cms_url;
    }

    public String getFmt_id() {
        return fmt_id;
    }

    public String getFmt_name() {
        return fmt_name;
    }
}

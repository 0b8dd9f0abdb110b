/*
 * Sugar ORM entity stored in the NOTIFICATION_HISTORY table. Each row records one command
 * notification with its keycode, file, RAM and CPU readings, CMS address, channel and server. The
 * thirteen-argument constructor takes every field except the id, and the getters return values
 * exactly as stored. NotificationHistoryAdapter shows the command, keycode, channel id and date in
 * each row, and passes the remaining values on when a row is tapped.
 */
package com.lorrirex.i3drc.ORM;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "NOTIFICATION_HISTORY")
public class NotificationHistory extends SugarRecord {
    /**
     * getId below is overridden to return this field, so callers of getId see this value rather
     * than the superclass's.
     */
    Long id;
    String user_id;
    String command_id;
    String command;
    String keycode;
    String filename;
    String file_path;
    String current_ram;
    String cpu_temperature;
    String cms_url;
    String fmt_id;
    String fmt_name;
    String server;
    String date_created;

    /**
     * No-argument constructor, which Sugar ORM uses to build instances when it reads rows back.
     */
    public NotificationHistory(){

    }
    public NotificationHistory(
            String user_id, String command_id, String command, String keycode,
            String filename, String file_path, String current_ram, String cpu_temperature,
            String cms_url, String fmt_id, String fmt_name, String server, String date_created) {
        this.id = id;
        this.user_id = user_id;
        this.command_id = command_id;
        this.command = command;
        this.keycode = keycode;
        this.filename = filename;
        this.file_path = file_path;
        this.current_ram = current_ram;
        this.cpu_temperature = cpu_temperature;
        this.cms_url = cms_url;
        this.fmt_id = fmt_id;
        this.fmt_name = fmt_name;
        this.server = server;
        this.date_created = date_created;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getCommand_id() {
        return command_id;
    }

    public String getCommand() {
        return command;
    }

    public String getKeycode() {
        return keycode;
    }

    public String getFilename() {
        return filename;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getCurrent_ram() {
        return current_ram;
    }

    public String getCpu_temperature() {
        return cpu_temperature;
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

    public String getServer() {
        return server;
    }

    public String getDate_created() {
        return date_created;
    }
}

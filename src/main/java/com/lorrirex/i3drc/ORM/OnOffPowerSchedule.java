/*
 * Sugar ORM entity for the ON_OFF_POWER_SCHEDULE table, describing one scheduled power command for
 * a keycode. It records the scheduled and actual execution times, status, remark, and creation and
 * modification dates. Every value is a String, so times and dates keep whatever text format
 * callers pass in. onoff_id is the only field with a setter and can be reassigned after
 * construction, while getId returns this class's own id field.
 */
package com.lorrirex.i3drc.ORM;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "ON_OFF_POWER_SCHEDULE")
public class OnOffPowerSchedule extends SugarRecord {

    /**
     * Kept apart from id: it is set by the constructor or by setOnoff_id, and it is not what getId
     * returns.
     */
    String onoff_id;
    Long id;
    String created_by;
    String command;
    String keycode;
    String schedule_time;
    String execution_time;
    String status;
    String remark;
    String date_created;
    String date_modified;

    public OnOffPowerSchedule(){

    }

    public OnOffPowerSchedule(String onoff_id, String created_by, String command,
                              String keycode, String schedule_time, String execution_time,
                              String status, String remark, String date_created, String date_modified) {
        this.onoff_id = onoff_id;
        this.id = id;
        this.created_by = created_by;
        this.command = command;
        this.keycode = keycode;
        this.schedule_time = schedule_time;
        this.execution_time = execution_time;
        this.status = status;
        this.remark = remark;
        this.date_created = date_created;
        this.date_modified = date_modified;
    }

    public void setOnoff_id(String onoff_id) {
        this.onoff_id = onoff_id;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getOnoff_id() {
        return onoff_id;
    }

    public String getCreated_by() {
        return created_by;
    }

    public String getCommand() {
        return command;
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

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getDate_created() {
        return date_created;
    }

    public String getDate_modified() {
        return date_modified;
    }
}

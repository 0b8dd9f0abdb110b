/*
 * Sugar ORM record holding an id with RAM and CPU strings, set through the three-argument
 * constructor and read back only through its getters.
 */
package com.lorrirex.i3drc.ORM;

import com.orm.SugarRecord;

public class Hidup extends SugarRecord {


    Long id;
    String ram;
    String cpu;

    public Hidup(){

    }

    public Hidup(Long id,
                 String ram, String cpu) {
        this.id = id;
        this.ram = ram;
        this.cpu = cpu;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getRam() {
        return ram;
    }

    public String getCpu() {
        return cpu;
    }
}

/*
 * Holds one server entry's domain and paths; getResellerUrl joins domain_name and reseller_path by
 * plain concatenation, adding no separator.
 */
package com.lorrirex.i3drc.ORM;

public class Server {
    public String id;
    public String domain_id;
    public String domain_name;
    public String reseller_path;
    public String registration_page;
    public String ip;

    public String getResellerUrl(){
        return this.domain_name+this.reseller_path;
    }

    public String getDomainUrl(){
        return this.domain_name;
    }
}

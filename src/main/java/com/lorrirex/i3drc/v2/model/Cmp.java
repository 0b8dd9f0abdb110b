/*
 * Plain holder for thirteen string fields, filled by the all-argument constructor or by setters
 * after the empty constructor. No field is checked or converted, and every getter returns the
 * stored value unchanged, so null or empty input comes back out as is.
 */
package com.lorrirex.i3drc.v2.model;

public class Cmp {

    /**
     * Declaration order is not constructor order: client_logo is declared last but is the fifth
     * constructor argument.
     */
    private String domain, client_code, login_path, client_name, user_id, username, fullname,
    email, database_name, database_user, database_password, database_server, client_logo;

    /**
     * Leaves every field null until a setter runs.
     */
    public Cmp() {

    }

    /**
     * All thirteen parameters are Strings, so a call in the wrong order still compiles. For
     * example, passing values in field declaration order puts the user_id value into client_logo
     * and the username value into user_id, and so on down to the logo value landing in
     * database_server.
     */
    public Cmp(String domain, String client_code, String login_path, String client_name, String client_logo,
               String user_id, String username, String fullname, String email, String database_name,
               String database_user, String database_password, String database_server) {
        this.domain = domain;
        this.client_code = client_code;
        this.login_path = login_path;
        this.client_name = client_name;
        this.client_logo = client_logo;
        this.user_id = user_id;
        this.username = username;
        this.fullname = fullname;
        this.email = email;
        this.database_name = database_name;
        this.database_user = database_user;
        this.database_password = database_password;
        this.database_server = database_server;
    }

    public String getdomain() {
        return domain;
    }

    public void setdomain(String domain) {
        this.domain = domain;
    }

    public String getclient_code() {
        return client_code;
    }

    public void setclient_code(String client_code) {
        this.client_code = client_code;
    }

    public String getlogin_path() {
        return login_path;
    }

    public void setlogin_path(String login_path) {
        this.login_path = login_path;
    }

    public String getclient_name() {
        return client_name;
    }

    public void setclient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getclient_logo() {
        return client_logo;
    }

    public void setclient_logo(String client_logo) {
        this.client_logo = client_logo;
    }

    public String getuser_id() {
        return user_id;
    }

    public void setuser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getusername() {
        return username;
    }

    public void setusername(String username) {
        this.username = username;
    }

    public String getfullname() {
        return fullname;
    }

    public void setfullname(String fullname) {
        this.fullname = fullname;
    }

    public String getemail() {
        return email;
    }

    public void setemail(String email) {
        this.email = email;
    }

    public String getdatabase_name() {
        return database_name;
    }

    public void setdatabase_name(String database_name) {
        this.database_name = database_name;
    }

    public String getdatabase_user() {
        return database_user;
    }

    public void setdatabase_user(String database_user) {
        this.database_user = database_user;
    }

    /**
     * Returns the stored text unchanged; nothing in this class masks or transforms it.
     */
    public String getdatabase_password() {
        return database_password;
    }

    public void setdatabase_password(String database_password) {
        this.database_password = database_password;
    }

    public String getdatabase_server() {
        return database_server;
    }

    public void setdatabase_server(String database_server) {
        this.database_server = database_server;
    }
}

/*
 * Describes a device maker by id and name. When the id is set through setId, it also fills in that
 * maker's default port and login. The values are exposed only through getters.
 */
package com.tg.yj.personal.entity.device;

import java.io.Serializable;

public class FactoryTypeInfo implements Serializable {

    private int id;
    private String name;
    private int port;
    private String userName;
    private String userPwd;

    public FactoryTypeInfo() {

    }

    /**
     * This assigns id directly instead of calling setId, so port stays 0 and the login fields stay
     * null after this constructor.
     */
    public FactoryTypeInfo(int id, String name) {
        super();
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public String getUser_name() {
        return userName;
    }

    public String getUser_pwd() {
        return userPwd;
    }

    public void setId(int id) {
        this.id = id;
        //按厂商类型设置默认端口和登录账号
        if (id == 1 || id == 27) {
            this.port = 8000;
            this.userName = "admin";
            this.userPwd = "12345";
        } else if (id == 2) {
            this.port = 37777;
            this.userName = "admin";
            this.userPwd = "admin";
        } else if (id == 12) {
            this.port = 80;
            this.userName = "admin";
            this.userPwd = "";
        } else if (id == 14) {
            this.port = 10001;
            this.userName = "admin";
            this.userPwd = "admin";
        } else {
            this.port = 8080;
            this.userName = "admin";
            this.userPwd = "admin";
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // This prints only id and name; the derived port and login are left out.
        return "FactoryTypeInfo [id=" + id + ", name=" + name + "]";
    }
}

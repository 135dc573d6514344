/*
 * Stand-in for the GeTui push SDK's tag (see PushManager).
 */
package com.igexin.sdk;

public class Tag {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

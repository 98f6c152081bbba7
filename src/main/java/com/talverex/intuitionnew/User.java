/*
 * Serializable record of id, username and password; toString renders them as
 * (id,username,password), e.g. (3,u,p).
 */
package com.talverex.intuitionnew;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * A class to store user credentials
     * **/
    private static final long serialVersionUID = -6814886317654437764L;
    public Integer id;
    public String username;
    public String password;

    @Override
    public String toString() {
        String str = "(" + id;
        str += "," + username;
        str += "," + password + ")";
        return str;
    }

}

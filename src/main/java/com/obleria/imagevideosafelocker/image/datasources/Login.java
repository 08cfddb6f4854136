/*
 * Plain holder for one logininfo row; only the password has a getter, so date and TAG can be set
 * but not read back through this class.
 */
package com.obleria.imagevideosafelocker.image.datasources;

/**
 * One logininfo row.
 */
public class Login {
    private String password;
    private String date;
    private int TAG;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTAG(int TAG) {
        this.TAG = TAG;
    }
}

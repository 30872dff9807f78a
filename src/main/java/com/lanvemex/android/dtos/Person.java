package com.lanvemex.android.dtos;

import java.io.Serializable;

/**
 * A recipient token: a name and, in email, the phone number it stands for.
 */
public class Person implements Serializable {
    private String name;
    private String email;

    public Person() {
    }

    public Person(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return email;
    }
}

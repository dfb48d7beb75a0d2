/*
 * A person with id, name, email and phone. Identity rests only on the id, so copies from different
 * responses compare equal.
 */
package com.cybezo.model.user;

import java.io.Serializable;

/**
 * A person of the user's enterprise.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    protected long id;
    protected String name;
    protected String email;
    protected String phone;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public boolean equals(Object o) {
        // Two users with the same id are equal even if names differ. A UserInfo also equals a
        // plain User with the same id.
        return o instanceof User && ((User) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, as Long.hashCode does. For example, id 5 gives 5, so
        // equal ids always hash alike.
        return (int) (id ^ (id >>> 32));
    }
}

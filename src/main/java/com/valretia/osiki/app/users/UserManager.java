/*
 * Declares the profile store operations: counting, lookup by name or index, adding, removing,
 * activation, load, save and clear.
 */
package com.valretia.osiki.app.users;

public interface UserManager {
    int getUserCount();

    int indexOf(String name);

    UserProfile getActiveUser();

    UserProfile getUser(int i);

    void applyActiveUser();

    void removeUser(String name);

    int addUser(String name);

    void load();

    void activateUser(String name);

    void save();

    void clear();

}

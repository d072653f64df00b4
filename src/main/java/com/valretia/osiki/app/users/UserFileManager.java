/*
 * Keeps a list of user profiles in a JSON file and tracks which one is active, pushing that user's
 * volume and fullscreen choices into the GameHub. The constructor fixes the file path from the
 * platform and hub settings. load fills users from that file and picks the active user from the
 * stored flags, and save writes the whole list back. addUser and removeUser change only the
 * in-memory list, so a save is needed to keep them. Profiles are created and parsed as the profile
 * class passed in, which needs a public no-argument constructor.
 */
package com.valretia.osiki.app.users;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.valretia.osiki.app.GameHub;
import com.valretia.osiki.app.IKIApplicationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public final class UserFileManager implements UserManager {

    public UserFileManager(IKIApplicationListener app, Class<?> profileType){
        hub = app.hub;
        String baseDir;
        // The users file lives in a platform dependent directory
        switch (Gdx.app.getType()) {
            // The desktop path is <config dir>/<savePath>/<version>/, where the config dir is
            // APPDATA on Windows, a system property on macOS, ~/.config when the OS name contains
            // NUX, and the working directory otherwise.
            case Desktop: {
                String os = System.getProperty("os.name").toUpperCase();
                baseDir = new StringBuilder()
                        .append(os.contains("WIN") ? System.getenv("APPDATA")
                                : os.contains("MAC") ? System.getProperty("ApplicationSupportDirectory")
                                : os.contains("NUX") ? System.getProperty("user.home") + "/.config"
                                : System.getProperty("user.dir"))
                        .append(File.separator).append(hub.savePath)
                        .append(File.separator).append(hub.version)
                        .append(File.separator).toString();
                break;
            }
            case Android:
            case iOS:
                baseDir = Gdx.files.isLocalStorageAvailable() ? Gdx.files.getLocalStoragePath()
                        : Gdx.files.getLocalStoragePath();
                break;
            default:
                baseDir = Gdx.files.getExternalStoragePath();
                break;
        }
        // hub.fileName is appended with no separator added here; the desktop branch ends baseDir
        // with one.
        filePath = new StringBuilder()
                .append(baseDir)
                .append(hub.fileName)
                .toString();
        Gdx.app.log("USER-PROFILES", "User file expected at " + filePath);
        profileClass = profileType;
    }

    private final Class<?> profileClass;
    protected GameHub hub = null;
    private String filePath = null;
    public Array<UserProfile> users = new Array<>();
    private UserProfile activeUser = null;
    private Json json = new Json();

    /**
     * Pushes a profile's volumes and screen mode into the hub; null does nothing. Choosing
     * windowed also stores false on the hub's active user and writes the file, then leaves
     * fullscreen only where the display mode can change.
     */
    private void applyProfileSettings(UserProfile user) {
        if (user == null)
            return;
        hub.setMusicVolume2(user.getMusicVolume());
        hub.setSoundVolume2(user.getSoundVolume());
        if (user.isFullscreen()) {
            hub.enterFullscreen();
        } else {
            if (hub.userManager.getActiveUser() != null) {
                Gdx.app.log("GAMEHUB", "Storing windowed choice for current user");
                hub.userManager.getActiveUser().setFullscreen(false);
                hub.userManager.save();
            }
            if (Gdx.graphics.supportsDisplayModeChange() && Gdx.graphics.isFullscreen()) {
                Gdx.graphics.setWindowedMode(GameHub.windowWidth, GameHub.windowHeight);
            }
        }
    }

    // Keeps only the first user flagged as active
    private void resolveActiveUser() {
        // Example: flags false, true, true give active = 1 and clear the flag at index 2. With no
        // flag set, activeUser keeps its previous value.
        int active = -1;
        for (int i = 0; i < users.size; ++i) {
            if (users.get(i).isActive()) {
                if (active >= 0) {
                    users.get(i).setActive(false);
                    continue;
                }
                active = i;
            }
        }
        if (active != -1) {
            activeUser = users.get(active);
        }
    }

    @Override
    public final int getUserCount() {
        return users.size;
    }

    @Override
    public final int indexOf(String userName) {
        for (int i = 0; i < users.size; ++i) {
            // Names compare case-insensitively, so "Ann" and "ann" are the same user and the first
            // match wins; addUser relies on this to reject duplicates.
            if (!users.get(i).getName().toLowerCase().equals(userName.toLowerCase())) continue;
            return i;
        }
        return -1;
    }

    /**
     * Picks the user with the lowest value for the level and type, skipping null records. A tie
     * keeps the earlier user, so values 30, 20, 20 pick index 1. Returns null when every record is
     * null. The base profile returns TimeRecord.NONE with value 0, so with plain profiles the
     * first user wins.
     */
    public final TimeRecord findBestTime(int levelIndex, int type) {
        int bestUser = -1;
        TimeRecord best = null;
        for (int i = 0; i < users.size; ++i) {
            TimeRecord times = users.get(i).getBestTime(levelIndex, type);
            if (times == null) continue;
            if (-1 == bestUser) {
                bestUser = i;
                continue;
            }
            TimeRecord compare = users.get(bestUser).getBestTime(levelIndex, type);
            if (times.value >= compare.value) continue;
            bestUser = i;
        }
        if (bestUser >= 0) {
            best = users.get(bestUser).getBestTime(levelIndex, type);
        }
        return best;
    }

    @Override
    public final UserProfile getActiveUser() {
        return activeUser;
    }

    @Override
    public final UserProfile getUser(int idx) {
        // An out-of-range index yields null instead of throwing.
        if (idx < 0 || idx >= users.size) {
            return null;
        }
        return users.get(idx);
    }

    @Override
    public final void applyActiveUser() {
        // With no active user the hub defaults to fullscreen.
        if (null == activeUser) {
            hub.enterFullscreen();
        } else {
            applyProfileSettings(activeUser);
        }
    }

    @Override
    public final void removeUser(String userName) {
        int idx = indexOf(userName);
        if (idx == -1) {
            return;
        }
        users.removeIndex(idx);
        // The user that slides into the freed index becomes active and has its settings applied,
        // whether or not the removed user was active. Removing the last entry leaves no active
        // user, and nothing is saved here.
        if (idx < users.size) {
            String nextUserName = users.get(idx).getName();
            activateUser(nextUserName);
        } else {
            activeUser = null;
        }
    }

    @Override
    public final int addUser(String userName) {
        int i = indexOf(userName);
        if (i != -1) {
            return UserResult.EXISTS;
        }
        UserProfile user;
        try {
            // Reflection needs a public no-argument constructor; any failure there is reported as
            // FAILED.
            user = (UserProfile) profileClass.getConstructor().newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
            return UserResult.FAILED;
        }

        user.setName(userName);

        // When someone is already active, the controllers are reset to full volume first, so the
        // new profile starts at 1; otherwise it takes the volume playing now. The new user is not
        // activated.
        if (hub.userManager.getActiveUser() != null) {
            hub.soundController.setVolume(1f);
            hub.musicController.setVolume(1f);
        }
        user.setSoundVolume(hub.soundController.getVolume());
        user.setMusicVolume(hub.musicController.getVolume());
        user.setFullscreen(Gdx.graphics.isFullscreen());
        users.add(user);
        return UserResult.CREATED;
    }

    @Override
    public final void load() {
        try {
            File file = new File(filePath);
            FileHandle fileHandle = new FileHandle(file);
            // A missing file leaves users as it is. A file that exists but cannot be read ends in
            // the catch, which creates an empty file along with its parent directories.
            if (file.exists()) {
                // Elements are read as profileClass; an empty result becomes an empty array, so
                // users is not null afterwards.
                users = json.fromJson(Array.class, this.profileClass, fileHandle);
                if (null == users) {
                    users = new Array<>();
                }
                resolveActiveUser();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                Gdx.app.log("USER PROFILES", "Failed read of users file. Create a new one." );
                File fi = new File( filePath );
                fi.getParentFile().mkdirs();
                fi.createNewFile();
            } catch (Exception e ) {
                Gdx.app.log("USER PROFILES", "CRITICAL!!!!!!!!!!!! FAILED USER FILE CREATION!!" );
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void activateUser(String userName) {
        int idx = indexOf(userName);
        // An unknown name is logged and the previous active user stays.
        if (idx == -1) {
            Gdx.app.log("USERS", "Failed activation of " + userName );
            return;
        }
        activeUser = users.get(idx);
        // All flags are cleared before one is set, so at most one active flag is written for
        // resolveActiveUser to find on the next load.
        for (int i = 0; i < users.size; ++i) {
            users.get(i).setActive(false);
        }
        activeUser.setActive(true);
        applyProfileSettings(activeUser);
    }

    @Override
    public final void save() {
        try {
            Gdx.app.log("USER PROFILES", "saveAll()" );
            File file = new File( filePath );
            // Directories and an empty file are made first so the stream has somewhere to write;
            // the whole list then replaces the file contents as UTF-8.
            if (!file.exists()) {
                Gdx.app.log("USER PROFILES", "User file does not exist. We'll create the directory structure first." );
                file.getParentFile().mkdirs();
                Gdx.app.log("USER PROFILES", "Now create the user file." );
                file.createNewFile();
            }
            if (!file.exists()) {
                Gdx.app.log("USER PROFILES", "CRITICAL!!!!!!!!!!!! NO USER FILE!!!!!!!!!!!!!" );
            } else {
                Gdx.app.log("USER PROFILES", "Writing to disk" );
                OutputStream outputStream = new FileOutputStream(file);
                Writer writer = new OutputStreamWriter(outputStream, Charset.forName("UTF-8"));
                json.toJson(users, Array.class , profileClass, writer);
                writer.close();
                outputStream.close();
            }
        } catch (Exception ex) {
            Gdx.app.log("USER PROFILES", "CRITICAL!!!!!!!!!!!! FAILED USER FILE CREATION!!" );
            ex.printStackTrace();
        }
    }

    @Override
    public final void clear(){
        // The path is dropped along with the users; load and save both build their File from
        // filePath.
        filePath = null;
        users.clear();
        activeUser = null;
    }

    /**
     * Integer result codes for addUser, which returns only CREATED, EXISTS or FAILED.
     */
    public static final class UserResult {
        public static final int CREATED = 1;
        public static final int EXISTS = 2;
        public static final int INVALID = 3;
        public static final int FAILED = 4;
        private static final int[] VALUES;

        static {
            VALUES = new int[]{CREATED, EXISTS, INVALID, FAILED};
        }

        protected UserResult() {
        }
    }
}

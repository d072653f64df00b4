/*
 * Plain data holder for one user: name, active flag, sound and music volumes, fullscreen choice
 * and a stored path string, all kept through JSON serialisation of its fields. Subclasses can
 * supply best times. Here both lookups return TimeRecord.NONE rather than null, so findBestTime
 * sees a value of 0 for every base profile.
 */
package com.valretia.osiki.app.users;

public class UserProfile {

    protected String name = null;
    protected boolean active = false;
    protected float soundVolume = 1f;
    protected float musicVolume = 1f;
    protected boolean fullscreen = false;
    protected String savedWhere = "";

    public UserProfile(){ }

    public TimeRecord getBestTime(int level, int mode){return TimeRecord.NONE;}

    public TimeRecord getBestColosseumTime(int level) {return TimeRecord.NONE;}

    public boolean isFullscreen(){return fullscreen;}

    public void setFullscreen(boolean yep){ fullscreen = yep;}

    public boolean isActive(){return active;}

    public void setActive(boolean yesNo){active = yesNo;}

    public String getName(){return name;}

    public void setName(String name){this.name = name;}

    public float getSoundVolume() {return soundVolume;}

    public float getMusicVolume() {return musicVolume;}

    public void setSoundVolume(float value) {soundVolume = value;}

    public void setMusicVolume(float value) {musicVolume = value;}

    public String getSavedWhere(){return savedWhere;}

    public void setSavedWhere(String path){savedWhere = path;}

}

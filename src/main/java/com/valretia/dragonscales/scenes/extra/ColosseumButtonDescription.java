/*
 * Fixed table of colosseum buttons, each giving a level number, a star count and four string keys.
 * Constants are declared out of level order, so code that needs level order must sort by level
 * rather than rely on declaration order.
 */
package com.valretia.dragonscales.scenes.extra;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ColosseumButtonDescription {
    Baltazar(8, 5, "selBaltazar", "lockBaltazar", "doneBaltazar", "readyBaltazar"),
    Egipcia(13, 8, "selEgipcia", "lockEgipcia", "doneEgipcia", "readyEgipcia"),
    Sirena(7, 4, "selSirena", "lockSirena", "doneSirena", "readySirena"),
    DarkMentor(17, 10, "selDarkMentor", "lockDarkMentor", "doneDarkMentor", "readyDarkMentor"),
    Derkestan(1, 1, "selDerkestan", "lockDerkestan", "doneDerkestan", "readyDerkestan"),
    DonJuan(5, 3, "selDonJuan", "lockDonJuan", "doneDonJuan", "readyDonJuan"),
    Elf(16, 10, "selElf", "lockElf", "doneElf", "readyElf"),
    Frozzeil(11, 7, "selFrozzeil", "lockFrozzeil", "doneFrozzeil", "readyFrozzeil"),
    Gnome(3, 2, "selGnome", "lockGnome", "doneGnome", "readyGnome"),
    Ishmmadur(10, 6, "selIshmmadur", "lockIshmmadur", "doneIshmmadur", "readyIshmmadur"),
    Lilith(15, 10, "selLilith", "lockLilith", "doneLilith", "readyLilith"),
    Ogre(14, 9, "selOgre", "lockOgre", "doneOgre", "readyOgre"),
    Rebecca(4, 2, "selRebecca", "lockRebecca", "doneRebecca", "readyRebecca"),
    Shenmir(9, 5, "selShenmir", "lockShenmir", "doneShenmir", "readyShenmir"),
    Sigfrieed(6, 4, "selSigfrieed", "lockSigfrieed", "doneSigfrieed", "readySigfrieed"),
    Sobeek(0, 1, "selSobeek", "lockSobeek", "doneSobeek", "readySobeek"),
    Wildheen(2, 1, "selWildheen", "lockWildheen", "doneWildheen", "readyWildheen"),
    Yela(12, 7, "selYela", "lockYela", "doneYela", "readyYela")

    ;

    /**
     * Read-only view in declaration order, not level order; any call that would change it throws
     * UnsupportedOperationException.
     */
    public static final List<ColosseumButtonDescription> all = Collections.unmodifiableList(Arrays.asList(values()));


    /**
     * Across all constants the levels run from 0 to 17, and each is used exactly once.
     */
    public final int level;
    /**
     * Stars never fall as level rises: they go from 1 at levels 0 to 2 up to 10 at levels 15 to
     * 17.
     */
    public final int stars;
    /**
     * Each key is its prefix followed by the constant's name, for example selGnome and lockGnome.
     */
    public final String selectKey;
    public final String lockKey;
    public final String doneKey;
    public final String readyKey;

    private ColosseumButtonDescription(int level, int stars, String selectKey, String lockKey, String doneKey, String readyKey) {
        this.level = level;
        this.stars = stars;
        this.selectKey = selectKey;
        this.lockKey = lockKey;
        this.doneKey = doneKey;
        this.readyKey = readyKey;
    }
}

/*
 * Defines the purchasable item abilities, each holding a name, a display name, a cost and a short
 * and a long description that are fixed when the constant is built. Most constants go through the
 * five-argument constructor. SLAYER passes a leading variant number, so it goes through the
 * six-argument constructor instead.
 */
package com.valretia.dragonscales.boards;

public enum Ability {
    /**
     * NONE and BOMB carry empty texts and a cost of 0.
     */
    NONE("", "", 0, "", ""),

    /**
     * The leading 1 selects the six-argument constructor, so SLAYER ends up with a cost of 300.
     * Its empty body makes it an anonymous subclass, so SLAYER.getClass() is not Ability.class,
     * while getDeclaringClass() still returns Ability.
     */
    SLAYER(1, "Dragon Meteor", "Dragon Meteor", /* cost= 300 */ 300, "Attacks an area of the board.", "This item attacks an area of the board (Power: 50)") {
    },
    SUPER_SLAYER("Power Blast", "Power Blast", /* cost= 400 */ 400,  "Attacks an area of the board.", "This item attacks an area of the board (Power: 100)"),
    HORIZONTAL_SLASH("Dragon Slash", "Dragon Slash", /* cost= 300 */ 300, "Attacks a row of the board.", "This item attacks a row of the board"),
    VERTICAL_SLASH("Sacred Axe", "Sacred Axe", /* cost= 300 */ 300, "Attacks a column of the board.", "This item attacks a column of the board"),
    CROSS_SLASH("The Avenger", "Avenger", /* cost= 500 */ 500, "Attacks a row and column of the board.", "This item attacks a row and a column of the board"),
    RAY("God's Wrath", "God's Wrath", /* cost= 1000 */ 1000, "Attacks random areas.", "This is a powerful item! It attacks random areas of the board (Power: 250)"),
    BERSERK("Berserk", "Berserk", /* cost= 5000 */ 5000, "Full board mayhem.", "The most powerful item! It destroys everything! (Power: 5000)"),
    HAMMER("Sacred Hammer", "Sacred Hammer", /* cost= 200 */ 200, "Undo last play.", "Use this item to undo your last play"),
    MOON_RISE("Moonrise", "Moonrise", /* cost= 500 */ 500, "Increases available time.", "This item increases your available time. Obviously, this item is only useful for chambers with a Moon Bar"),
    BOMB("", "", /* cost= 0 */ 0, "", "");

    /**
     * This field is separate from Enum.name(): SUPER_SLAYER.name is "Power Blast", while
     * SUPER_SLAYER.name() returns "SUPER_SLAYER".
     */
    public final String name;
    public final String displayName;
    /**
     * Costs here run from 0 (NONE, BOMB) to 5000 (BERSERK).
     */
    public final int cost;
    public final String shortDescription;
    public final String description;

    Ability(String name, String displayName, int cost, String shortDescription, String description) {
        this.name = name;
        this.displayName = displayName;
        this.cost = cost;
        this.shortDescription = shortDescription;

        this.description = description;
    }

    // The leading variant number and the given cost are ignored; the cost is always 300.
    Ability(int variant, String name, String displayName, int cost, String shortDescription, String description) {
        this(name, displayName, 300, shortDescription, description);
    }
}

/*
 * Fixed record of one effect target: effect, hexagon and argument (a ScaleKind for PLACE_SCALE, a
 * ProgramKind for POTION, otherwise null).
 */
package com.valretia.dragonscales.boards.rival;

import com.valretia.dragonscales.boards.Hexagon;

public final class EffectApplication {

    public final Effect effect;
    public final Hexagon hexagon;
    public final Object argument;

    public EffectApplication(Effect effect, Hexagon hexagon, Object argument) {
        this.effect = effect;
        this.hexagon = hexagon;
        this.argument = argument;
    }
}

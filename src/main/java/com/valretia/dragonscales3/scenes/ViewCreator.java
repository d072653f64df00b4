/*
 * Factory for the board's goal panel, flight spawner, chain scorer and play status views, so each
 * scene variant can supply its own.
 */
package com.valretia.dragonscales3.scenes;

import com.valretia.dragonscales.boards.effects.FlightLayer;
import com.valretia.dragonscales.boards.effects.GoalsPanel;
import com.valretia.dragonscales.boards.effects.SuperChainView;
import com.valretia.dragonscales3.boards.PlayChainView;

public interface ViewCreator {
    GoalsPanel createRules();
    FlightLayer createSpawner();
    SuperChainView createScorer();
    PlayChainView createStatus();
}

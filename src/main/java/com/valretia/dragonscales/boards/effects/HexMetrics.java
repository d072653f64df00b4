/*
 * Holds the shared cell dimensions used for layout, drawing and hit tests; every value other than
 * cellWidth is derived from it.
 */
package com.valretia.dragonscales.boards.effects;

public final class HexMetrics {
    public static float cellWidth = 39.68f,
                        cellHeight = 72.95459f,
                        sideInset = 0.5645f * cellWidth,
                        halfCellHeight = cellHeight / 2.0f,
                        halfCellWidth = cellWidth / 2.0f,
                        paddedWidth = cellWidth + sideInset * 2.0f,
                        paddedHeight = cellHeight;

    /**
     * Keeps the height at width / 0.5439 (39.68 gives about 72.95, the initial value) and
     * refreshes the cover metrics.
     */
    public static void setCellWidth(float width) {
        cellWidth = width;

        cellHeight = cellWidth / 0.5439f;
        sideInset = 0.5645f * cellWidth;
        halfCellHeight = cellHeight / 2.0f;
        halfCellWidth = cellWidth / 2.0f;
        paddedWidth = cellWidth + sideInset * 2.0f;
        paddedHeight = cellHeight;

        HexCellView.refreshCoverSize();
    }
}

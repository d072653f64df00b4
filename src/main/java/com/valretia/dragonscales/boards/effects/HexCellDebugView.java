/*
 * Draws a cell as flat debug geometry instead of textures. The layers are a filled hexagon in the
 * occupant's scale color or white, a black outline when empty, a cyan fill when marked, a terrain
 * rectangle, a red cross when disabled, a violet midline when selected, and finally a row,col
 * label. draw suspends the caller's Batch and renders every shape through one ShapeRenderer shared
 * by all instances. It begins the Batch again before the label, so the caller gets it back begun.
 * setPosition keeps the label beside the cell whenever the view moves, including through
 * updatePosition.
 */
package com.valretia.dragonscales.boards.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.valretia.dragonscales.boards.trigger.ProgramKind;

public class HexCellDebugView extends HexCellView {
    /**
     * A separate pool keyed by this class; the parent's getPool hands out plain views, so debug
     * views must be obtained from here.
     */
    final private static Pool<HexCellDebugView> debugPool = Pools.get(HexCellDebugView.class);

    /**
     * Shared by all debug views and created when the class first loads, so the libGDX graphics
     * context must exist by then; draw resets its matrices and color on each call.
     */
    private static ShapeRenderer shapeRenderer = new ShapeRenderer();
    private static Label.LabelStyle labelStyle = new Label.LabelStyle();
    private static BitmapFont font = new BitmapFont();

    static {
        labelStyle.font = font;
        labelStyle.fontColor = Color.BLACK;
    }

    public static Pool<HexCellDebugView> getDebugPool() {
        return debugPool;
    }

    /**
     * Controls whether draw builds and draws the coordinate label.
     */
    private boolean showLabel = true;
    private final Label label = new Label("", labelStyle);

    /**
     * Fills the quadrilateral given as four x,y pairs in cells (8 floats) as two triangles: points
     * 0,1,2 and then 2,3,0. It writes straight to the immediate-mode renderer, so the caller must
     * have begun the ShapeRenderer in Filled mode, where vertices are taken as triangles. The
     * color is set before every vertex because the renderer attaches it to the next vertex.
     */
    private static void drawTriangles(ShapeRenderer shapeRenderer, float[] cells) {
        float initialX = cells[0];
        float initialY = cells[1];
        final int chunks = 4;
        final int totalPoints = 8;

        // i is 0 and then 4; at i = 4 the third vertex wraps back to the first point, closing the
        // fan.
        for (int i = 0; i < totalPoints; i += chunks) {
            float x0 = cells[i];
            float y0 = cells[i + 1];
            float x1 = cells[i + 2];
            float y1 = cells[i + 3];
            float x2, y2;
            if (i + chunks >= totalPoints) {
                // close the polygon
                x2 = initialX;
                y2 = initialY;
            } else {
                x2 = cells[i + chunks];
                y2 = cells[i + chunks + 1];
            }

            shapeRenderer.getRenderer()
                    .color(shapeRenderer.getColor());
            shapeRenderer.getRenderer()
                    .vertex(x0, y0, 0.0f);
            shapeRenderer.getRenderer()
                    .color(shapeRenderer.getColor());
            shapeRenderer.getRenderer()
                    .vertex(x1, y1, 0.0f);
            shapeRenderer.getRenderer()
                    .color(shapeRenderer.getColor());
            shapeRenderer.getRenderer()
                    .vertex(x2, y2, 0.0f);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        assert cell != null;

        batch.end(); // Required to toggle between drawing shapes and drawing textures

        // Copying the batch matrices on every call puts shapes in the same space as textures and
        // discards the previous call's translate, so translations never pile up.
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
        // Shifts to actor-local coordinates: shapes below span 0 to sideInset * 2 + width across
        // and 0 to height up.
        shapeRenderer.translate(getX(), getY(), 0);

        {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

            if (cell.isOccupied()) {
                shapeRenderer.setColor(cell.getScaleKind().color);
            } else {
                shapeRenderer.setColor(Color.WHITE);
            }

            // Top half of the hexagon: left corner, top-left, top-right, right corner. With the
            // default metrics (width 39.68, inset about 22.4) the right corner sits near x =
            // 84.48.
            float[] upCells = {
                    0, getHeight() / 2.0f,
                    HexMetrics.sideInset, getHeight(),
                    HexMetrics.sideInset + getWidth(), getHeight(),
                    HexMetrics.sideInset * 2 + getWidth(), getHeight() / 2.0f
            };

            // Bottom half, walked from the right corner back to the left, so the two halves meet
            // along the midline.
            float[] downCells = {
                    HexMetrics.sideInset * 2 + getWidth(), getHeight() / 2.0f,
                    HexMetrics.sideInset + getWidth(), 0.0f,
                    HexMetrics.sideInset, 0.0f,
                    0, getHeight() / 2.0f
            };

            drawTriangles(shapeRenderer, upCells);
            drawTriangles(shapeRenderer, downCells);

            shapeRenderer.end();
        }

        // Only empty cells get the black outline; occupied ones show just their colored fill.
        if (!cell.isOccupied()) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(Color.BLACK);

            shapeRenderer.line(0.0f, getHeight() / 2.0f, HexMetrics.sideInset, getHeight());
            shapeRenderer.line(HexMetrics.sideInset, getHeight(), HexMetrics.sideInset + getWidth(), getHeight());

            shapeRenderer.line(HexMetrics.sideInset, getHeight(), HexMetrics.sideInset + getWidth(), getHeight());
            shapeRenderer.line(HexMetrics.sideInset + getWidth(), getHeight(), HexMetrics.sideInset * 2 + getWidth(), getHeight() / 2.0f);

            shapeRenderer.line(HexMetrics.sideInset * 2 + getWidth(), getHeight() / 2.0f, HexMetrics.sideInset + getWidth(), 0.0f);
            shapeRenderer.line(HexMetrics.sideInset + getWidth(), 0.0f, HexMetrics.sideInset, 0.0f);

            shapeRenderer.line(HexMetrics.sideInset, 0.0f, 0.0f, getHeight() / 2.0f);

            shapeRenderer.end();
        }

        // Marked cells are filled again in cyan over the earlier fill, hiding the occupant color.
        if (cell.marked) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(Color.CYAN);

            float[] upCells = {
                    0, getHeight() / 2.0f,
                    HexMetrics.sideInset, getHeight(),
                    HexMetrics.sideInset + getWidth(), getHeight(),
                    HexMetrics.sideInset * 2 + getWidth(), getHeight() / 2.0f
            };

            float[] downCells = {
                    HexMetrics.sideInset * 2 + getWidth(), getHeight() / 2.0f,
                    HexMetrics.sideInset + getWidth(), 0.0f,
                    HexMetrics.sideInset, 0.0f,
                    0, getHeight() / 2.0f
            };

            drawTriangles(shapeRenderer, upCells);
            drawTriangles(shapeRenderer, downCells);

            shapeRenderer.end();
        }

        // Terrain shows as a rectangle in the scale color, starting 20 units in from the left
        // edge.
        if (cell.hasTerrain()) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(cell.getScaleKind().color);
            shapeRenderer.rect(20, 0f, getWidth() - 20, getHeight());
            shapeRenderer.end();
        }

        // Disabled cells get a red cross made of two diagonals.
        if (!cell.isEnabled()) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(Color.RED);

            shapeRenderer.line(HexMetrics.sideInset, 0, getWidth() * 2 - HexMetrics.sideInset, getHeight());
            shapeRenderer.line(HexMetrics.sideInset, getHeight(), getWidth() * 2 - HexMetrics.sideInset, 0);

            shapeRenderer.end();
        }

        // Selection is a violet horizontal line through the cell's middle.
        if (cell.isSelected()) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(Color.VIOLET);

            shapeRenderer.line(0, getHeight() * 0.5f, getWidth() * 2, getHeight() * 0.5f);

            shapeRenderer.end();
        }

        batch.begin(); // required by the label

        // The label reads row,col, plus a second line when the program is not the default: COVER
        // takes precedence, then CAPTURE for a goal scale, else the program name. For example, a
        // cover at row 3, column 5 shows "3,5" over "COVER".
        if (showLabel) {
            // Show the cell coordinates and its program
            if (cell.getProgramKind() != ProgramKind.defaultProgram) {
                if (cell.isCover()) {
                    label.setText(String.format("%d,%d\nCOVER", cell.getRow(), cell.getCol()));
                } else if (cell.hasGoalScale()) {
                    label.setText(String.format("%d,%d\nCAPTURE", cell.getRow(), cell.getCol()));
                } else {
                    label.setText(String.format("%d,%d\n%s", cell.getRow(), cell.getCol(), cell.getProgramKind().getProgram().getName()));
                }

            } else {
                label.setText(String.format("%d,%d", cell.getRow(), cell.getCol()));
            }

            // Drawn on the restarted batch, so the label sits above all shapes.
            label.draw(batch, parentAlpha);
        }


    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);

        assert label != null;
        // Puts the label's corner at x + width, half the cell height up.
        label.setPosition(getX() + getWidth(), getY() + getHeight() / 2.0f);
    }
}

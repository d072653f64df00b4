/*
 * Writes a small asset tree into a temp folder: two atlases, a skin, two fonts, scene properties
 * and a default.actors layout. It then rebuilds, on the GL thread, the same steps a scene takes to
 * load that layout. Registries are built and published first. Assets are queued and loaded to
 * completion, and only then are skins put. One stage and TreeContext are made per StageData, and
 * its loader reads the layout. The asserts check each actor's parent, geometry, text, style font
 * and colour, and the atlas regions behind its drawables. The application must be started in
 * @BeforeAll, because Gdx.files, Pixmap and SpriteBatch all need it.
 */
package com.valretia.PUIG2.scenetree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.valretia.GdxTestApp;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKITextButton;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.app.assets.AssetLoader;
import com.valretia.osiki.app.scenes.SceneProperties;
import com.valretia.osiki.app.scenes.StageData;
import com.valretia.osiki.assets.registry.BitmapFontRegistry;
import com.valretia.osiki.assets.registry.CustomAtlasRegistry;
import com.valretia.osiki.assets.registry.FontFileRegistry;
import com.valretia.osiki.assets.registry.TextureAtlasRegistry;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads a small .actors layout (a group holding a label and a text button, and an image at the root)
 * the way StageScene does (registries published through SkinRegistry, skins put, one TreeContext per
 * stage, loader.load()), with tiny art written into a temp folder.
 */
class TreeLoaderTest {

    /**
     * Package prefix put before each "class" value in the layout JSON, so every widget is named by
     * its full class name.
     */
    static final String W = "com.valretia.PUIG2.actors.widgets.";

    /**
     * Static, so the folder is shared by the whole class and is already set when writeFiles runs.
     */
    @TempDir
    static Path tmp;

    @BeforeAll
    static void startGdx() {
        // Starts the application with an empty listener and returns only after its create() has
        // run.
        GdxTestApp.start();
    }

    /** A page of 2x2 solid squares, one per colour, and its atlas text (one region per name). */
    static void writeAtlas(FileHandle dir, String name, String[] regions, Color[] colors) {
        // Two pixels of width per region, so the regions red and green give a 4x2 page.
        Pixmap pixmap = new Pixmap(2 * regions.length, 2, Pixmap.Format.RGBA8888);
        // The size written here must match the pixmap, 2 * n by 2, or the regions' xy values would
        // point outside the page.
        StringBuilder atlas = new StringBuilder("\n" + name + ".png\nsize: " + (2 * regions.length)
                + ",2\nformat: RGBA8888\nfilter: Nearest,Nearest\nrepeat: none\n");
        for (int i = 0; i < regions.length; i++) {
            pixmap.setColor(colors[i]);
            pixmap.fillRectangle(2 * i, 0, 2, 2);
            // Region i sits at x = 2 * i; for example green, at index 1, is at xy 2, 0, the same
            // square fillRectangle painted.
            atlas.append(regions[i]).append("\n  rotate: false\n  xy: ").append(2 * i)
                    .append(", 0\n  size: 2, 2\n  orig: 2, 2\n  offset: 0, 0\n  index: -1\n");
        }
        // The PNG is written before the pixmap is disposed, under the name the atlas text's page
        // line gives.
        PixmapIO.writePNG(dir.child(name + ".png"), pixmap);
        pixmap.dispose();
        dir.child(name + ".atlas").writeString(atlas.toString(), false);
    }

    static void copyFont(FileHandle dir, String fntName) {
        // The .fnt takes the name the caller asks for, while its page image keeps the name
        // lsans-15.png, which the copied .fnt refers to.
        Gdx.files.classpath("com/badlogic/gdx/utils/lsans-15.fnt").copyTo(dir.child(fntName + ".fnt"));
        Gdx.files.classpath("com/badlogic/gdx/utils/lsans-15.png").copyTo(dir.child("lsans-15.png"));
    }

    /** Writes the files through an absolute handle; returns the same folder as an internal one, as the game reads it. */
    static FileHandle writeFiles() {
        // Files are written through an absolute handle because libGDX internal handles cannot be
        // written to.
        FileHandle root = Gdx.files.absolute(tmp.toAbsolutePath().toString());
        writeAtlas(root.child("textures/testui"), "testui",
                new String[]{"red", "green"}, new Color[]{Color.RED, Color.GREEN});
        FileHandle skinDir = root.child("skins/uiskin");
        // The skin folder gets a one-region atlas whose region white is the button style's up
        // drawable in uiskin.json.
        writeAtlas(skinDir, "uiskin", new String[]{"white"}, new Color[]{Color.WHITE});
        copyFont(skinDir, "lsans-15");
        skinDir.child("uiskin.json").writeString("{\n"
                + "com.badlogic.gdx.graphics.g2d.BitmapFont: { default-font: { file: lsans-15.fnt } },\n"
                + "com.badlogic.gdx.scenes.scene2d.ui.Label$LabelStyle: { default: { font: default-font } },\n"
                + "com.badlogic.gdx.scenes.scene2d.ui.TextButton$TextButtonStyle: { default: { font: default-font, up: white } }\n"
                + "}\n", false);
        // fonts/testfont.fnt is the font the properties list and the label and button request by
        // the name testfont.
        copyFont(root.child("fonts"), "testfont");
        FileHandle sceneDir = root.child("scenes/TestScene");
        // Each listed name is looked for under textures/, fonts/ and skins/ below; the single
        // stage named default makes the loader read default.actors.
        sceneDir.child("properties").writeString("{atlases:[testui],fonts:[testfont],skins:[uiskin],"
                + "stages:[{name:default}],viewportWidth:1920,viewportHeight:1200,viewportType:FIT}", false);
        // Each actor is a JSON line followed by an ID line; PID 0 puts grp and img on the stage
        // root, and PID 1 puts lbl and btn under grp.
        sceneDir.child("default.actors").writeString(
                "{\"class\":\"" + W + "IKIGroup\",\"Name\":\"grp\",\"X\":100,\"Y\":100,\"Width\":400,\"Height\":300}\n"
                + "ID: 1 Name: grp PID: 0\n"
                + "{\"class\":\"" + W + "IKILabel\",\"Skin\":\"uiskin\",\"Style\":\"default\",\"Name\":\"lbl\",\"Text\":\"Hello\","
                + "\"Font\":\"testfont\",\"FontColor\":\"ff0000ff\",\"Align\":2}\n"
                + "ID: 2 Name: lbl PID: 1\n"
                + "{\"class\":\"" + W + "IKIImage\",\"Name\":\"img\",\"X\":10,\"Y\":20,\"Width\":16,\"Height\":16,\"Glyph\":\"testui/red\"}\n"
                + "ID: 3 Name: img PID: 0\n"
                + "{\"class\":\"" + W + "IKITextButton\",\"Skin\":\"uiskin\",\"Style\":\"default\",\"Name\":\"btn\",\"Text\":\"Go\","
                + "\"Active\":\"testui/green\",\"Inactive\":\"uiskin/white\",\"Font\":\"testfont\"}\n"
                + "ID: 4 Name: btn PID: 1\n", false);
        // The returned handle names the same folder, but as an internal file type.
        return Gdx.files.internal(root.path());
    }

    static String regionName(Object drawable) {
        // The cast only works for a TextureRegionDrawable over an AtlasRegion; name is the bare
        // region name, so glyph testui/red gives red.
        return ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) drawable).getRegion()).name;
    }

    @Test
    void loadsLayoutOntoStage() {
        // Everything runs on the GL thread, and a failed assert comes back to the test thread as
        // an AssertionError.
        GdxTestApp.run(() -> {
            FileHandle root = writeFiles();
            WidgetType.bindConstructors();

            // As StageScene's constructor: registries over the asset folders, published first.
            AssetLoader assetLoader = new AssetLoader();
            FileHandle texturesDir = root.child("textures"), skinsDir = root.child("skins"),
                    fontsDir = root.child("fonts"), sceneDir = root.child("scenes/TestScene");
            // The properties file supplies the atlas, font, skin and stage names used by every
            // loop below.
            SceneProperties properties = SceneProperties.read(sceneDir.child("properties"));
            // The atlas registry gets both the textures folder and the skins folder, so names such
            // as uiskin/white can be resolved as well as testui/red.
            TextureAtlasRegistry atlasCache = new CustomAtlasRegistry(assetLoader, texturesDir, skinsDir,
                    SkinRegistry.getDefaultSkinName());
            BitmapFontRegistry fontCache = new FontFileRegistry(assetLoader, fontsDir);
            // Both registries are published before any widget is created, since the widgets look
            // up fonts and regions by name.
            SkinRegistry.setGridMode(atlasCache);
            SkinRegistry.setSnapMode(fontCache);
            // These paths must match the layout writeFiles made: textures/n/n.atlas, fonts/n.fnt
            // and skins/n/n.json.
            for (String name : properties.atlases) {
                assetLoader.loadIfExists(texturesDir.child(name).child(name + ".atlas"), AssetLoader.AssetType.TEXTURE_ATLAS);
            }
            for (String name : properties.fonts) {
                assetLoader.loadIfExists(fontsDir.child(name + ".fnt"), AssetLoader.AssetType.BITMAP_FONT);
            }
            for (String name : properties.skins) {
                assetLoader.loadIfExists(skinsDir.child(name).child(name + ".json"), AssetLoader.AssetType.SKIN);
            }
            // Blocks until every queued asset is loaded; the get calls below read assets that must
            // already be loaded.
            assetLoader.finishLoading();

            // As StageScene.reloadAssets: skins put, one stage and TreeContext per StageData, then load.
            for (String name : properties.skins) {
                // Each skin is fetched by the same path string it was queued under, and is put
                // under its folder name, which matches the "Skin":"uiskin" values in the layout.
                SkinRegistry.putSkin(name, (Skin) assetLoader.get(skinsDir.child(name).child(name + ".json").path(),
                        AssetLoader.AssetType.SKIN));
            }
            // One viewport and one batch are shared by every stage made in the loop.
            Viewport viewport = properties.createViewport();
            SpriteBatch batch = new SpriteBatch();
            // context keeps the last stage's TreeContext; with the single stage default, it is the
            // one checked below.
            TreeContext context = null;
            for (StageData data : properties.stages) {
                Stage stage = SceneProperties.createStage(viewport, batch);
                context = new TreeContext(stage, data.name, sceneDir.child(data.name + ".actors"));
                context.loader.load();
            }
            assertEquals("default", context.name);
            Group stageRoot = context.stage.getRoot();

            // Group.findActor searches all descendants, so lbl and btn are found from the root
            // even though their parent is grp.
            Actor grp = stageRoot.findActor("grp");
            assertInstanceOf(IKIGroup.class, grp);
            assertSame(stageRoot, grp.getParent());
            // The X of 100 and Width of 400 come straight from grp's JSON line.
            assertEquals(100f, grp.getX());
            assertEquals(400f, grp.getWidth());

            IKILabel lbl = assertInstanceOf(IKILabel.class, stageRoot.findActor("lbl"));
            assertSame(grp, lbl.getParent());
            assertEquals("Hello", lbl.getText().toString());
            // FontColor ff0000ff becomes Color.RED, and the style font is the very instance the
            // registry holds for testfont.
            assertEquals(Color.RED, lbl.getStyle().fontColor);
            assertSame(fontCache.get("testfont"), lbl.getStyle().font);
            assertEquals("testfont", lbl.getFont());
            // The stored value 2 is read back unchanged by getAlign, while the label's own
            // alignment is Align.right.
            assertEquals(Align.right, lbl.getLabelAlign());
            assertEquals(2, lbl.getAlign());
            // A clone keeps the alignment (copyProperties reads getAlign and writes setAlign).
            IKILabel clone = (IKILabel) lbl.cloneWidget((Group) grp);
            assertEquals(Align.right, clone.getLabelAlign());

            IKIImage img = assertInstanceOf(IKIImage.class, stageRoot.findActor("img"));
            assertSame(stageRoot, img.getParent());
            assertEquals(10f, img.getX());
            assertEquals(20f, img.getY());
            assertEquals(16f, img.getWidth());
            // The region comes from the testui atlas, while getGlyph still returns the full
            // atlas/region string.
            assertEquals("red", regionName(img.getDrawable()));
            assertEquals("testui/red", img.getGlyph());

            IKITextButton btn = assertInstanceOf(IKITextButton.class, stageRoot.findActor("btn"));
            assertSame(grp, btn.getParent());
            assertEquals("Go", btn.getText().toString());
            // Inactive uiskin/white becomes the up drawable and Active testui/green becomes the
            // down drawable.
            assertEquals("white", regionName(btn.getStyle().up));
            assertEquals("green", regionName(btn.getStyle().down));
            assertSame(fontCache.get("testfont"), btn.getStyle().font);
            // btn's JSON line has no FontColor, so its colour string is empty.
            assertEquals("", btn.getFontColorAsString());

            // One act and draw pass runs the loaded actors through a real frame.
            context.stage.act();
            context.stage.draw();
            // Stage and batch are disposed separately, because the stage was handed the batch from
            // outside.
            context.stage.dispose();
            batch.dispose();
            assetLoader.dispose();
        });
    }
}

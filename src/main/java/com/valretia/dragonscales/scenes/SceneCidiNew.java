/*
 * Loads dialog scripts from the internal file cidi/def into a static map, then plays one dialog
 * entry by entry in a stage scene. loadDialogs feeds each line to parseLine, which builds a Dialog
 * of DialogEntry records between START and END lines. On entry, dispose2 picks the dialog page for
 * this scene's name, sets up the labels and the tap listener, and shows entry 0. Each tap after an
 * entry's message appears calls activateInput, which shows the next entry or, after the last one,
 * saves the user and switches to nextScene. The dialog map, current key, entry index and next
 * scene are static, so every instance shares them.
 */
package com.valretia.dragonscales.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.PUIG2.scenetree.StageScene;
import com.valretia.dragonscales.User;
import com.valretia.dragonscales.scenes.extra.MessageBase;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.osiki.app.IKIApplicationListener;
import com.valretia.osiki.typewriter.TypingLabel;

import java.io.BufferedReader;

public class SceneCidiNew extends StageScene {
    
    // NOTE: No usar nunca esta variable fuera de esta clase.
    private static ArrayMap<String, Dialog> dialogs;

    /**
     * Upper-cased key into dialogs for the dialog being played. setCurrentDialog sets it, and
     * showCurrentEntry and activateInput read it.
     */
    protected static String currentDialogKey = "PRUEBA";
    
    /**
     * Scene opened when the dialog ends. It is static and public, so a value set elsewhere carries
     * into dispose2, which passes it on unchanged unless this scene is SceneCidiTutorialAfter.
     */
    public static String nextScene = "SceneBoardBasic";
    
    // NOTE: Contador que se incrementa cuando el cidi se va mostrando
    // entrada a entrada.
    protected static int entryIndex = 0;
    
    // NOTE: Índice del último cidi mostrado, para guardarlo en el perfil:
    public static int lastShownCidi = -1;
    
    // NOTE: Activa el grabado en el perfil del último cidi mostrado:
    public static boolean recordShown = false;
    
    /**
     * Parser state: the Dialog collecting entries between a START line and its END line, plus its
     * upper-cased name. END resets them to null and "".
     */
    private static Dialog currentDialog = null;
    private static String currentDialogName = "";
    
    // NOTE: Página de diálogo a usar para cada nombre de escena.
    static ArrayMap<String, String> dialogLinks = new ArrayMap<>();
    
    /**
     * Assigned in dispose2 before showCurrentEntry uses them. typewriterLabel carries the entry
     * text, characterNameLabel the speaker name, and messageLabel the message-92 line that appears
     * once tapping is allowed.
     */
    IKILabel messageLabel;
    TypingLabel typewriterLabel;
    IKILabel characterNameLabel;
    /**
     * Character image now on screen; an entry animates an image only when it differs from this
     * one.
     */
    Actor currentCharacter = null;
    /**
     * Set to false at the start of each entry and to true only when that entry's messageLabel is
     * shown, so taps during the intro are ignored.
     */
    boolean tapEnabled = false;
    /**
     * Added to imgBg in dispose2; a click advances the dialog only while tapEnabled is true.
     */
    final InputListener tapListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y){
            if (tapEnabled){
                activateInput();
            }
        }
    };

    public SceneCidiNew(String name, IKIApplicationListener hub) {
        super(name, hub);
    }
    
    public SceneCidiNew(String name, IKIApplicationListener hub, String assetSceneName){
        super(name, hub, assetSceneName);
    }
    
    /**
     * One step of a dialog, filled from one script line. A zero id or an empty name means that
     * part is absent, because showCurrentEntry checks for > 0 or non-empty before using it.
     */
    static class DialogEntry{
        int textId = 0;
        int nameId = 0;
        String imageName = "";
        String particlesName = "";
        String musicName = "";
        String sfxName = "";
        /**
         * Seconds showCurrentEntry waits before showing messageLabel and turning taps back on.
         */
        int delay = 0; // en segundos 

        public DialogEntry(){}
    }
    
    /**
     * Entries kept in the order their lines appear in the file.
     */
    static class Dialog{
        Array<DialogEntry> entries = new Array<DialogEntry>();
    }

    /**
     * Blank and # lines are skipped. START <name> opens a dialog, END stores it in dialogs, and
     * any other line adds an entry to the open dialog. Only the first whitespace-separated token
     * of an entry line is read, as a comma list of KEY:value pairs; e.g.
     * TEXT:12,NAME:3,IMAGE:imgHero gives textId 12, nameId 3 and imageName imgHero.
     */
    private static void parseLine(String line){
        String l = line.trim();
        // NOTE: Es una línea vacia, cuentame otra
        if (l.equals("")) return;
        
        // NOTE: Es un comentario, lo ignoramos:
        if (l.startsWith("#")) return;
        
        String toks[] = l.split("\\s+");  // separados por uno o más espacios
        if (toks.length == 0){
            return;
        }
        
        // NOTE: Analizar directivas:
        if (toks[0].toUpperCase().equals("START")){
            // These checks run only with assertions enabled: one name per START, no nesting, no
            // empty or repeated names.
            assert(toks.length == 2);
            assert(currentDialog == null);
            
            currentDialog = new Dialog();
            // Names are upper-cased so they match keys from setCurrentDialog, which upper-cases
            // too, whatever case the file uses.
            currentDialogName = toks[1].trim().toUpperCase();
            assert(!currentDialogName.equals(""));
            assert(!dialogs.containsKey(currentDialogName));
        }else if (toks[0].toUpperCase().equals("END")){
            assert(currentDialog != null);
            dialogs.put(currentDialogName, currentDialog);
            
            currentDialogName = "";
            currentDialog = null;
        }else{
            assert(currentDialog != null);
            
            // A token made only of commas splits to an empty array, so no entry is added for it.
            String[] options = toks[0].split(",");
            DialogEntry e = new DialogEntry();
            if (options.length > 0){
                currentDialog.entries.add(e);
            }

            // Keys are matched case-insensitively and values are kept as written. A pair that
            // doesn't split into exactly two parts (TEXT: or A:B:C) is skipped, as is any unknown
            // key, and the field keeps its default.
            for (String option: options){
                String params[] = option.split(":");
                if (params.length == 2){
                    String opt = params[0].toUpperCase();
                    if (opt.equals("TEXT")){
                        // A non-numeric value prints a stack trace and leaves the field at 0, so a
                        // bad TEXT means the entry shows no text.
                        try{
                            e.textId = Integer.parseInt(params[1]);
                        }catch(Exception error){
                            ThrowableExtension.printStackTrace(error);
                        }
                    }else if (opt.equals("NAME")){
                        try{
                            e.nameId = Integer.parseInt(params[1]);
                        }catch(Exception error){
                            ThrowableExtension.printStackTrace(error);
                        }
                    }else if (opt.equals("IMAGE")){
                        e.imageName = params[1];
                    }else if (opt.equals("PARTICLES")){
                        e.particlesName = params[1];
                    }else if (opt.equals("MUSIC")){
                        e.musicName = params[1];
                    }else if (opt.equals("SFX")){
                        e.sfxName = params[1];
                    }else if (opt.equals("DELAY")){
                        try{
                            e.delay = Integer.parseInt(params[1]);
                        }catch(Exception error){
                            ThrowableExtension.printStackTrace(error);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Makes the scene named clone play the dialog page original; dispose2 looks up the scene's own
     * name here.
     */
    public static void addDialogLink(String clone, String original){
        dialogLinks.put(clone, original);
    }
    
    /**
     * Upper-cases the key to match the names stored by parseLine; e.g. villagers1 becomes
     * VILLAGERS1.
     */
    private static void setCurrentDialog(String dialog, String nextSceneSimple){
        currentDialogKey = dialog.toUpperCase();
        nextScene = nextSceneSimple;
        Gdx.app.log("SceneCidi", "Cidi before:" + nextSceneSimple);
    }
    
    // NOTE: Carga las definiciones de diálogos desde "cidi/def".
    public static void loadDialogs(){
        dialogs = new ArrayMap<>();
        
        // NOTE: Parsear la página con mensajes:
        FileHandle cidiDefinitions = Gdx.files.internal("cidi/def");
        assert(cidiDefinitions.exists());
        // Any read or parse exception prints a stack trace and ends the loop, and dialogs parsed
        // before it stay in the map. This must run before any scene calls dispose2 or
        // activateInput, which read dialogs.
        try{
            BufferedReader br = new BufferedReader(cidiDefinitions.reader());
            while (true){
                String line = br.readLine();
                if (line == null) break;
                parseLine(line);
            }
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shows the entry at entryIndex of the current dialog, then advances entryIndex, so afterwards
     * the index equals the number of entries shown. An entry must exist at that index: dispose2
     * calls this with 0, and activateInput calls it only while entryIndex < size.
     */
    private void showCurrentEntry(){
        Dialog d = dialogs.get(currentDialogKey);
        DialogEntry e = d.entries.get(entryIndex);
        
        if (!e.musicName.equals("")){
            hub.musicController.play(e.musicName);
        }

        // Centres on x = 960 using the preferred width; e.g. a width of 400 gives x = 760.
        messageLabel.setX(960.f - messageLabel.getPrefWidth()*.5f);
        // Hidden until the delayed show action below; an entry without text leaves it hidden.
        typewriterLabel.setVisible(false);
        
        if (e.textId > 0){
            // Showing text 95 also clears the active user's dragon-talk flag.
            if (e.textId == 95){
                User user = (User)(hub.userManager.getActiveUser());
                user.setDragonTalkAvailable(false);
            }
            
            String txt = MessageBase.getMessage(e.textId);
            // Texts containing %s get the active user's name formatted in.
            if (txt.contains("%s")){
                String name = hub.userManager.getActiveUser().getName();
                String message = String.format(txt, name);
                typewriterLabel.setText(message);
            }else{
                typewriterLabel.setText(txt);
            }
            typewriterLabel.setX(960.f - typewriterLabel.getWidth()*.5f);
            typewriterLabel.clearActions();
            // Text and name both appear 1 second after the entry starts.
            typewriterLabel.addAction(Actions.sequence(
                Actions.delay(1.f),
                Actions.show()
            ));
        }
        
        characterNameLabel.setVisible(false);
        if (e.nameId > 0){
            characterNameLabel.setText(MessageBase.getMessage(e.nameId));
            // Aligned to the typewriter label's current x, which was just centred when this entry
            // has text.
            characterNameLabel.setX(typewriterLabel.getX());
            characterNameLabel.clearActions();
            characterNameLabel.addAction(Actions.sequence(
                Actions.delay(1.f),
                Actions.show()
            ));
        }

        IKIParticles particlesActor = null;
        if (!e.particlesName.equals("")){
            particlesActor = (IKIParticles)(findActor2(e.particlesName));
        }

        Actor image = findActor2(e.imageName);
        // Only a found image that differs from the one on screen is animated. Repeating the same
        // image keeps it in place, with no intro and no particles.
        if (image != null && image != currentCharacter){

            if (currentCharacter != null){
                currentCharacter.setVisible(false);
            }

            currentCharacter = image;
            final IKIParticles effect = particlesActor;
            currentCharacter.clearActions();
            // Intro: jump 150 px right while invisible, then slide back over 0.7 s while fading in
            // over 1 s. Particles start at the end only when the entry has no sfxName.
            currentCharacter.addAction(Actions.sequence(
                Actions.hide(),
                Actions.alpha(0.f),
                Actions.moveBy(150, 0),
                Actions.show(),
                Actions.parallel(
                    Actions.fadeIn(1.f),
                    Actions.moveBy(-150, 0, .7f)
                ),
                Actions.run(new Runnable (){
                    public void run(){
                        if (effect != null && e.sfxName.equals("")){
                            effect.setActive(true);
                            effect.setVisible(true);
                        }
                    }
                })
            ));
            
            // A defeated entry adds a second sequence that runs alongside the intro. After 3 s it
            // starts the particles once without looping, shakes the image nine times by up to 15
            // px, then fades it out over 5 s and hides it.
            if (e.sfxName.contentEquals("defeated")){
                // Read before the intro actions run, so x and y hold the resting position each
                // shake snaps back to; the +150 and -150 moves cancel out.
                final float x = currentCharacter.getX();
                final float y = currentCharacter.getY();
                currentCharacter.addAction(Actions.sequence(
                    Actions.delay(3.f),
                    Actions.run(() -> {
                        if (effect != null){
                            effect.setLoop(false);
                            effect.setActive(true);
                            effect.setVisible(true);                        
                        }
                    }),
                    
                    Actions.moveBy(MathUtils.random(-15.f, 15.f), MathUtils.random(-15.f, 15.f), .05f),
                    Actions.moveTo(x, y),
                    Actions.moveBy(MathUtils.random(-15.f, 15.f), MathUtils.random(-15.f, 15.f), .05f),
                    Actions.moveTo(x, y),
                    Actions.moveBy(MathUtils.random(-15.f, 15.f), MathUtils.random(-15.f, 15.f), .05f),
                    Actions.moveTo(x, y),
                    Actions.moveBy(MathUtils.random(-15.f, 15.f), MathUtils.random(-15.f, 15.f), .05f),
                    Actions.moveTo(x, y),
                    Actions.moveBy(MathUtils.random(-15.f, 15.f), MathUtils.random(-15.f, 15.f), .05f),
                    Actions.moveTo(x, y),
                    Actions.moveBy(MathUtils.random(-15.f, 15.f), MathUtils.random(-15.f, 15.f), .05f),
                    Actions.moveTo(x, y),
                    Actions.moveBy(MathUtils.random(-15.f, 15.f), MathUtils.random(-15.f, 15.f), .05f),
                    Actions.moveTo(x, y),
                    Actions.moveBy(MathUtils.random(-15.f, 15.f), MathUtils.random(-15.f, 15.f), .05f),
                    Actions.moveTo(x, y),
                    Actions.moveBy(MathUtils.random(-15.f, 15.f), MathUtils.random(-15.f, 15.f), .05f),
                    Actions.moveTo(x, y),

                    Actions.fadeOut(5.f),
                    Actions.hide()
                ));
            }

        }

        // Taps stay off until messageLabel appears after the entry's delay; e.g. with delay 2,
        // taps are ignored for the first 2 seconds.
        tapEnabled = false;
        messageLabel.clearActions();
        messageLabel.setVisible(false);
        float delayBeforeShowing = e.delay;
        messageLabel.addAction(Actions.sequence(
                Actions.delay(delayBeforeShowing),
                Actions.run(new Runnable(){
                        public void run(){
                            // Moved to the front of its parent so it draws above the other actors
                            // there.
                            messageLabel.toFront();
                            messageLabel.setVisible(true);
                            tapEnabled = true;
                        }
                })
        ));

        // Advanced last; activateInput compares the new value with the entry count.
        ++entryIndex;
    }
    
    /**
     * Sets up the scene: picks the dialog, prepares the labels and tap input, optionally records
     * the shown cidi, then shows the first entry.
     */
    @Override
    public final void dispose2() {
        // Runs both on first entry and through prepare, so each step below has to be safe to
        // repeat.
        String myName = getName2();
        
        // Falls back to VILLAGERS1 when this scene's name has no link.
        String page = "VILLAGERS1";
        if (dialogLinks.containsKey(myName)){
            page = dialogLinks.get(myName);
        }
        
        // SceneCidiTutorialAfter always plays TUTORIALAFTER and then goes to SceneModeSelect; any
        // other scene keeps the current nextScene.
        if (!myName.equals("SceneCidiTutorialAfter")){
            setCurrentDialog(page, nextScene);
        }else{
            setCurrentDialog("TUTORIALAFTER", "SceneModeSelect");
        }
        
        hub.soundController.stopAll();
        
        // Hides everything, then shows only the background and the two borders again; entry images
        // appear later through their intro actions.
        hideActors();
        Actor bg = getActor("imgBg");
        bg.setVisible(true);
        getActor("borderBot").setVisible(true);
        getActor("borderTop").setVisible(true);
        
        messageLabel = (IKILabel) getActor("lblMessage");
        // Turns on colour markup for the font in the label's style, so every label drawing with
        // that font parses markup.
        messageLabel.getStyle().font.getData().markupEnabled = true;
                
        messageLabel.setText(MessageBase.getMessage(92));
        
        
        // Temporary bottom position: the typewriter and name labels created below take their y
        // from it, and messageLabel then moves to the top.
        messageLabel.setY(SceneScaling.scaleY(17));
        
        messageLabel.setColor(Color.SALMON);
        
        // Looked up first so a repeated setup reuses the label already added instead of adding a
        // second one; a reused label keeps its old position and width.
        typewriterLabel = (TypingLabel) findActor2("lblMessageTypewritter");
        if (typewriterLabel == null){
            typewriterLabel = new TypingLabel(messageLabel.getStyle().font);
            typewriterLabel.setName("lblMessageTypewritter");
            typewriterLabel.setPosition(messageLabel.getX(), messageLabel.getY() + SceneScaling.scaleY(130));
            typewriterLabel.setWidth(SceneScaling.scaleX(1100));
            getDefaultStage().addActor(typewriterLabel);
        }
        assert(typewriterLabel != null);
        
        characterNameLabel = (IKILabel)(findActor2("lblCharacterName"));
        if (characterNameLabel == null){
            // Cloned from messageLabel after its salmon colour is set, then recoloured yellow.
            characterNameLabel = (IKILabel)(messageLabel.cloneWidget(getRootGroup()));
            characterNameLabel.setName("lblCharacterName");
            characterNameLabel.setPosition(messageLabel.getX(), messageLabel.getY() + SceneScaling.scaleY(140));
            characterNameLabel.setWidth(SceneScaling.scaleX(1000));
            characterNameLabel.setColor(Color.YELLOW);
            getDefaultStage().addActor(characterNameLabel);
        }
        assert(characterNameLabel != null);
        
        // NOTE: El que estaba ("messageLabel") lo dejamos arriba.
        messageLabel.setY(SceneScaling.scaleY(1090));
        
        // Every root actor stops taking touch, so only imgBg, enabled next, catches taps.
        for (Actor actor: getRootGroup().getChildren()){
            actor.setTouchable(Touchable.disabled);
        }
        
        // Hay que poner "enabled" el fondo ese:
        Actor imgBg = getActor("imgBg");
        imgBg.setTouchable(Touchable.enabled);
        
        // Evitar multiples listeners:
        imgBg.clearListeners();
        // Reset here too, so no tap advances the dialog before the first entry's message appears;
        // clearListeners above also removes any other listener on imgBg.
        tapEnabled = false;
        addListenerOnce(imgBg, tapListener);

        // When enabled, stores lastShownCidi in the active user's profile and saves it; the
        // assertion expects the new value to exceed the stored one.
        if (recordShown){
            User user = (User)hub.userManager.getActiveUser();
            int lastCidiShown = user.getLastCidiShown();
            assert(lastShownCidi > lastCidiShown);
            user.setLastCidiShown(lastShownCidi);
            hub.userManager.save();
        }
        
        assert(dialogs.containsKey(currentDialogKey));
        
        // Restarts at the first entry; showCurrentEntry leaves entryIndex at 1.
        entryIndex = 0;
        showCurrentEntry();
    }
    
    /**
     * Runs the base preparation first, then the full setup in dispose2.
     */
    @Override
    public final void prepare(){
        super.prepare();
        dispose2();
    }
    
    /**
     * Called from tapListener. While entries remain it shows the next one; e.g. with 3 entries,
     * taps show entries 1 and 2, and the next tap (entryIndex 3) ends the dialog by clearing the
     * labels, saving the user profile and switching to nextScene.
     */
    protected final void activateInput(){
        Dialog d = dialogs.get(currentDialogKey);
        if (entryIndex < d.entries.size){
            showCurrentEntry();
        }else{
            assert(!nextScene.equals(""));
            
            Gdx.app.log("SceneCidi", "Cidi finished. Now go to: " + nextScene);
            
            typewriterLabel.setVisible(false);
            typewriterLabel.setText("");
            characterNameLabel.setVisible(false);
            
            messageLabel.setVisible(false);
            hub.userManager.save();
            hub.mainScene.setScene(nextScene);
        }   
    }
}

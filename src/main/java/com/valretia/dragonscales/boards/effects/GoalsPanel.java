/*
 * Builds and animates a row of goal boxes for a board, one per goal. Each box holds a background
 * bar, a fill bar, a value label, a scale icon and a hidden checkmark. onAttached reads the goals
 * from the attached BoardTarget, builds each box and records its pieces in per-goal maps.
 * layoutGoals then slides the boxes in and widens the bars; while that runs, the animating flag
 * blocks animateGoals. Board events passed through onNotify then call animateGoals, which uses
 * those same maps to grow each fill bar to the goal's progress, refresh its text, and stamp a
 * checkmark with particles and a sound once a goal is reached.
 */
package com.valretia.dragonscales.boards.effects;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.hide;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.show;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.actors.widgets.IKIAnimation;
import com.valretia.PUIG2.actors.widgets.IKIGroup;
import com.valretia.PUIG2.actors.widgets.IKIImage;
import com.valretia.PUIG2.actors.widgets.IKILabel;
import com.valretia.PUIG2.actors.widgets.IKIParticles;
import com.valretia.dragonscales.boards.BoardTarget;
import com.valretia.dragonscales.boards.Goal;
import com.valretia.dragonscales.boards.GoalCapture;
import com.valretia.dragonscales.boards.GoalCollect;
import com.valretia.dragonscales.boards.GoalCover;
import com.valretia.dragonscales.boards.GoalRock;
import com.valretia.dragonscales.boards.GoalShadow;
import com.valretia.dragonscales.boards.GoalSkull;
import com.valretia.dragonscales.boards.ScaleKind;
import com.valretia.dragonscales.scenes.extra.SceneScaling;
import com.valretia.dragonscales.views.View;
import com.valretia.dragonscales.views.ViewHost;
import com.valretia.dragonscales3.boards.ScaleTo;
import com.valretia.osiki.app.audio.SoundController;
import com.valretia.osiki.effects.AutofillRegionActor;
import com.valretia.osiki.effects.WidthAction;
import com.valretia.osiki.extra.Callback;
import com.valretia.osiki.extra.Pair;

public class GoalsPanel extends IKIGroup implements View {

    /**
     * Set in onAttached by casting the view host; every method that walks goals reads the goal
     * list from here, so none of them may run before the panel is attached.
     */
    protected BoardTarget goalBoard = null;
    /**
     * Top-level box for each goal, keyed by the Goal instance. A goal whose kind has no case in
     * onAttached gets no entry here, and getGoalActor then returns null for it.
     */
    protected ObjectMap<Goal,Actor> goalActors = new ObjectMap<>();
    protected ObjectMap<Goal,IKILabel> goalLabels = new ObjectMap<>();

    /**
     * Icon per goal, used only by pulseGoalImage.
     */
    ObjectMap<Goal,IKIImage> goalImages = new ObjectMap<>();
    ObjectMap<Goal,IKIAnimation> goalAnimations = new ObjectMap<>();
    /**
     * Background bar per goal. Its width is the full length of the bar, and animateGoals scales
     * progress against it.
     */
    ObjectMap<Goal,AutofillRegionActor> goalBars = new ObjectMap<>();
    /**
     * Fill bar per goal. It starts at width 0 and animateGoals resizes it to progress times the
     * background bar's width.
     */
    ObjectMap<Goal,AutofillRegionActor> goalBarFills = new ObjectMap<>();

    /**
     * Seconds per checkmark frame, which gives about 14.3 frames per second (1 / .07).
     */
    final float checkmarkFrameDuration = .07f; //A normal animation would be 24 fps, 1/24 aprox = .041

    /**
     * Called with null when the first goal box's slide-in in layoutGoals finishes; the default
     * does nothing.
     */
    protected Callback listener = Callback.NOOP;
    /**
     * Every widget cloned from a template (labels, icons, checkmarks), kept so dispose can release
     * them all.
     */
    private Array<EditableWidget> widgets = new Array<>();
    /**
     * True from the start of layoutGoals until the first box's 1.6 s action clears it; while true,
     * animateGoals does nothing.
     */
    private boolean animating = false;

    /**
     * Builds a panel with gap 20 and every template, texture, shader and pool set to null; nextX
     * and startY stay 0 until onAttached sets nextX.
     */
    protected GoalsPanel()
    {
        gap = 20;
        sounds = null;
        goalTexture = null;
        barBackground = null;
        scaleTextures = null;
        shader = null;
        particlePool = null;
        valueLabelTemplate = null;
        titleLabel = null;
        coverScaleImage = null;
        skullScaleImage = null;
        rockScaleImage = null;
        shadowScaleImage = null;
        collectScaleImages = null;
        captureScaleImages = null;
        checkmarkTemplate = null;
        particleTemplate = null;
    }

    /**
     * When true, a PLAY event no longer triggers animateGoals.
     */
    boolean playDone = false;
    final float gap;
    final SoundController sounds;
    /**
     * Copies the sounds, label and image templates, textures and particle source out of the
     * BoardViews object, then compiles the bar shader. The asserts only fire when assertions are
     * enabled.
     */
    public GoalsPanel(BoardViews notifier)
    {
        this.gap = 20;

        // Used by animateGoals to play the checkmark stamp sound.
        this.sounds = notifier.sounds;
        assert(sounds != null);

        this.titleLabel = notifier.titleLabel;
        this.valueLabelTemplate = notifier.valueLabel;

        this.checkmarkTemplate = notifier.checkmark;
        assert(checkmarkTemplate != null);
        this.particleTemplate = notifier.particleImage;

        this.captureScaleImages = notifier.captureScaleImages;
        this.collectScaleImages = notifier.collectScaleImages;
        this.coverScaleImage = notifier.coverScaleImage;
        this.skullScaleImage = notifier.skullScaleImage;
        this.rockScaleImage = notifier.rockScaleImage;
        this.shadowScaleImage = notifier.shadowScaleImage;

        // Pool of particle actors for checkmark bursts; it is built with this panel, and
        // animateGoals obtains one per newly reached goal and frees it once the stamp sequence
        // ends.
        this.particlePool = new ParticlesPool(notifier.particles, this);

        // First box x and the shared y for the row; onAttached resets nextX to 530 and advances it
        // by 270 for each box.
        this.nextX = 530;
        this.startY = 260;

        this.barBackground = notifier.barBackground;
        this.goalTexture = notifier.goalTexture;
        this.scaleTextures = notifier.scaleTextures;
        
        // Pass-through vertex stage: it forwards the vertex colour and texture coordinate and
        // projects the position with u_projTrans.
        String vertexShader = 
        		"attribute vec4 a_position;\n"
            + "attribute vec4 a_color;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + " \n"
            + "varying vec4 vColor;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
        	+ "\tvColor = a_color;\n"
        	+ "\tvTexCoord = a_texCoord0;\n"
        	+ "\tgl_Position =  u_projTrans * a_position;\n"
        	+ "}";
        
        // Fragment stage for the goal bars. Any fragment whose x texture coordinate is less than
        // autofill_width past u_coord.x samples the column at u_coord.x + 0.02 instead, so the
        // bar's left span is filled by stretching a single column. The result is then tinted by
        // the vertex colour. The uniforms u_coord and autofill_width are read here, so whatever
        // draws with this program must supply them.
        String fragmentShader =
        		"#ifdef GL_ES\n"
        	  + "#define LOWP lowp\n"
        	  + "precision mediump float;\n"
        	  + "#else\n"
        	  + "#define LOWP \n"
        	  + "#endif\n"
        	  + "//texture 0\n"
        	  + "uniform sampler2D u_texture;\n"
        	  + "uniform vec2 u_coord;\n"
        	  + "uniform float region_width;\n"
        	  + "uniform float actor_width;\n"
        	  + "uniform float autofill_width;\n"
        	  + "\n"
        	  + "//our screen resolution, set from Java whenever the display is resized\n"
        	  + "\n"
        	  + "//\"in\" attributes from our vertex shader\n"
        	  + "varying LOWP vec4 vColor;\n"
        	  + "varying vec2 vTexCoord;\n"
        	  + "\n"
        	  + "//RADIUS of our vignette, where 0.5 results in a circle fitting the screen\n"
        	  + "const float RADIUS = 0.75;\n"
        	  + "\n"
        	  + "//softness of our vignette, between 0.0 and 1.0\n"
        	  + "const float SOFTNESS = 0.45;\n"
        	  + "\n"
        	  + "//sepia colour, adjust to taste\n"
        	  + "const vec3 SEPIA = vec3(1.2, 1.0, 0.8); \n"
        	  + "\n"
        	  + "void main() {\n"
        	  + "\t//sample our texture\n"
        	  + "   vec2 newTexPosition = vec2(vTexCoord.x, vTexCoord.y);\n"
        	  + "\n"
        	  + "   if ( (newTexPosition.x - u_coord.x) < autofill_width ) { newTexPosition.x = u_coord.x + 0.02; } \n"
        	  + "\tvec4 texColor = texture2D(u_texture, newTexPosition);\n"
        	  + "\t//final colour, multiplied by vertex colour\n"
        	  + "\tgl_FragColor = texColor * vColor;\n"
        	  + "}";
	        
	    // A failed compile prints the log and ends the process with System.exit(0), so no panel
	    // ever exists with an uncompiled shader.
	    shader = new ShaderProgram(vertexShader, fragmentShader);
		if (!shader.isCompiled()) {
			System.err.println(shader.getLog());
			System.exit(0);
		}
		// A compiled program can still leave a non-empty log, such as warnings; it is printed to
		// standard output.
		if (shader.getLog().length()!=0)
			System.out.println(shader.getLog());

    }

	/**
	 * Fill texture for COVER, SKULL, ROCK and SHADOW goals; CAPTURE and COLLECT goals take theirs
	 * from scaleTextures by scale kind.
	 */
	final TextureRegion goalTexture;
	final TextureRegion barBackground;
	final ArrayMap<ScaleKind, TextureRegion> scaleTextures;
	/**
	 * Shared by every AutofillRegionActor this panel creates and released in dispose.
	 */
	private final ShaderProgram shader;

    final ParticlesPool particlePool;


    final IKILabel valueLabelTemplate;

    final IKILabel titleLabel;

    final IKIImage coverScaleImage;
    final IKIImage skullScaleImage;
    final IKIImage rockScaleImage;
    final IKIImage shadowScaleImage;

    final ArrayMap<ScaleKind,IKIImage> collectScaleImages;
    final ArrayMap<ScaleKind,IKIImage> captureScaleImages;

    final IKIAnimation checkmarkTemplate;
    final IKIImage particleTemplate;
    
    /**
     * Static, so it is shared by every panel in the process and names stay distinct across panels.
     * Each goal box uses two values, one for its checkmark and one for its icon.
     */
    private static int nameCounter = 0;
    /**
     * Clones the template into the given group, records the clone for dispose and names it.
     */
    private IKIImage cloneImage(IKIImage template, Group into, String name)
    {
        IKIImage icon = (IKIImage) template.cloneWidget(into);
        widgets.add(icon);
        icon.setName(name);
        return icon;
    }

    /**
     * Clones a label template into the given group, records it for dispose and sets centre
     * alignment, name and text. Callers may change the alignment afterwards.
     */
    private IKILabel cloneLabel(IKILabel label, Group into, String name, String text)
    {
        IKILabel newLabel = (IKILabel) label.cloneWidget(into);
        widgets.add(newLabel);
        newLabel.setAlignment(Align.center);
        newLabel.setName(name);
        newLabel.setText(text);
        return newLabel;
    }
    
    /**
     * Centres the label horizontally over a bar of the given width, measured from the second
     * argument's x. For example, with the bar at x -80 and width 410: -12 + -80 + (410 - 56) / 2 =
     * 85. animateGoals passes the background bar here, and layoutGoals passes the width it is
     * about to animate to, not the bar's current width.
     */
    static void positionLabel(Label label, AutofillRegionActor barFill, float barWidth)
    {
        label.setAlignment(Align.center);
        label.invalidate();
        float deltaX = -12;
        label.setX(deltaX + barFill.getX() + (barWidth - 56)/2);
    }
    
    /**
     * Replays the progress animation for every goal. After 1.5 s each label shows fresh progress
     * text, and after 1.65 s each fill bar grows over 0.2 s to progress times the bar's width. For
     * goals that are newly reached, a checkmark slides in and a particle burst with a sound
     * follows. Goals that are not reached have their checkmark hidden. Every goal must have
     * entries in the maps filled by onAttached.
     */
    private void animateGoals()
    {
    	// Skipped entirely while layoutGoals is still sliding boxes in, so the bar widths read
    	// below are final.
    	if (!animating)
    	{
	        // Walks the goals from last to first; toFront calls made later in the loop therefore
	        // leave earlier goals' boxes on top.
	        for (int i = goalBoard.getGoals().size-1; i >= 0 ; i--) {
	        	final Goal goal = goalBoard.getGoals().get(i);

	            float progress = goal.getProgress();
	            final AutofillRegionActor barFill = goalBarFills.get(goal);
	            final AutofillRegionActor bar = goalBars.get(goal);

	            final Label label = goalLabels.get(goal);

	            // Clearing first means a repeated event restarts the 1.5 s delay rather than
	            // stacking text updates.
	            label.clearActions();
	            label.addAction(sequence(delay(1.5f), run(new Runnable() {
					
					@Override
					public void run() {
						String text = goal.getFormatedProgress();
						label.setText(text);
						positionLabel(label, bar, bar.getWidth());
					}
				})));

	            // The target width is computed now from the bar's current width; for example,
	            // progress 0.5 on a 410-wide bar gives 205. Any resize still pending from an
	            // earlier event is dropped.
	            barFill.clearActions();
	            barFill.addAction((sequence(delay(1.65f),WidthAction.createResizeAction(progress * bar.getWidth(),0.2f, Interpolation.linear))));

	            final boolean done = goal.reached();
	            final IKIAnimation checkmarkActor = goalAnimations.get(goal);

		        // A checkmark that is already showing is left alone, so a goal that stays reached
		        // does not stamp again on later events.
		        if (done && !checkmarkActor.isVisible())
		        { //Goal done            		
		        	final IKIParticles particles = (IKIParticles) particlePool.obtain();
		        	this.toFront();
		            // Right end of the bar, 25 to the left of it, and 4 above its bottom. For a
		            // bar at (-80, -27) with width 410, that gives (305, -23).
		            checkmarkActor.setPosition(bar.getX() + bar.getWidth() - 25, bar.getY() - 16 + 20);
		            checkmarkActor.reset();
		            // The checkmark plays once and keeps its final frame instead of vanishing.
		            checkmarkActor.setStayInLastFrame(true);

		            this.goalActors.get(goal).toFront();

		            checkmarkActor.toFront();
		            
		            checkmarkActor.clearActions();
		            // Timeline: the checkmark hides and jumps 100 left at once. At 1.65 s, just as
		            // the fill bar starts growing, it shows. At 2.15 s the particles and sound
		            // start and it slides 100 right over 0.1 s. About 3.5 s later the particles go
		            // back to the pool.
		            checkmarkActor.addAction(sequence(hide(), Actions.moveBy(-100, 0), delay(1.65f), show(),
		            		delay(0.5f), run(new Runnable() {
		            	
		            	@Override
		            	public void run() {
		            		final Actor box = goalActors.get(goal);
		            		// The checkmark's position is relative to its box, so the box's
		            		// position is added to get panel coordinates, plus a scaled offset of
		            		// 130, 30 from SceneScaling.
		            		particles.setPosition(SceneScaling.scaleX(130) + (box.getX() + checkmarkActor.getX() ), SceneScaling.scaleY(30) + (box.getY() + checkmarkActor.getY() ));
		            		particles.toFront();
		            		particles.setLoop(false);
		            		particles.setActive(true);
		            		particles.setVisible(true);
		            		sounds.play("boardCheckmarkStamp");
		            	}
		            }), Actions.moveBy(100, 0, 0.1f), delay(3.5f), run(new Runnable() {

						@Override
						public void run() {
							// Returns the same particle actor obtained for this goal, so each
							// stamp gives back exactly the one it took.
							particlePool.free(particles);
						}
					})));
		            
		        }
		        
		        // A goal that is no longer reached loses its checkmark, so it can stamp again once
		        // it is reached later.
		        if(!done)
		        {
		        	checkmarkActor.setVisible( false );
		        }
		    }
        }
    }

    /**
     * Returns null for a goal that has no box.
     */
    public Actor getGoalActor(Goal goal) {
        return this.goalActors.get(goal);
    }

    @Override
    public void onDetached() {

    }


    /**
     * Fills pos with each goal's box x coordinate; y is read but not stored. temp is reused across
     * goals, so a goal without a box gets the x of the last goal before it that had one, or 0 if
     * none did.
     */
    public final void fillGoalPositions(ArrayMap<Goal,Float> pos)
    {
    	assert (pos != null);
        // Holds the last coordinates seen; it starts at (0, 0).
        Pair<Float,Float> temp = new Pair<>(0f,0f);
        for (Goal goal : goalBoard.getGoals()) {
            Actor goalActor = getGoalActor(goal);
            if (goalActor != null)
            {
                float x = goalActor.getX();
                float y = goalActor.getY();
                temp.set(x, y);
            }

            // Only the first element, x, goes into the map, and an existing key is overwritten.
            pos.put(goal, temp.getFirst());
        }
    }

    protected float nextX;
    protected float startY;

    /**
     * Rebuilds the panel for a new host, which must be a BoardTarget or the cast throws. Children
     * are cleared and one box is built per goal whose kind has a case below. Each box is placed at
     * (nextX, 260) and nextX then steps by 270, so three goals land at x 530, 800 and 1070 until
     * layoutGoals moves them.
     */
    @Override
    public void onAttached(ViewHost viewHost) {
        this.goalBoard = (BoardTarget) viewHost;
        // Removes the previous boxes from the panel. The per-goal maps are only added to, and
        // entries are keyed by Goal.
        clear();
        nextX = 530;

        for (Goal goal : goalBoard.getGoals()) {
            Actor goalBox = null;

            IKILabel valueLabel = null;
            IKIAnimation checkmark = null;

            // Every case builds the same layout. Only the fill texture, the icon template and the
            // icon offset (-46 or -48) differ.
            switch (goal.getKind())
            {
                case CAPTURE:
                {
                    GoalCapture capture = (GoalCapture) goal;

                    IKIGroup box = new IKIGroup();
                    AutofillRegionActor boxBackground = new AutofillRegionActor(shader, barBackground);
                    box.addActor(boxBackground);
                    
                    // A CAPTURE goal's scale kind picks both its fill texture and its icon, so
                    // NONE has neither.
                    assert(capture.getScaleKind() != ScaleKind.NONE);
                    
                    // Fill textures are looked up by scale kind; a kind missing from scaleTextures
                    // gives a null region.
                    AutofillRegionActor fill = new AutofillRegionActor(shader, scaleTextures.get(capture.getScaleKind()));
                    box.addActor(fill);

                    String text = capture.getFormatedProgress();
                    valueLabel = cloneLabel(this.valueLabelTemplate, box, "labelValue", text);

                    checkmark = (IKIAnimation) checkmarkTemplate.cloneWidget(box);
                    widgets.add(checkmark);
                    checkmark.setName(String.format("imageForGoalCheckmarkBase%d",nameCounter++));
                    checkmark.setFrameDuration(checkmarkFrameDuration);
                    checkmark.setLoop(false);
                    checkmark.setVisible(false);

                    IKIImage icon = cloneImage(captureScaleImages.get(capture.getScaleKind()), box, String.format("imageForGoalScale%d",nameCounter++));
                    icon.setVisible(true);

                    // A temporary anchor. The label is placed at (0, 5) only so the bar can be
                    // placed from it, and is moved again further down.
                    valueLabel.setPosition(0, 5);
                    valueLabel.setAlignment(Align.right);
                    
                    // With the label at (0, 5) the background lands at (-80, -27). The fill,
                    // checkmark, icon and final label position are all offsets from that point.
                    boxBackground.setPosition(valueLabel.getX() - 80, valueLabel.getY() - 32);
                    fill.setPosition(boxBackground.getX(), boxBackground.getY());
                    fill.setWidth(0);
                    
                    // Works out to (110, 11) in the box. animateGoals later moves it to the right
                    // end of the bar.
                    checkmark.setPosition(boxBackground.getX() + 190, boxBackground.getY() + 18 + 20);
                    icon.setPosition(boxBackground.getX() - 46, boxBackground.getY() - 8);

                    // Final label spot: 30 right of and 1 above the bar origin, that is (-50,
                    // -26). positionLabel moves it to the bar's centre later.
                    valueLabel.setPosition( boxBackground.getX() + 30, boxBackground.getY() + 1 );

                    // These five entries are what animateGoals, layoutGoals and pulseGoalImage
                    // look up by goal; leaving any of them out would make those methods fail for
                    // this goal.
                    goalLabels.put(goal, valueLabel);
                    goalAnimations.put(goal, checkmark);
                    goalBars.put(goal, boxBackground);
                    goalBarFills.put(goal, fill);
                    goalImages.put(goal, icon);

                    goalBox = box;
                }
                break;
                case COLLECT:
                {
                    GoalCollect collect = (GoalCollect) goal;

                    IKIGroup box = new IKIGroup();

                    AutofillRegionActor boxBackground = new AutofillRegionActor(shader, barBackground);
                    box.addActor(boxBackground);
                    
                    AutofillRegionActor fill = new AutofillRegionActor(shader, scaleTextures.get(collect.getScaleKind()));
                    box.addActor(fill);

                    String text = collect.getFormatedProgress();
                    valueLabel = cloneLabel(this.valueLabelTemplate, box, "labelValue", text);

                    checkmark = (IKIAnimation) checkmarkTemplate.cloneWidget(box);
                    widgets.add(checkmark);
                    checkmark.setName(String.format("imageForGoalCheckmarkBase%d",nameCounter++));
                    checkmark.setFrameDuration(checkmarkFrameDuration);
                    checkmark.setLoop(false);
                    checkmark.setVisible(false);

                    IKIImage icon = cloneImage(collectScaleImages.get(collect.getScaleKind()), box, String.format("imageForGoalScale%d", nameCounter++));
                    icon.setVisible(true);
                    
                    valueLabel.setPosition(0, 5);
                    valueLabel.setAlignment(Align.right);
                    
                    boxBackground.setPosition(valueLabel.getX() - 80, valueLabel.getY() - 32);
                    fill.setPosition(boxBackground.getX(), boxBackground.getY());
                    fill.setWidth(0);
                    
                    checkmark.setPosition(  boxBackground.getX() +  190 , boxBackground.getY() + 18 + 20);
                    icon.setPosition(boxBackground.getX() - 46, boxBackground.getY() - 8);
                    
                    valueLabel.setPosition( boxBackground.getX() + 30, boxBackground.getY() + 1 );

                    goalLabels.put(goal, valueLabel);
                    goalAnimations.put(goal, checkmark);
                    goalBars.put(goal, boxBackground);
                    goalBarFills.put(goal, fill);
                    goalImages.put(goal, icon);

                    goalBox = box;
                }
                break;
                case COVER:
                {
                    GoalCover cover = (GoalCover) goal;

                    IKIGroup box = new IKIGroup();

                    AutofillRegionActor boxBackground = new AutofillRegionActor(shader, barBackground);
                    box.addActor(boxBackground);
                    
                    // COVER, SKULL, ROCK and SHADOW all fill with the same goalTexture rather than
                    // a per-scale texture.
                    AutofillRegionActor fill = new AutofillRegionActor(shader, goalTexture);
                    box.addActor(fill);
                    
                    String text = cover.getFormatedProgress();
                    valueLabel = cloneLabel(this.valueLabelTemplate, box, "labelValue", text);

                    checkmark = (IKIAnimation) checkmarkTemplate.cloneWidget(box);
                    widgets.add(checkmark);
                    checkmark.setName(String.format("imageForGoalCheckmarkBase%d",nameCounter++));
                    checkmark.setFrameDuration(checkmarkFrameDuration);
                    checkmark.setLoop(false);
                    checkmark.setVisible(false);

                    IKIImage icon = cloneImage(coverScaleImage, box, String.format("imageForGoalScale%d",nameCounter++));
                    icon.setVisible(true);
                    
                    valueLabel.setPosition(0, 5);
                    valueLabel.setAlignment(Align.right);
                    
                    boxBackground.setPosition(valueLabel.getX() - 80, valueLabel.getY() - 32);
                    fill.setPosition(boxBackground.getX(), boxBackground.getY());
                    fill.setWidth(0);
                    
                    checkmark.setPosition(boxBackground.getX() + 190, boxBackground.getY() + 18 + 20);
                    icon.setPosition(boxBackground.getX() - 48, boxBackground.getY() - 8);
                    
                    valueLabel.setPosition( boxBackground.getX() + 30, boxBackground.getY() + 1 );

                    goalLabels.put(goal, valueLabel);
                    goalAnimations.put(goal, checkmark);
                    goalBars.put(goal, boxBackground);
                    goalBarFills.put(goal, fill);
                    goalImages.put(goal, icon);

                    goalBox = box;
                }
                break;
                case SKULL:
                {
                    GoalSkull skull = (GoalSkull) goal;

                    IKIGroup box = new IKIGroup();

                    AutofillRegionActor boxBackground = new AutofillRegionActor(shader, barBackground);
                    box.addActor(boxBackground);
                  
                    AutofillRegionActor fill = new AutofillRegionActor(shader, goalTexture);
                    box.addActor(fill);
                    
                    String text = skull.getFormatedProgress();
                    valueLabel = cloneLabel(this.valueLabelTemplate, box, "labelValue", text);

                    checkmark = (IKIAnimation) checkmarkTemplate.cloneWidget(box);
                    widgets.add(checkmark);
                    checkmark.setName(String.format("imageForGoalCheckmarkBase%d",nameCounter++));
                    checkmark.setFrameDuration(checkmarkFrameDuration);
                    checkmark.setLoop(false);
                    checkmark.setVisible(false);

                    IKIImage icon = cloneImage(skullScaleImage, box, String.format("imageForGoalScale%d",nameCounter++));
                    icon.setVisible(true);

                    valueLabel.setPosition(0, 5);
                    valueLabel.setAlignment(Align.right);
                    
                    boxBackground.setPosition(valueLabel.getX() - 80, valueLabel.getY() - 32);
                    fill.setPosition(boxBackground.getX(), boxBackground.getY());
                    fill.setWidth(0);
                    
                    checkmark.setPosition(boxBackground.getX() + 190, boxBackground.getY() + 18 + 20);
                    icon.setPosition(boxBackground.getX() - 48, boxBackground.getY() - 8);
                    
                    valueLabel.setPosition( boxBackground.getX() + 30, boxBackground.getY() + 1 );

                    goalLabels.put(goal, valueLabel);
                    goalAnimations.put(goal, checkmark);
                    goalBars.put(goal, boxBackground);
                    goalBarFills.put(goal, fill);
                    goalImages.put(goal, icon);

                    goalBox = box;
                }
                break;
                case ROCK:
                {
                    GoalRock rock = (GoalRock) goal;

                    IKIGroup box = new IKIGroup();
                    
                    AutofillRegionActor boxBackground = new AutofillRegionActor(shader, barBackground);
                    box.addActor(boxBackground);
                    
                    AutofillRegionActor fill = new AutofillRegionActor(shader, goalTexture);
                    box.addActor(fill);

                    String text = rock.getFormatedProgress();
                    valueLabel = cloneLabel(this.valueLabelTemplate, box, "labelValue", text);

                    checkmark = (IKIAnimation) checkmarkTemplate.cloneWidget(box);
                    widgets.add(checkmark);
                    checkmark.setName(String.format("imageForGoalCheckmarkBase%d",nameCounter++));
                    checkmark.setFrameDuration(checkmarkFrameDuration);
                    checkmark.setLoop(false);
                    checkmark.setVisible(false);

                    IKIImage icon = cloneImage(rockScaleImage, box, String.format("imageForGoalScale%d", nameCounter++));
                    icon.setVisible(true);

                    valueLabel.setPosition(0, 5);
                    valueLabel.setAlignment(Align.right);
                    
                    boxBackground.setPosition(valueLabel.getX() - 80, valueLabel.getY() - 32);
                    fill.setPosition(boxBackground.getX(), boxBackground.getY());
                    fill.setWidth(0);
                    
                    checkmark.setPosition(boxBackground.getX() + 190, boxBackground.getY() + 18 + 20);
                    icon.setPosition(boxBackground.getX() - 48, boxBackground.getY() - 8);
                    
                    valueLabel.setPosition( boxBackground.getX() + 30, boxBackground.getY() + 1 );

                    goalLabels.put(goal, valueLabel);
                    goalAnimations.put(goal, checkmark);
                    goalBars.put(goal, boxBackground);
                    goalBarFills.put(goal, fill);
                    goalImages.put(goal, icon);

                    goalBox = box;
                }
                break;
                case SHADOW:
                {
                    GoalShadow shadow = (GoalShadow) goal;

                    IKIGroup box = new IKIGroup();
                    
                    AutofillRegionActor boxBackground = new AutofillRegionActor(shader, barBackground);
                    box.addActor(boxBackground);
                    
                    AutofillRegionActor fill = new AutofillRegionActor(shader, goalTexture);
                    box.addActor(fill);
                    
                    String text = shadow.getFormatedProgress();
                    valueLabel = cloneLabel(this.valueLabelTemplate, box, "labelValue", text);

                    checkmark = (IKIAnimation) checkmarkTemplate.cloneWidget(box);
                    widgets.add(checkmark);
                    checkmark.setName(String.format("imageForGoalCheckmarkBase%d",nameCounter++));
                    checkmark.setFrameDuration(checkmarkFrameDuration);
                    checkmark.setLoop(false);
                    checkmark.setVisible(false);
                    
                    IKIImage icon = cloneImage(shadowScaleImage, box, String.format("imageForGoalScale%d",nameCounter++));
                    icon.setVisible(true);
                    
                    valueLabel.setPosition(0, 5);
                    valueLabel.setAlignment(Align.right);
                    
                    boxBackground.setPosition(valueLabel.getX() - 80, valueLabel.getY() - 32);
                    fill.setPosition(boxBackground.getX(), boxBackground.getY());
                    fill.setWidth(0);
                    
                    checkmark.setPosition(boxBackground.getX() + 190, boxBackground.getY() + 18 + 20);
                    icon.setPosition(boxBackground.getX() - 48, boxBackground.getY() - 8);
                    
                    valueLabel.setPosition( boxBackground.getX() + 30, boxBackground.getY() + 1 );

                    goalLabels.put(goal, valueLabel);
                    goalAnimations.put(goal, checkmark);
                    goalBars.put(goal, boxBackground);
                    goalBarFills.put(goal, fill);
                    goalImages.put(goal, icon);

                    goalBox = box;
                }
                break;
            }

            // Only goals whose kind matched a case reach this point; any other kind gets no box
            // and no map entries.
            if (goalBox != null)
            {
                this.addActor(goalBox);
                
                // nextX counts from 530 for each attach, so boxes are spaced 270 apart.
                goalBox.setPosition(nextX, startY);
                nextX += 270;

                goalActors.put(goal, goalBox);
            }
        }
    }
    
    /**
     * Pops the goal's icon up to 1.9 times its size and back: a 1.7 s wait, 0.35 s growing, then
     * 0.1 s shrinking. It does nothing for a goal with no icon.
     */
    public final void pulseGoalImage(Goal goal)
    {
        final Actor image = goalImages.get(goal);
        if (image != null)
        {
        	// While any action is still pending on the icon, further calls are ignored, so rapid
        	// events cannot stack pulses.
        	if (image.getActions().size > 0)
        		return ;
        	        
            // Scaling happens around the origin, so putting it at the centre makes the icon grow
            // evenly in place.
            image.setOrigin(image.getWidth() / 2f, image.getHeight() / 2f);
            image.addAction(sequence(delay(1.7f ), ScaleTo.scaleTo(1.9f ,1.9f,.35f),ScaleTo.scaleTo(1,1,.1f)));
        }
    }

    /**
     * PLAY, COPY and HEXAGON_CONQUERED all replay the goal animation, PLAY only while playDone is
     * false. Other Event2 values do nothing.
     */
    public void handleBoardEvent(BoardTarget.Event2 event) {
        switch (event) {
            case PLAY:
                if (playDone) {
                    break;
                }
                animateGoals();
            break;
            case COPY:
                animateGoals();
            break;
            case HEXAGON_CONQUERED:
                animateGoals();
                break;
        }
    }


	public final void setListener(Callback listener) {
		this.listener = listener;
	}

    /**
     * Accepts only BoardTarget.Event2 values; any other enum type fails the cast. The values array
     * is not used.
     */
    @Override
    public void onNotify(Enum event,  Object[] values) {
        handleBoardEvent((BoardTarget.Event2)event);
    }
    
    /**
     * Re-spaces the goal boxes to share a fixed span and plays their entrance. Each box snaps to x
     * 2500 and slides back over 0.5 s after 1 s, and its bar fades in over 1 s at width 50 and
     * then widens. The first box also clears animating and calls the listener at 1.6 s.
     */
    public void layoutGoals()

    {    	
    	// Bars share about 1500 units, with 90 between them, and are capped at 500. Three goals
    	// give 1500/3 - 90 = 410, while two give 660, capped to 500. The float division means zero
    	// goals give infinity, which the cap turns into 500, and the loop then does nothing.
    	float barWidth = Math.min(500, (1500 / (goalBoard.getGoals().size * 1f)) - 90 );
    	
    	// Blocks animateGoals until the first box's run action below clears the flag.
    	animating = true;
        float x = 0;
        int counter = 0;
        for (Goal goal : goalBoard.getGoals()) {
        	Actor goalBox = goalActors.get(goal);
        	if(goalBox == null) 
        		continue;
        	
        	float y = goalBox.getY();
        	
        	// The first box keeps the x given by onAttached and later boxes follow it at 90 +
        	// barWidth apart. For example, three goals with barWidth 410 end at 530, 1030 and
        	// 1530.
        	if (counter > 0) {
        		x += 90 + barWidth;
        	}
        	else {
        		x = goalBox.getX();
        	}
        	
        	counter++;

        	// Put off to the right at once so the moveTo below slides it into place; clearActions
        	// drops any earlier entrance still running.
        	goalBox.setX(2500);
            goalBox.clearActions();
            // y is unchanged, so only the horizontal slide is animated.
            goalBox.addAction(sequence(delay(1f), moveTo(x, y, 0.5f, Interpolation.circleOut) ));
        	
        	// Only the first box that exists gets the callback, so the listener fires once per
        	// layout, and only if at least one goal has a box.
        	if (1 == counter)
	       {
	    	   goalBox.addAction(sequence(delay(1.6f), run(new Runnable() {
				@Override
				public void run() {
					
					animating  = false;
					listener.run(null);
				}
			})));
	       }
	       
	       // The bar's final width comes from this resize, which ends 1.9 s in (1 s fade, 0.5 s
	       // wait, 0.4 s resize). It is added without clearing earlier actions on the bar.
	       AutofillRegionActor bar = goalBars.get(goal);
	       bar.setWidth(50);
	       bar.addAction((sequence(alpha(0), fadeIn(1f), delay(.5f), WidthAction.createResizeAction(barWidth, 0.4f, Interpolation.linear))));

	        Label label = goalLabels.get(goal);
	        // Centred now for the target barWidth, even though the bar is still 50 wide, so the
	        // label does not move when the bar finishes widening.
	        positionLabel(label, bar, barWidth);
	        
	        label.clearActions();
	        // The label stays hidden for 1.5 s and then fades in over 0.2 s, while the bar is
	        // still widening.
	        label.addAction(sequence(hide(), delay(1.5f), alpha(0), show(), fadeIn(0.2f)));
        }
    }

    /**
     * Releases the shader, every pooled particle and each widget cloned from a template. Calling
     * anything that draws with the shader after this is invalid.
     */
    @Override
    public void dispose() {
        shader.dispose();
        // Gives back every particle actor the pool handed out, including bursts whose free action
        // has not run yet.
        particlePool.releaseAll();
        for(EditableWidget widget : widgets)
        {
            widget.dispose();
        }
    }
}

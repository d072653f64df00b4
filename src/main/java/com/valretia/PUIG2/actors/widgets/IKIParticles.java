package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.actors.editlayer.HiddenEditLayer;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.setters.NamedResource;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;
import com.valretia.osiki.extra.Callback;

/**
 * Editor actor that plays a copy of a cached particle effect at its position and can loop it.
 */
public class IKIParticles extends Actor implements EditableWidget {

	/**
	 * A shared placeholder used when no effect is loaded. Every dispose path checks against it so
	 * the shared instance is never disposed.
	 */
	private static ParticleEffect EMPTY_EFFECT = new ParticleEffect();
	
	private ParticleEffect particleEffect = EMPTY_EFFECT;
	
	private boolean active = true;
	
	private boolean loop = true;
	
	// To prevent us from creating a new array with "float {...}" every time
	// we need an array for the tint's 'setColors'
	float[] tmpColors = {0f, 0f, 0f};
	
	private float scaleFactor = 1f;
	
	// =============> ACTOR INTERFACE
	final EditLayer editLayer;
	
	// =============> Resources
	final NamedResource particleEffectSetter;
	
	public IKIParticles() {
		super();
		
		setName("");
		
		SkinRegistry.getDefaultSkin();
		
		editLayer = HiddenEditLayer.getGridInstance();
		editLayer.setVisible(true);
		
		particleEffectSetter = new NamedResource(
				new Callback(){
					@Override
					public void run(Object param) {
						setParticleEffect();
					}
				});
		
		setWidth(50f);
		setHeight(50f);
	}
	
	private void scaleEffect(float f) {
		this.scaleFactor = f;
		particleEffect.scaleEffect(f);
	}
	
	private void setParticleEffect() {
		// The effect is copied from the cache so changes to position, scale or tint stay local to
		// this actor. When the cache has nothing, the old effect is replaced without being
		// disposed.
		ParticleEffect pe = particleEffectSetter.effectCache.get(particleEffectSetter.name);
		if( pe == null )
			particleEffect = EMPTY_EFFECT;
		else {
			if( EMPTY_EFFECT != particleEffect )
				particleEffect.dispose();
			particleEffect = new ParticleEffect(pe);
			particleEffect.scaleEffect(scaleFactor);
			particleEffect.setPosition(getX(), getY());
			particleEffect.start();
		}
	}
	
	/**
	 * Divides out the previous scale so setScaleEffect sets an absolute factor. For example, 2
	 * then 3 gives 3, not 6. A factor of 0 would divide by zero.
	 */
	private void undoScaleEffect() {
		particleEffect.scaleEffect( 1f / scaleFactor );
		scaleFactor = 1f;
	}

	// =============> Editor interface

	public void autosize() {
		setWidth(50f);
		setHeight(50f);
	}
	
	@Override
	public Actor cloneWidget( Group parent ) {
		IKIParticles newPart = new IKIParticles();
		WidgetType.PARTICLES.copyProperties(this, newPart);
		newPart.setName(
				NameGenerator.uniqueName(WidgetType.PARTICLES,
						parent));
		newPart.setPosition(getX()+20f, getY()+20f);
		parent.addActor(newPart);
		return newPart;
	}

	@Override
	public void disableEditMode() {
		editLayer.setVisible(false);
		removeListener( EditLayer.getBlockingListener() );
	}

	@Override
	public void dispose() {
		particleEffectSetter.effectCache.removeListener(particleEffectSetter.name, particleEffectSetter);
		if( EMPTY_EFFECT != particleEffect )
			particleEffect.dispose();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		editLayer.draw(batch, parentAlpha);
		// The effect is updated after drawing each frame. When it finishes it restarts if loop is
		// on, otherwise it is made inactive.
		if( active ) {
			assert(getParticleEffect() != null );
			getParticleEffect().draw(batch);
			getParticleEffect().update(Gdx.graphics.getDeltaTime());
			if( getParticleEffect().isComplete() )
				setActive(loop);
		}
	}

	public EditLayer getEditLayer() {
		return editLayer;
	}

	// ================> Particle-specific API
	
	/**
	 * Set the color of this particle effect. This color multiplies the
	 * original particle's tint. Meaning that a white particle will be black
	 * with color black, and a white particle will be light grey with color
	 * light grey.
	 * This method takes a Color, and will convert the color to float[].
	 * @param col A Color with the color to set.
	 */
	public void colorize(Color col) {
		tmpColors[0] = col.r;
		tmpColors[1] = col.g;
		tmpColors[2] = col.b;
		colorize(tmpColors);
	}

	/**
	 * Set the color of this particle effect. This color multiplies the
	 * original particle's tint. Meaning that a white particle will be black
	 * with color black, and a white particle will be light grey with color
	 * light grey.
	 * This method takes a float array as a parameter, because that's what
	 * it ends up using anyway.
	 * @param floats A float[3] with the RGB color tuple
	 */
	public void colorize(float[] floats) {
		// Tint and angle changes apply only to the first emitter; an effect with no emitters
		// throws.
		ParticleEmitter emitter = getParticleEffect().getEmitters().get(0);
		ParticleEmitter.GradientColorValue tint = emitter.getTint();
		tint.setColors(floats);      
	}

	// Getters and setters
	
	public ParticleEffect getParticleEffect() {
		return particleEffect;
	}
	
	public String getParticles() {
		return particleEffectSetter.toString();
	}
	
	public float getScaleEffect() {
		return scaleFactor;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public boolean isLooping() {
		return loop;
	}

	/**
	 * Set the direction of the particle effect
	 */
	public void rotateTo( float center, float range ) {
		ParticleEmitter emitter = getParticleEffect().getEmitters().get(0);
		ParticleEmitter.ScaledNumericValue value = emitter.getAngle();
		value.setHigh(center-range, center+range);
		// The low and high ranges both cover center plus or minus range.
		value.setLow(center-range, center+range);
	}

	public void setActive(boolean b) {
		active = b;
		
		// When made active, it should restart the particle
		// Otherwise the particle is already over and we can't draw 
		// it
		getParticleEffect().reset(false);
		if( b )
			getParticleEffect().start();
	}

	public void setLoop(boolean b) {
		loop = b;
	}
	
	public void setParticleEffect(ParticleEffect pe) {
		if( EMPTY_EFFECT != particleEffect )
			particleEffect.dispose();
		particleEffect = pe;
	}

	/**
	 * Moves this actor's registration from the old cache name to the new one, so cache updates
	 * reach the right callback. The effect reloads even if the name is unchanged.
	 */
	public void setParticles(String bytes ) {
		if( !particleEffectSetter.name.equals(bytes) ) {
			particleEffectSetter.effectCache.removeListener(particleEffectSetter.name, particleEffectSetter);
			particleEffectSetter.name = bytes;
			particleEffectSetter.effectCache.addListener(particleEffectSetter.name, particleEffectSetter);
		}
		setParticleEffect();
	}

	/**
	 * Each position setter also moves the effect, because particles are drawn in the effect's own
	 * coordinates.
	 */
	@Override
	public void setPosition( final float x, final float y ) {
		super.setPosition(x, y);
		getParticleEffect().setPosition(x, y);
	}

	@Override
	public void setPosition( final float x, final float y, final int align ) {
		super.setPosition(x, y, align);
		particleEffect.setPosition(getX(), getY());
	}
	
	public void setScaleEffect(float f) {
		undoScaleEffect();
		scaleEffect(f);
	}

	@Override
	public void setX(float x) {
		super.setX(x);
		getParticleEffect().setPosition(x, getY());
	}

	@Override
	public void setY(float y) {
		super.setY(y);
		getParticleEffect().setPosition(getX(), y);
	}

	public void show() {
		setVisible(false);
		getParticleEffect().reset(false);
		setVisible(true);
	}

}

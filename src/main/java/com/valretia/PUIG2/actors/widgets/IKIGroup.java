/*
 * Groups child actors into one editable unit that draws an edit layer beneath them. autosize fits
 * the group to the bounding box of its children and shifts the group and the children so nothing
 * moves on screen. cloneWidget copies the group together with its editable children. The edit
 * layer comes from OverlayEditLayer.getGridInstance and stays visible from construction until
 * disableEditMode.
 */
package com.valretia.PUIG2.actors.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.valretia.PUIG2.actors.editlayer.EditLayer;
import com.valretia.PUIG2.actors.editlayer.OverlayEditLayer;
import com.valretia.PUIG2.actors.EditableWidget;
import com.valretia.PUIG2.metadata.WidgetType;
import com.valretia.PUIG2.naming.NameGenerator;
import com.valretia.PUIG2.skin.SkinRegistry;

public class IKIGroup extends Group implements EditableWidget {
	
	final OverlayEditLayer editLayer;

	public IKIGroup() {
		super();
		
		setName("");
		
		// Ensure the default skin is loaded
		SkinRegistry.getDefaultSkin();
		
		editLayer = OverlayEditLayer.getGridInstance();
		editLayer.setVisible(true);
	}
	
	public void autosize() {
		// With no children there is no box to fit, so a fixed 200 by 200 size is used.
		if( getChildren().size == 0 ) {
		    setWidth(200);
		    setHeight(200);
		} else {
			// Find min values
			float minx = Float.MAX_VALUE;
			float maxx = -Float.MAX_VALUE;
			float miny = Float.MAX_VALUE;
			float maxy = -Float.MAX_VALUE;
			// Bounding box of all children in group coordinates. For example, children at (10,5)
			// sized 20x20 and at (40,30) sized 10x10 give a min of (10,5) and a max of (50,40).
			for(Actor a : getChildren()) {
				if( a.getX() < minx )
					minx = a.getX();
				if( a.getY() < miny )
					miny = a.getY();

				if( a.getX()+a.getWidth() > maxx )
					maxx = a.getX()+a.getWidth();
				if( a.getY()+a.getHeight() > maxy )
					maxy = a.getY()+a.getHeight();
			}
			assert( maxx >= minx );
			assert( maxy >= miny );
		
			// Resize canvas and actors
			setWidth(maxx-minx);
			setHeight(maxy-miny);
			// In the example the size becomes 40x35 and the children move to (0,0) and (30,25).
			// The group then moves by (10,5), so each child keeps its place on screen.
			for(Actor a : getChildren()) {
				a.setX(a.getX()-minx);
				a.setY(a.getY()-miny);
			}

			// Position canvas
			setX(getX()+minx);
			setY(getY()+miny);
		}
	}
	
	@Override
	public Actor cloneWidget( Group parent ) {
		IKIGroup newGroup = new IKIGroup();
		// Each editable child clones itself into newGroup; children that are not EditableWidget
		// are not copied.
		for(Actor a : getChildren()) {
			if( a instanceof EditableWidget )
				((EditableWidget)a).cloneWidget(newGroup);
		}
		WidgetType.GROUP.copyProperties(this, newGroup);
		newGroup.setName(
				NameGenerator.uniqueName(WidgetType.GROUP,
						parent));
		newGroup.setPosition(getX()+20f, getY()+20f);
		parent.addActor(newGroup);
		return newGroup;
	}

	@Override
	public void disableEditMode() {
		editLayer.setVisible(false);
		removeListener( OverlayEditLayer.getBlockingListener() );
	}
	
	@Override
	public void dispose() {
		// Groups have no resources of their own
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The edit layer is drawn before the children so it sits beneath them.
		editLayer.draw(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}

	public EditLayer getEditLayer() {
		return editLayer;
	}

}

/*
 * Keeps a reflection-built catalogue of the editor's widget actor classes, one enum constant per
 * class, each holding an ordered map of named properties bound to that class's getter and setter
 * methods. When a constant is constructed it records its class, fills that map through its own
 * defineProperties override, and then hands the filled map to a new ActorSerializer. After the
 * enum loads, a static map from class to constant backs getType. bindConstructors must be called
 * separately: for constants that read a skin and a style, it binds the class's two-String
 * constructor into the serializer. copyProperties uses the same map to copy values between two
 * actors of a type.
 */
package com.valretia.PUIG2.metadata;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.valretia.PUIG2.actors.toolbar.ToolbarBlank;
import com.valretia.PUIG2.actors.toolbar.ToolbarDivider;
import com.valretia.PUIG2.actors.toolbar.ToolbarFiller;
import com.valretia.PUIG2.actors.toolbar.ToolbarSpacer;

public enum WidgetType
{
    /**
     * Fallback constant on the base Actor class, with no properties and no constructor binding.
     * getType returns it for any class not registered here, so copyProperties on NONE copies
     * nothing.
     */
    NONE(com.badlogic.gdx.scenes.scene2d.Actor.class),
    /**
     * Each constant with a body is an anonymous subclass; its defineProperties runs from the
     * shared enum constructor, so the order of addProperty calls here is the order properties are
     * stored, listed and copied.
     */
    LABEL(com.valretia.PUIG2.actors.widgets.IKILabel.class)
        {
            @Override
            protected final void defineProperties() {
                // The five-argument form with a class passes that class as the toolbar argument
                // and sets editable and readonly to true; the bare four-argument form below passes
                // a null toolbar with the same flags.
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X",float.class,"setX","getX");
                addProperty("Y",float.class,"setY","getY");
                addProperty("Width",float.class,"setWidth","getWidth");
                addProperty("Height",float.class,"setHeight","getHeight");
                addProperty("Text",String.class,"setTextAsString","getTextAsString");
                // The boolean form registers no toolbar and sets editable to false, with readonly
                // taken from the argument, so "Skin" and "Style" end up with both flags false.
                addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
                addProperty("Background", String.class, "setBackground", "getBackground", ToolbarSpacer.class);
                addProperty("Font", String.class, "setFont", "getFont", ToolbarDivider.class);
                addProperty("FontColor", String.class, "setFontColor", "getFontColor");
                addProperty("Align", int.class, "setAlign", "getAlign");
            }

            // Runs only from bindConstructors, never during construction, so "Skin" and "Style"
            // are already in the map by the time it looks them up.
            @Override
            protected final void bindConstructor() throws ReflectionException {
                // The keys must match the names given to addProperty exactly; ArrayMap.get returns
                // null for a missing key, as it would if the reflection lookup for either property
                // had failed and the entry was skipped.
                PropertyInfo skin = properties.get("Skin"),
                        style = properties.get("Style");

                // These checks only run when the JVM has assertions enabled; otherwise execution
                // goes straight on to the constructor lookup.
                assert skin != null;
                assert style != null;
                // Looks up a public constructor of the widget class taking (String, String) and
                // passes it to the serializer together with the Skin and Style properties, in the
                // same order as those two parameters. A missing constructor raises
                // ReflectionException to bindConstructors.
                factory.setConstructor(
                        ClassReflection.getConstructor(widgetClass, String.class, String.class),
                        skin, style);
            }
        },
    /**
     * Has no bindConstructor override, so the empty base version runs and the serializer receives
     * no constructor from this enum.
     */
    IMAGE(com.valretia.PUIG2.actors.widgets.IKIImage.class)
        {
            @Override
            protected final void defineProperties() {
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X",float.class,"setX","getX");
                addProperty("Y",float.class,"setY","getY");
                addProperty("Width",float.class,"setWidth","getWidth");
                addProperty("Height",float.class,"setHeight","getHeight");
                addProperty("Glyph", String.class, "setGlyph", "getGlyph", ToolbarSpacer.class);
            }
        },
    /**
     * Same property layout and constructor binding as LABEL, with two background properties in
     * place of one and no "Align" entry.
     */
    TEXTBUTTON(com.valretia.PUIG2.actors.widgets.IKITextButton.class)
        {
            @Override
            protected final void defineProperties() {
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X",float.class,"setX","getX");
                addProperty("Y",float.class,"setY","getY");
                addProperty("Width",float.class,"setWidth","getWidth");
                addProperty("Height",float.class,"setHeight","getHeight");
                addProperty("Text",String.class,"setTextAsString","getTextAsString");
                addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
                addProperty("Active", String.class, "setActiveBackground", "getActiveBackground", ToolbarSpacer.class);
                addProperty("Inactive", String.class, "setInactiveBackground", "getInactiveBackground", ToolbarSpacer.class);
                addProperty("Font", String.class, "setFont", "getFont", ToolbarDivider.class);
                // Getter and setter names need not mirror each other: the setter is found by name
                // plus the declared String parameter, the getter only by name with no parameters,
                // so "getFontColorAsString" pairs with "setFontColor" here.
                addProperty("FontColor", String.class, "setFontColor", "getFontColorAsString");
            }

            @Override
            protected final void bindConstructor() throws ReflectionException {
                PropertyInfo skin = properties.get("Skin"),
                        style = properties.get("Style");

                assert skin != null;
                assert style != null;
                factory.setConstructor(
                        ClassReflection.getConstructor(widgetClass, String.class, String.class),
                        skin, style);
            }
        },
    /**
     * Like TEXTBUTTON but without "Text", "Font" or "FontColor"; the constructor is still bound
     * through Skin and Style.
     */
    IMAGEBUTTON(com.valretia.PUIG2.actors.widgets.IKIImageButton.class)
        {
            @Override
            protected final void defineProperties() {
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X",float.class,"setX","getX");
                addProperty("Y",float.class,"setY","getY");
                addProperty("Width",float.class,"setWidth","getWidth");
                addProperty("Height",float.class,"setHeight","getHeight");
                addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
                addProperty("Active", String.class, "setActiveBackground", "getActiveBackground", ToolbarSpacer.class);
                addProperty("Inactive", String.class, "setInactiveBackground", "getInactiveBackground", ToolbarSpacer.class);
            }

            @Override
            protected final void bindConstructor() throws ReflectionException {
                PropertyInfo skin = properties.get("Skin"),
                        style = properties.get("Style");

                assert skin != null;
                assert style != null;
                factory.setConstructor(
                        ClassReflection.getConstructor(widgetClass, String.class, String.class),
                        skin, style);
            }
        },
    /**
     * Carries two pad values as float properties; because float.class is primitive, the lookup
     * matches setTextLeftPad(float) and not a boxed Float overload.
     */
    CHECKBOX(com.valretia.PUIG2.actors.widgets.IKICheckBox.class)
        {
            @Override
            protected final void defineProperties() {
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X",float.class,"setX","getX");
                addProperty("Y",float.class,"setY","getY");
                addProperty("Width",float.class,"setWidth","getWidth");
                addProperty("Height",float.class,"setHeight","getHeight");
                addProperty("Text",String.class,"setTextAsString","getTextAsString");
                addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
                addProperty("ActiveCheck", String.class, "setActiveCheck", "getActiveCheck", ToolbarSpacer.class);
                addProperty("InactiveCheck", String.class, "setInactiveCheck", "getInactiveCheck", ToolbarSpacer.class);
                addProperty("Font", String.class, "setFont", "getFont", ToolbarDivider.class);
                addProperty("FontColor", String.class, "setFontColor", "getFontColorAsString");
                addProperty("TextLeftPad", float.class, "setTextLeftPad", "getTextLeftPad");
                addProperty("TextTopPad", float.class, "setTextTopPad", "getTextTopPad");
            }

            @Override
            protected final void bindConstructor() throws ReflectionException {
                PropertyInfo skin = properties.get("Skin"),
                        style = properties.get("Style");

                assert skin != null;
                assert style != null;
                factory.setConstructor(
                        ClassReflection.getConstructor(widgetClass, String.class, String.class),
                        skin, style);
            }
        },
    /**
     * Its property set is identical to TEXTAREA below; both bind the two-String constructor.
     */
    TEXTFIELD(com.valretia.PUIG2.actors.widgets.IKITextField.class)
        {
            @Override
            protected final void defineProperties() {
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X",float.class,"setX","getX");
                addProperty("Y",float.class,"setY","getY");
                addProperty("Width",float.class,"setWidth","getWidth");
                addProperty("Height",float.class,"setHeight","getHeight");
                addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
                addProperty("Background", String.class, "setBackground", "getBackground", ToolbarSpacer.class);
                addProperty("Selection", String.class, "setSelectionDrawable", "getSelectionDrawable", ToolbarSpacer.class);
                addProperty("Cursor", String.class, "setCursor", "getCursor", ToolbarSpacer.class);
                addProperty("Font", String.class, "setFont", "getFont", ToolbarDivider.class);
                addProperty("Text", String.class, "setTextAsString", "getTextAsString");
            }

            @Override
            protected final void bindConstructor() throws ReflectionException {
                PropertyInfo skin = properties.get("Skin"),
                        style = properties.get("Style");

                assert skin != null;
                assert style != null;
                factory.setConstructor(
                        ClassReflection.getConstructor(widgetClass, String.class, String.class),
                        skin, style);
            }
        },
    /**
     * Same entries in the same order as TEXTFIELD, so copyProperties applies them in the same
     * sequence for both.
     */
    TEXTAREA(com.valretia.PUIG2.actors.widgets.IKITextArea.class)
        {
            @Override
            protected final void defineProperties() {
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X",float.class,"setX","getX");
                addProperty("Y",float.class,"setY","getY");
                addProperty("Width",float.class,"setWidth","getWidth");
                addProperty("Height",float.class,"setHeight","getHeight");
                addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
                addProperty("Background", String.class, "setBackground", "getBackground", ToolbarSpacer.class);
                addProperty("Selection", String.class, "setSelectionDrawable", "getSelectionDrawable", ToolbarSpacer.class);
                addProperty("Cursor", String.class, "setCursor", "getCursor", ToolbarSpacer.class);
                addProperty("Font", String.class, "setFont", "getFont", ToolbarDivider.class);
                addProperty("Text", String.class, "setTextAsString", "getTextAsString");
            }

            @Override
            protected final void bindConstructor() throws ReflectionException {
                PropertyInfo skin = properties.get("Skin"),
                        style = properties.get("Style");

                assert skin != null;
                assert style != null;
                factory.setConstructor(
                        ClassReflection.getConstructor(widgetClass, String.class, String.class),
                        skin, style);
            }
        },
    /**
     * The largest property set here, sixteen entries; "Item" is exchanged as a single String
     * through setItemAsString and getItemAsString.
     */
    STRINGLIST(com.valretia.PUIG2.actors.widgets.IKIStringList.class)
        {
            @Override
            protected final void defineProperties() {
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X",float.class,"setX","getX");
                addProperty("Y",float.class,"setY","getY");
                addProperty("Width",float.class,"setWidth","getWidth");
                addProperty("Height",float.class,"setHeight","getHeight");
                addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
                addProperty("Background", String.class, "setBackground", "getBackground", ToolbarSpacer.class);
                addProperty("Selection", String.class, "setSelectionDrawable", "getSelectionDrawable", ToolbarSpacer.class);
                addProperty("Font", String.class, "setFont", "getFont", ToolbarDivider.class);
                addProperty("FontColorSelected", String.class, "setFontColorSelected", "getFontColorSelected");
                addProperty("FontColorUnselected", String.class, "setFontColorUnselected", "getFontColorUnselected");
                addProperty("Item", String.class, "setItemAsString", "getItemAsString");
                addProperty("SelectionLeftWidth", float.class, "setSelectionLeftWidth", "getSelectionLeftWidth");
                addProperty("SelectionBottomHeight", float.class, "setSelectionBottomHeight", "getSelectionBottomHeight");
                addProperty("SelectionTopHeight", float.class, "setSelectionTopHeight", "getSelectionTopHeight");
            }

            @Override
            protected final void bindConstructor() throws ReflectionException {
                PropertyInfo skin = properties.get("Skin"),
                        style = properties.get("Style");

                assert skin != null;
                assert style != null;
                factory.setConstructor(
                        ClassReflection.getConstructor(widgetClass, String.class, String.class),
                        skin, style);
            }
        },
    /**
     * Registers Skin and Style last, after the value range, yet bindConstructor still finds them
     * because it looks them up by key, not by position.
     */
    SLIDERHORIZONTAL(com.valretia.PUIG2.actors.widgets.IKISliderHorizontal.class)
        {
            @Override
            protected final void defineProperties() {
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X", float.class, "setX", "getX");
                addProperty("Y", float.class, "setY", "getY");
                addProperty("Width", float.class, "setWidth", "getWidth");
                addProperty("Height", float.class, "setHeight", "getHeight");
                addProperty("Background", String.class, "setBackground", "getBackground", ToolbarSpacer.class);
                addProperty("Knob", String.class, "setKnob", "getKnob", ToolbarSpacer.class);
                // Setter and getter names differ in form ("setMin" versus "getMinValue"); both are
                // resolved separately, so either one missing drops the whole "Min" entry.
                addProperty("Min", float.class, "setMin", "getMinValue");
                addProperty("Max", float.class, "setMax", "getMaxValue");
                addProperty("Step", float.class, "setStepSize", "getStepSize");
                addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
            }

            @Override
            protected final void bindConstructor() throws ReflectionException {
                PropertyInfo skin = properties.get("Skin"),
                        style = properties.get("Style");

                assert skin != null;
                assert style != null;
                factory.setConstructor(
                        ClassReflection.getConstructor(widgetClass, String.class, String.class),
                        skin, style);
            }
        },
    /**
     * Mirrors SLIDERHORIZONTAL entry for entry, including the setMin/getMinValue pairing and the
     * constructor binding.
     */
    SLIDERVERTICAL(com.valretia.PUIG2.actors.widgets.IKISliderVertical.class)
        {
            @Override
            protected final void defineProperties() {
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X", float.class, "setX", "getX");
                addProperty("Y", float.class, "setY", "getY");
                addProperty("Width", float.class, "setWidth", "getWidth");
                addProperty("Height", float.class, "setHeight", "getHeight");
                addProperty("Background", String.class, "setBackground", "getBackground", ToolbarSpacer.class);
                addProperty("Knob", String.class, "setKnob", "getKnob", ToolbarSpacer.class);
                addProperty("Min", float.class, "setMin", "getMinValue");
                addProperty("Max", float.class, "setMax", "getMaxValue");
                addProperty("Step", float.class, "setStepSize", "getStepSize");
                addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
            }

            @Override
            protected final void bindConstructor() throws ReflectionException {
                PropertyInfo skin = properties.get("Skin"),
                        style = properties.get("Style");

                assert skin != null;
                assert style != null;
                factory.setConstructor(
                        ClassReflection.getConstructor(widgetClass, String.class, String.class),
                        skin, style);
            }
        },
    /**
     * Same property list as IMAGE and, like it, no constructor binding.
     */
    PROGRESSBAR(com.valretia.PUIG2.actors.widgets.IKIProgressBar.class)
    {
        @Override
        protected final void defineProperties() {
            addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
            addProperty("X",float.class,"setX","getX");
            addProperty("Y",float.class,"setY","getY");
            addProperty("Width",float.class,"setWidth","getWidth");
            addProperty("Height",float.class,"setHeight","getHeight");
            addProperty("Glyph", String.class, "setGlyph", "getGlyph", ToolbarSpacer.class);
        }
    },
    /**
     * Has no Skin or Style, and therefore no bindConstructor override.
     */
    PARTICLES(com.valretia.PUIG2.actors.widgets.IKIParticles.class)
        {
            @Override
            protected final void defineProperties() {
                // Registered first, so copyProperties sets "Active" on the target before any of
                // the other properties.
                addProperty("Active",boolean.class,"setActive","isActive");
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X", float.class, "setX", "getX");
                addProperty("Y", float.class, "setY", "getY");
                addProperty("Particles", String.class, "setParticles", "getParticles", ToolbarFiller.class);
                // Passing true registers Width and Height with no toolbar, editable false and
                // readonly true, unlike the plain float entries of the other constants.
                addProperty("Width", float.class, "setWidth", "getWidth", true);
                addProperty("Height", float.class, "setHeight", "getHeight", true);
            }
        },
    /**
     * Like PARTICLES, it starts with "Active" and binds no constructor.
     */
    ANIMATION(com.valretia.PUIG2.actors.widgets.IKIAnimation.class)
    {
        @Override
        protected final void defineProperties() {
            addProperty("Active",boolean.class,"setActive","isActive");
            addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
            addProperty("X", float.class, "setX", "getX");
            addProperty("Y", float.class, "setY", "getY");
            addProperty("Frames", String.class, "setFrames", "getFrames", ToolbarSpacer.class);
            // The key contains a space and must be looked up as "Frame Duration" exactly; only the
            // reflected method names need to be valid Java identifiers.
            addProperty("Frame Duration", float.class, "setFrameDuration", "getFrameDuration");
            addProperty("Width",float.class,"setWidth","getWidth");
            addProperty("Height",float.class,"setHeight","getHeight");
            // Array properties are matched by the exact array class, so the setter must take
            // float[]; both offsets are registered with editable false and readonly true.
            addProperty("OffsetX", float[].class, "setOffsetX", "getOffsetX", true);
            addProperty("OffsetY", float[].class, "setOffsetY", "getOffsetY", true);
        }
    },
    /**
     * Only the name plus the four position and size floats, with no constructor binding.
     */
    GROUP(com.valretia.PUIG2.actors.widgets.IKIGroup.class)
        {
            @Override
            protected final void defineProperties() {
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X",float.class,"setX","getX");
                addProperty("Y",float.class,"setY","getY");
                addProperty("Width",float.class,"setWidth","getWidth");
                addProperty("Height",float.class,"setHeight","getHeight");
            }
        },
    /**
     * Title font and colour go through setFont and setFontColor on the window class itself, under
     * the keys "TitleFont" and "TitleFontColor".
     */
    WINDOW(com.valretia.PUIG2.actors.widgets.IKIWindow.class)
        {
            @Override
            protected final void defineProperties() {
                addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                addProperty("X", float.class, "setX", "getX");
                addProperty("Y", float.class, "setY", "getY");
                addProperty("Width", float.class, "setWidth", "getWidth");
                addProperty("Height", float.class, "setHeight", "getHeight");
                addProperty("Title", String.class, "setTitleAsString", "getTitleAsString");
                addProperty("TitleFont", String.class, "setFont", "getFont", ToolbarDivider.class);
                addProperty("TitleFontColor", String.class, "setFontColor", "getFontColor");
                addProperty("TitlePadTop", float.class, "setTitlePadTop", "getTitlePadTop");
                addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
                addProperty("Background", String.class, "setBackgroundDrawable", "getBackgroundDrawable", ToolbarSpacer.class);
                addProperty("Movable", boolean.class, "setMovable", "isMovable");
                addProperty("Modal", boolean.class, "setModal", "isModal");
                // The setter is looked up as "stayWithinStage" taking a boolean, so any method of
                // that name with a different parameter type would not be found.
                addProperty("WithinStage", boolean.class, "stayWithinStage", "isWithinStage");
            }

            @Override
            protected final void bindConstructor() throws ReflectionException {
                PropertyInfo skin = properties.get("Skin"),
                        style = properties.get("Style");

                assert skin != null;
                assert style != null;
                factory.setConstructor(
                        ClassReflection.getConstructor(widgetClass, String.class, String.class),
                        skin, style);
            }
        },
    /**
     * Same entries as WINDOW in the same order, except that it has no "TitlePadTop".
     */
    DIALOG(com.valretia.PUIG2.actors.widgets.IKIDialog.class)
            {
                @Override
                protected final void defineProperties() {
                    addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                    addProperty("X", float.class, "setX", "getX");
                    addProperty("Y", float.class, "setY", "getY");
                    addProperty("Width", float.class, "setWidth", "getWidth");
                    addProperty("Height", float.class, "setHeight", "getHeight");
                    addProperty("Title", String.class, "setTitleAsString", "getTitleAsString");
                    addProperty("TitleFont", String.class, "setFont", "getFont", ToolbarDivider.class);
                    addProperty("TitleFontColor", String.class, "setFontColor", "getFontColor");
                    addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                    addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
                    addProperty("Background", String.class, "setBackgroundDrawable", "getBackgroundDrawable", ToolbarSpacer.class);
                    addProperty("Movable", boolean.class, "setMovable", "isMovable");
                    addProperty("Modal", boolean.class, "setModal", "isModal");
                    addProperty("WithinStage", boolean.class, "stayWithinStage", "isWithinStage");
                }

                @Override
                protected final void bindConstructor() throws ReflectionException {
                    PropertyInfo skin = properties.get("Skin"),
                            style = properties.get("Style");

                    assert skin != null;
                    assert style != null;
                    factory.setConstructor(
                            ClassReflection.getConstructor(widgetClass, String.class, String.class),
                            skin, style);
                }
            },
    /**
     * The two scroll flags use "has" getters; the getter name is free-form because it is only
     * resolved by name.
     */
    SCROLLPANE(com.valretia.PUIG2.actors.widgets.IKIScrollPane.class)
            {
                @Override
                protected final void defineProperties() {
                    addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                    addProperty("X",float.class,"setX","getX");
                    addProperty("Y",float.class,"setY","getY");
                    addProperty("Width",float.class,"setWidth","getWidth");
                    addProperty("Height",float.class,"setHeight","getHeight");
                    addProperty("Skin", String.class, "setSkinAsString", "getSkinAsString", false);
                    addProperty("Style", String.class, "setStyleAsString", "getStyleAsString", false);
                    addProperty("Corner", String.class, "setCorner", "getCorner", ToolbarSpacer.class);
                    addProperty("Background", String.class, "setBackground", "getBackground", ToolbarSpacer.class);
                    addProperty("ScrollBar", String.class, "setScrollBar", "getScrollBar", ToolbarSpacer.class);
                    addProperty("ScrollKnob", String.class, "setScrollKnob", "getScrollKnob", ToolbarSpacer.class);
                    // The setter must take a primitive boolean, matching boolean.class.
                    addProperty("HorizontalScroll", boolean.class, "setHorizontalScroll", "hasHorizontalScroll");
                    addProperty("VerticalScroll", boolean.class, "setVerticalScroll", "hasVerticalScroll");
                }

                @Override
                protected final void bindConstructor() throws ReflectionException {
                    PropertyInfo skin = properties.get("Skin"),
                            style = properties.get("Style");

                    assert skin != null;
                    assert style != null;
                    factory.setConstructor(
                            ClassReflection.getConstructor(widgetClass, String.class, String.class),
                            skin, style);
                }
            },
    /**
     * Has no Width or Height entries, so copyProperties leaves the target's size alone;
     * "AutoScale" is the only boolean it registers.
     */
    DRAGSIMPLE(com.valretia.PUIG2.actors.widgets.IKIDragSimple.class)
            {
                @Override
                protected final void defineProperties() {
                    addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                    addProperty("X", float.class, "setX", "getX");
                    addProperty("Y", float.class, "setY", "getY");
                    addProperty("Active", String.class, "setActiveBackground", "getActiveBackground", ToolbarSpacer.class);
                    addProperty("Inactive", String.class, "setInactiveBackground", "getInactiveBackground", ToolbarSpacer.class);
                    addProperty("Invalid", String.class, "setInvalidBackground", "getInvalidBackground", ToolbarSpacer.class);
                    addProperty("LeftBound", float.class, "setLeftBound", "getLeftBound");
                    addProperty("RightBound", float.class, "setRightBound", "getRightBound");
                    addProperty("TopBound", float.class, "setTopBound", "getTopBound");
                    addProperty("BottomBound", float.class, "setBottomBound", "getBottomBound");
                    addProperty("AutoScale", boolean.class, "setAutoScale", "getAutoScale");

                }
            },
    /**
     * Same drag backgrounds and four bounds as DRAGSIMPLE, plus Width and Height, and no
     * "AutoScale".
     */
    DRAGSOURCE(com.valretia.PUIG2.actors.widgets.IKIDragSource.class)
            {
                @Override
                protected final void defineProperties() {
                    addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                    addProperty("X", float.class, "setX", "getX");
                    addProperty("Y", float.class, "setY", "getY");
                    addProperty("Width", float.class, "setWidth", "getWidth");
                    addProperty("Height", float.class, "setHeight", "getHeight");
                    addProperty("Active", String.class, "setActiveBackground", "getActiveBackground", ToolbarSpacer.class);
                    addProperty("Inactive", String.class, "setInactiveBackground", "getInactiveBackground", ToolbarSpacer.class);
                    addProperty("Invalid", String.class, "setInvalidBackground", "getInvalidBackground", ToolbarSpacer.class);
                    addProperty("LeftBound", float.class, "setLeftBound", "getLeftBound");
                    addProperty("RightBound", float.class, "setRightBound", "getRightBound");
                    addProperty("TopBound", float.class, "setTopBound", "getTopBound");
                    addProperty("BottomBound", float.class, "setBottomBound", "getBottomBound");

                }
            },
    /**
     * Keeps "Active" and "Inactive" but adds "TargetRadius" in place of the "Invalid" background
     * and the bounds.
     */
    DRAGTARGET(com.valretia.PUIG2.actors.widgets.IKIDragTarget.class)
            {
                @Override
                protected final void defineProperties() {
                    addProperty("Name", String.class, "setName", "getName", ToolbarBlank.class);
                    addProperty("X", float.class, "setX", "getX");
                    addProperty("Y", float.class, "setY", "getY");
                    addProperty("Width", float.class, "setWidth", "getWidth");
                    addProperty("Height", float.class, "setHeight", "getHeight");
                    addProperty("Active", String.class, "setActiveBackground", "getActiveBackground", ToolbarSpacer.class);
                    addProperty("Inactive", String.class, "setInactiveBackground", "getInactiveBackground", ToolbarSpacer.class);
                    addProperty("TargetRadius", float.class, "setTargetRadius", "getTargetRadius");

                }
            };

    /**
     * Static fields of an enum are initialised only after all constants are built, so this map is
     * still null while any constructor or defineProperties runs and must not be used there.
     */
    protected static final ArrayMap<Class<?>, WidgetType> typeByClass = new ArrayMap<>();
    /**
     * Initialised at declaration so the map exists before the constructor body calls
     * defineProperties; ArrayMap keeps insertion order, which copyProperties relies on. Putting an
     * existing name again would replace that entry.
     */
    public final ArrayMap<String, PropertyInfo> properties = new ArrayMap<>();
    /**
     * Taken from the class, for example "IKILabel" for LABEL, and passed on to the serializer.
     */
    public final String simpleName;
    /**
     * Exact key in typeByClass and the class searched for every getter, setter and constructor.
     */
    public final Class<?> widgetClass;
    /**
     * Built after defineProperties so it is created with the filled property map; bindConstructor
     * later adds the constructor to this same instance.
     */
    protected final ActorSerializer factory;

    /**
     * Runs after every constant exists and after typeByClass has been created, since it follows
     * that field in the source. NONE is put in too, so getType(Actor.class) returns NONE.
     */
    static
    {
        for (WidgetType widget : WidgetType.values())
        {
            typeByClass.put(widget.widgetClass, widget);
        }
    }

    /**
     * Enum constructors run once per constant during class loading, in declaration order, from
     * NONE through DRAGTARGET.
     */
    WidgetType(Class<?> widgetClass) {
        simpleName = widgetClass.getSimpleName();
        this.widgetClass = widgetClass;
        // Dispatches to the constant's own override; for NONE the empty base version leaves the
        // map empty.
        defineProperties();
        // Must follow defineProperties: created any earlier, the serializer would receive the map
        // before any property had been added.
        factory = new ActorSerializer(widgetClass, simpleName, properties);
    }

    /**
     * Matches the exact class only, so a subclass of a registered widget that is not itself listed
     * falls through to NONE.
     */
    public static WidgetType getType(Class<?> type) {
        WidgetType widget = typeByClass.get(type);
        // Never returns null; callers can always treat the result as a valid constant, including
        // NONE.
        return widget == null ? NONE : widget;
    }

    /**
     * Must be called once after class loading, before the serializers' constructors are needed. Of
     * the 21 constants, 12 override bindConstructor; the other 9 do nothing here.
     */
    public static void bindConstructors() {
        // The try wraps the whole loop, so a ReflectionException from one constant stops it there
        // and the constants after it in declaration order are left unbound; the trace is printed
        // and the method returns normally.
        try {
            for (WidgetType widget : WidgetType.values()) {
                widget.bindConstructor();
            }
        } catch (ReflectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Core registration used by the three overloads below; toolbar, editable and readonly are
     * stored in PropertyInfo unchanged.
     */
    private void addProperty(String name, Class<?> type, String setter, String getter, Class<?> toolbar, boolean editable, boolean readonly) {
        try {
            // The setter is resolved by name with exactly one parameter of the given type, the
            // getter by name with none. ClassReflection.getMethod finds public methods, including
            // inherited ones such as setX(float) declared on Actor.
            properties.put(name,
                    new PropertyInfo(name, type, ClassReflection.getMethod(widgetClass, setter, type), ClassReflection.getMethod(widgetClass, getter), toolbar, editable, readonly));
        } catch (ReflectionException e) {
            // On a failed lookup the stack trace is printed and nothing is added, so the property
            // is silently absent from this constant's map and from everything that reads it.
            e.printStackTrace();
        }
    }

    // Copies every registered property value from source to target.
    public final void copyProperties(Actor source, Actor target) {
        // Iterates by index in insertion order, so values are written to the target in the same
        // order defineProperties listed them; if one setter changes another property, the later
        // entry in the list wins.
        for (int i = 0; i < properties.size; i++) {
            PropertyInfo property = properties.getValueAt(i);
            // Reads each value from source through its getter and writes it to target through its
            // setter; both actors must provide those methods, since they were resolved on
            // widgetClass.
            property.set(target, property.get(source));
        }
    }

    /**
     * Most common form: no toolbar, with editable and readonly both true.
     */
    protected final void addProperty(String name, Class<?> type, String setter, String getter) {
        addProperty(name, type, setter, getter, null, true, true);
    }

    /**
     * Same flags as the four-argument form, but with the given toolbar class attached.
     */
    protected final void addProperty(String name, Class<?> type, String setter, String getter, Class<?> toolbar) {
        addProperty(name, type, setter, getter, toolbar, true, true);
    }

    /**
     * The boolean is readonly, not editable; editable is always false here. For example, "Skin"
     * passes false and gets editable false with readonly false, while ANIMATION's "OffsetX" passes
     * true and gets editable false with readonly true.
     */
    protected final void addProperty(String name, Class<?> type, String setter, String getter, boolean readonly) {
        addProperty(name, type, setter, getter, null, false, readonly);
    }

    /**
     * Default for NONE; every other constant overrides it to fill the property map during
     * construction.
     */
    protected void defineProperties() {
    }

    /**
     * Default no-op for constants that bind no constructor; the overrides read Skin and Style and
     * bind a (String, String) constructor.
     */
    protected void bindConstructor() throws ReflectionException {
    }
}

/*
 * Empty final class with no members, state or behaviour.
 */
package com.valretia.PUIG2.actors.toolbar;

public final class ToolbarFiller {

}

package app.channels;

/**
 * Holds a visibility flag, an animation flag and the click callback.
 */
public final class ToggleAction extends app.channels.ActionBase {
    
    public final boolean visible;
    public final boolean animated;
    public final oa.a_2 onClick;

    public ToggleAction(boolean visible, boolean animated, oa.a_2 onClick) {
        super();
        this.visible = visible;
        this.animated = animated;
        this.onClick = onClick;
    }

    
}
